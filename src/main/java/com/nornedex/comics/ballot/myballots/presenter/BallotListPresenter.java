/*
 * Connects the ballot list screen to a BallotListLoader and to a BallotListAdapter built over the
 * loader's own list, so createLoader must run before createAdapter. As the loader's callback, it
 * shows content and sets the adapter's footer after each page, or chooses between a toast and an
 * empty-state view on errors. As an Observer of CommentManager, it adjusts a ballot's comment
 * count after a comment is sent or deleted, then redraws the whole list.
 */
package com.nornedex.comics.ballot.myballots.presenter;

import android.content.Context;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.ballot.myballots.BallotListLoader;
import com.nornedex.comics.ballot.myballots.ui.adapter.BallotListAdapter;
import com.nornedex.comics.ballot.myballots.view.BallotListView;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class BallotListPresenter extends BasePresenter<BallotListView> implements BallotListLoader.LoadCallback, Observer {

    private BallotListLoader ballotLoader;
    private BallotListAdapter adapter;

    @Override
    public void update(Observable o, Object object) {
        ApiResult result = (ApiResult) object;
        if (result.code == CommentManager.EVENT_SEND_COMMENT_SUCCESS) {
            // A send event carries the ballot id in message, while a delete event carries it in
            // tag; updateCommentCount changes nothing and returns -1 if that id is not loaded.
            String ballotId = result.message;
            ballotLoader.updateCommentCount(ballotId, CommentManager.EVENT_SEND_COMMENT_SUCCESS);
        }
        if (result.code == CommentManager.EVENT_DELETE_COMMENT_SUCCESS) {
            String ballotId = result.tag;
            ballotLoader.updateCommentCount(ballotId, CommentManager.EVENT_DELETE_COMMENT_SUCCESS);
        }
        // Runs for every notification, including codes that neither branch handles.
        adapter.notifyDataSetChanged();
    }

    public void register() {
        CommentManager.getInstance().addObserver(this);
    }

    public void unregister() {
        CommentManager.getInstance().deleteObserver(this);
    }

    public void createLoader() {
        ballotLoader = new BallotListLoader();
        ballotLoader.setCallback(this);
    }

    public void createAdapter(Context context) {
        adapter = new BallotListAdapter(context, ballotLoader.getBallots());
    }

    /**
     * Delegates to the adapter's getSpanSize for this position.
     */
    public int getItemViewType(int position) {
        return adapter.getSpanSize(position);
    }

    public BallotListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the footer with the no-more-data text in place of the loading text.
     */
    public void showNoMoreData() {
        adapter.setLoadingMore(true);
        adapter.setFooterText(ComicsApplication.getInstance().getResources().getString(R.string.common_no_more_data));
    }

    @Override
    public void onLoaded(final int start, final int count) {
        if (view != null) {
            view.showContent();
        }
        // Fewer than 4 loaded cards also ends paging: e.g. a first page of 3 cards that still has
        // a next link turns the loading footer off and sets the no-more-data text.
        if (ballotLoader.isLastPage()||ballotLoader.getBallots().size()<4) {
            adapter.setLoadingMore(false);
            adapter.setFooterText(ComicsApplication.getInstance().getResources().getString(R.string.common_no_more_data));
        } else {
            // The changed range is the one the loader just appended, e.g. start 10 and count 5.
            adapter.notifyItemRangeChanged(start, count);
            adapter.setLoadingMore(true);
        }
    }

    @Override
    public void onError(int code) {
        //show toast text when data is not null.
        if (ballotLoader.getBallots().size() > 0) {
            view.showToast("加载失败!");
            return;
        }
        //when data is null show no data or no network view
        if (view != null) {
            // Code 3 is the loader's no-network code; all others, including empty pages and server
            // codes, show the load error view.
            if (code == 3) {
                view.showNoNetwork();
            }else {
                view.showLoadError();
            }
        }
    }

    public void loadMore() {
        ballotLoader.loadMore();
    }

    /**
     * True once a page came back with an empty or null next link.
     */
    public boolean hasNoMore() {
        return ballotLoader.isLastPage();
    }


}
