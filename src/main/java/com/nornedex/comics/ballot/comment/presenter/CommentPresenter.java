/*
 * Keeps the comment list for one ballot in step with its screen. attachBallot registers this
 * presenter with the shared CommentManager and UserManager singletons and starts the first load.
 * The view's calls (reload, loadMore, sendComment, likes, deletes) are forwarded to
 * CommentManager. Results come back later as ApiResult codes through update, which sets flags,
 * edits the manager's comment list and tells the view what to show. The adapter reads that same
 * manager, so list edits here only need a notify to appear. attachBallot must run before
 * initAdapter, and detach must run when the screen goes away.
 */
package com.nornedex.comics.ballot.comment.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.ballot.comment.view.CommentView;
import com.nornedex.comics.ballot.comment.ui.adapter.CommentAdapter;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.pojo.Comment;
import com.nornedex.comics.ui.base.BasePresenter;
import com.nornedex.comics.utils.statistics.Analytics;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.Observable;
import java.util.Observer;

public class CommentPresenter extends BasePresenter<CommentView> implements Observer {

    private String ballotId = "";
    private CommentManager manager;
    /**
     * Set once the manager reports no more data and cleared by reload; while it is true the
     * screen's scroll listener stops calling loadMore.
     */
    private boolean reachedEnd;
    /**
     * True for a load started by reload and false for loadMore; the view reads it to decide
     * whether a finished load scrolls back to the top.
     */
    private boolean firstPage;
    private CommentAdapter adapter;

    @Override
    public void update(Observable observable, Object data) {
        // Events from both managers arrive here as an ApiResult, and its code alone selects the
        // branch; codes that match no case are ignored.
        ApiResult result = (ApiResult) data;
        switch (result.code) {
            case UserManager.EVENT_USER_LOAD_SUCCESS:
                // logged-in user changed
                CommentManager.getInstance().mUid = UserManager.getInstance().mUser.userId;
                adapter.notifyDataSetChanged();
                break;
            case CommentManager.EVENT_LOAD_COMMENTS_SUCCESS:
                // A loaded page hides the loading overlay after 500 ms, then redraws the whole
                // list and the total.
                view.hideLoadingDelayed(500);
                view.showContent();
                view.updateTotalCount(getTotalCount());
                view.refreshAdapter(adapter);
                break;
            case CommentManager.EVENT_LOAD_COMMENTS_FAILURE:
                view.showNoNetwork();
                break;
            // A time error or an empty result still shows the list area rather than the no-network
            // view.
            case CommentManager.EVENT_LOAD_COMMENTS_FAILURE_WRONG_TIME:
                view.showContentView();
                break;
            case CommentManager.EVENT_LOAD_COMMENTS_NO_DATA:
                view.showContentView();
                break;
            case CommentManager.EVENT_LOAD_COMMENTS_NO_MORE_DATA:
                reachedEnd = true;
                view.showContent();
                view.updateTotalCount(getTotalCount());
                break;
            case CommentManager.EVENT_SEND_COMMENT_SUCCESS:
                Analytics.onEvent("Trace_Comment_Succeed_CLICK_HX");
                view.showMessageRes(R.string.send_comment_success);
                // The list is reloaded from the first page so that the new comment shows up;
                // reload clears the manager again before it loads.
                manager.clear();
                reload();
                break;
            case CommentManager.EVENT_SEND_COMMENT_FAILURE:
                view.showMessageRes(R.string.send_comment_failed);
                break;
            case CommentManager.EVENT_SEND_COMMENT_FAILURE_UNLOGIN:
            case CommentManager.EVENT_ADD_COMMENT_LIKED_FAILURE_UNLOGIN:
                view.goToLogin();
                break;
            case CommentManager.EVENT_SEND_COMMENT_FAILURE_WRONG_TIME:
                view.showMessageRes(R.string.common_wrong_time);
                break;
            case UserManager.EVENT_USER_LOGIN_SUCCESS:
                // Login alone only starts a profile load; the list is redrawn when
                // EVENT_USER_LOAD_SUCCESS follows.
                UserManager.getInstance().loadInformation();
                break;
            case CommentManager.EVENT_ADD_COMMENT_LIKED_SUCCESS:
                Comment likedComment = (Comment) result.payload;
                // The payload is matched against the manager's list with contains and indexOf,
                // that is by equals, and a comment that is no longer there, for example after a
                // reload, is ignored. Only that row is redrawn, with liked copied from the payload
                // and the count raised by one, e.g. from 4 to 5.
                if (manager.getComments().contains(likedComment)) {
                    int position = manager.getComments().indexOf(likedComment);
                    manager.getComments().get(position).liked = likedComment.liked;
                    manager.getComments().get(position).likeCount += 1;
                    view.refreshItem(adapter, position);
                }
                break;
            case CommentManager.EVENT_ADD_COMMENT_LIKED_FAILURE:
                view.showToast("点赞失败~");
                break;
            case CommentManager.EVENT_ADD_COMMENT_LIKED_FAILURE_HASLIKED:
                view.showToast("已经赞过了");
                break;
            case CommentManager.EVENT_ADD_COMMENT_UNLIKED_SUCCESS:
                Comment unlikedComment = (Comment) result.payload;
                // This uses the same match as a like, but the count drops by one, e.g. from 5 to
                // 4.
                if (manager.getComments().contains(unlikedComment)) {
                    int position = manager.getComments().indexOf(unlikedComment);
                    manager.getComments().get(position).liked = unlikedComment.liked;
                    manager.getComments().get(position).likeCount -= 1;
                    view.refreshItem(adapter, position);
                }
                break;
            case CommentManager.EVENT_ADD_COMMENT_UNLIKED_FAILURE:
                view.showToast("取消点赞失败~");
                break;
            case CommentManager.EVENT_DELETE_COMMENT_SUCCESS:
                view.hideDeleteProgress();
                view.showMessageRes(R.string.comment_delete_success);
                Comment deletedComment = (Comment) result.payload;
                // The matched comment is removed and the whole adapter is notified, which keeps
                // rows and positions in line with the list; the total is then read again from the
                // manager.
                if (manager.getComments().contains(deletedComment)) {
                    int i = manager.getComments().indexOf(deletedComment);
                    manager.getComments().remove(i);
                    adapter.notifyDataSetChanged();
                    view.updateTotalCount(getTotalCount());
                }
                break;
            case CommentManager.EVENT_DELETE_COMMENT_FAILURE:
                view.hideDeleteProgress();
                // Here the payload is an Integer: 0 shows the no-network message, and any other
                // value shows the generic delete failure.
                int isNetWork = (Integer) result.payload;
                if (isNetWork == 0)
                    view.showMessageRes(R.string.mine_feedback_no_network);
                else
                    view.showMessageRes(R.string.watch_history_delete_failure);
                break;
        }
    }

    public void attachBallot(String ballotId) {
        // The manager and both observers are set up before reload, which calls into manager.
        manager = CommentManager.getInstance();
        manager.addObserver(this);
        UserManager.getInstance().addObserver(this);
        this.ballotId = ballotId;
        reload();
    }

    /**
     * Starts again from the first page: it resets both flags and clears the manager's list before
     * loading.
     */
    public void reload() {
        reachedEnd = false;
        firstPage = true;
        manager.clear();
        manager.load(ballotId, "");
    }

    /**
     * This is the same call as reload but without clearing, so what comes next is left to the
     * manager; only firstPage changes here.
     */
    public void loadMore() {
        firstPage = false;
        manager.load(ballotId, "");
    }

    /**
     * Empty or null text is dropped with no request and no analytics event; position is passed on
     * with the ballot id.
     */
    public void sendComment(String comment, int position) {
        if (!TextUtils.isEmpty(comment)) {
            manager.addComment(ballotId, position, comment);
            Analytics.onEvent("Trace_Comment_Input_CLICK_HX");
        }
    }

    /**
     * Unregisters from both singletons; otherwise they keep a reference to this presenter and go
     * on delivering events after the screen is gone.
     */
    public void detach() {
        UserManager.getInstance().deleteObserver(this);
        CommentManager.getInstance().deleteObserver(this);
    }

    /**
     * Retries a like that the manager kept pending, but only once the account service reports a
     * login. It is called when the screen resumes, e.g. after returning from the login screen.
     */
    public void resumePendingLike() {
        if (PlatformLoginFactory.getAccountService().isLoggedIn() && manager.needContinueLike()) {
            manager.continueLike();
        }
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void initAdapter(Context context) {
        // The adapter reads from manager, so attachBallot must have run first; loading-more starts
        // off.
        adapter = new CommentAdapter(context, manager);
        adapter.setLoadingMore(false);
    }

    public CommentAdapter getAdapter() {
        return adapter;
    }

    public int getTotalCount() {
        return manager.getTotalCount();
    }

    public Comment getComment(int position) {
        // position indexes the manager's list directly, and an index out of range throws
        // IndexOutOfBoundsException.
        return manager.getComments().get(position);
    }

    public void cancelLike(Comment comment) {
        manager.unLiked(comment);
    }

    public void addLike(Comment comment) {
        manager.addLiked(comment);
    }

    public void deleteComment(int position) {
        // The position is resolved against the manager's current list before the delete is
        // requested; the list itself changes only when the success event arrives.
        manager.deleteComment(manager.getComments().get(position), ballotId);
    }

}
