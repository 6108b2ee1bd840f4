/*
 * Listens to the CommentManager singleton and forwards successful comment sends and deletes to its
 * view as onCommentAdded and onCommentDeleted; other result codes are ignored. register adds it as
 * an Observer and unregister removes it, and between the two calls the singleton holds a reference
 * to this presenter.
 */
package com.nornedex.comics.ballot.myballots.presenter;

import java.util.Observable;
import java.util.Observer;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.ballot.myballots.view.BallotDetailView;
import com.nornedex.comics.ui.base.BasePresenter;

public class BallotDetailPresenter extends BasePresenter<BallotDetailView> implements Observer {

    @Override
    public void update(Observable o, Object object) {
        ApiResult result = (ApiResult) object;
        if (result.code == CommentManager.EVENT_SEND_COMMENT_SUCCESS) {
            view.onCommentAdded();
        } else if (result.code == CommentManager.EVENT_DELETE_COMMENT_SUCCESS) {
            view.onCommentDeleted();
        }
    }

    public void register() {
        CommentManager.getInstance().addObserver(this);
    }

    public void unregister() {
        CommentManager.getInstance().deleteObserver(this);
    }
}
