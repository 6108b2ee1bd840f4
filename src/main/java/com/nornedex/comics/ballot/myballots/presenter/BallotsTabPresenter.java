/*
 * Observes the CommentManager singleton between register and unregister, and turns successful
 * comment sends and deletes into onCommentAdded and onCommentDeleted calls on its tabs view; other
 * result codes are ignored.
 */
package com.nornedex.comics.ballot.myballots.presenter;

import java.util.Observable;
import java.util.Observer;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.ballot.myballots.view.BallotsView;
import com.nornedex.comics.ui.base.BasePresenter;

public class BallotsTabPresenter extends BasePresenter<BallotsView> implements Observer {

    @Override
    public void update(Observable o, Object object) {
        ApiResult result = (ApiResult) object;
        if (result.code == CommentManager.EVENT_SEND_COMMENT_SUCCESS) {
            view.onCommentAdded();
        } else if (result.code == CommentManager.EVENT_DELETE_COMMENT_SUCCESS) {
            view.onCommentDeleted();
        }
    }

    /**
     * java.util.Observable ignores a second addObserver of the same presenter, so repeated
     * register calls still give one notification per event.
     */
    public void register() {
        CommentManager.getInstance().addObserver(this);
    }

    public void unregister() {
        CommentManager.getInstance().deleteObserver(this);
    }
}
