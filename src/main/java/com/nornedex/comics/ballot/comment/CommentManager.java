/*
 * Holds one shared store of paged comments, runs the comment network calls and reports outcomes to
 * java.util.Observable observers as an ApiResult carrying one of the EVENT_ codes. load pages
 * through comments by replacing mUrl with each response's next URL, and isLoading blocks
 * overlapping loads. clear restarts paging from the first page. Sending, liking, unliking and
 * deleting each enqueue one Retrofit call and map an HTTP failure, a null body or the body code to
 * an event. A like tried while logged out is held in mPendingComment so that continueLike can
 * retry it once.
 */
package com.nornedex.comics.ballot.comment;

import android.text.TextUtils;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiCommentResponse;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.pojo.Comment;
import com.nornedex.comics.utils.NetworkUtils;
import com.jalmelio.account.PlatformLoginFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentManager extends Observable implements Serializable {

    public static final int EVENT_LOAD_COMMENTS_SUCCESS = 7001;
    public static final int EVENT_LOAD_COMMENTS_FAILURE = 7002;
    public static final int EVENT_LOAD_COMMENTS_FAILURE_WRONG_TIME = 7003;
    public static final int EVENT_LOAD_COMMENTS_NO_DATA = 7004;
    public static final int EVENT_LOAD_COMMENTS_NO_MORE_DATA = 7005;

    public static final int EVENT_SEND_COMMENT_SUCCESS = 7006;
    public static final int EVENT_SEND_COMMENT_FAILURE = 7007;
    public static final int EVENT_SEND_COMMENT_FAILURE_UNLOGIN = 7008;
    public static final int EVENT_SEND_COMMENT_FAILURE_WRONG_TIME = 7009;

    public static final int EVENT_ADD_COMMENT_LIKED_SUCCESS = 70010;
    public static final int EVENT_ADD_COMMENT_LIKED_FAILURE = 70011;
    public static final int EVENT_ADD_COMMENT_LIKED_FAILURE_HASLIKED = 70012;
    public static final int EVENT_ADD_COMMENT_LIKED_FAILURE_UNLOGIN = 70013;

    public static final int EVENT_ADD_COMMENT_UNLIKED_SUCCESS = 70014;
    public static final int EVENT_ADD_COMMENT_UNLIKED_FAILURE = 70015;

    public static final int EVENT_DELETE_COMMENT_SUCCESS = 70016;
    public static final int EVENT_DELETE_COMMENT_FAILURE = 70017;

    /**
     * Holds the accumulated pages in arrival order. getComments hands out this same list, so
     * changes the caller makes show up here.
     */
    private List<Comment> mComments = new ArrayList<Comment>();

    /**
     * URL of the next page to fetch. It becomes empty once the server gives no next URL, and load
     * then does nothing until clear.
     */
    private String mUrl = ComicsUrls.getWishCommentGetUrl();

    /**
     * Server total from the last page, lowered by one on each successful delete.
     */
    private int mTotalCommentCount;

    /**
     * Set by load and cleared in both Retrofit callbacks after the result is handled.
     */
    private boolean isLoading;

    public List<Comment> getComments() {
        return mComments;
    }

    public int getTotalCount() {
        return mTotalCommentCount;
    }

    /**
     * userId from the last successful page. It is -1 before any page and after a wrong-time
     * answer, a non-200 body code or a transport failure. An unsuccessful HTTP status or a null
     * body leaves it as it was.
     */
    public long mUid = -1;

    /**
     * Set by setCommentId and by a successful send, which stores the posted text passed through
     * addComment.
     */
    public String mCommentId = "";

    public void setCommentId(String commentId) {
        this.mCommentId = commentId;
    }

    /**
     * Holder idiom: class initialization creates INSTANCE on the first getInstance call, and only
     * once.
     */
    private static class SingletonHolder {
        private static final CommentManager INSTANCE = new CommentManager();
    }


    public static CommentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns silently while a load is in flight or after the last page, so callers get no event
     * in those cases.
     */
    public void load(String id, String commentId) {
        if (isLoading || TextUtils.isEmpty(mUrl)) {
            return;
        }
        isLoading = true;
        fetchComments(id, commentId);
    }

    private void fetchComments(final String id, String commentId) {

        RetrofitClient.getInstance().create(ApiService2.class)
                .fetchComments(mUrl, id, commentId).enqueue(new Callback<ApiCommentResponse>() {
            @Override
            public void onResponse(Call<ApiCommentResponse> call, Response<ApiCommentResponse> response) {
                handleCommentResponse(response, id);
                isLoading = false;
            }

            @Override
            public void onFailure(Call<ApiCommentResponse> call, Throwable t) {
                handleLoadFailure();
                isLoading = false;

            }
        });
    }

    private void handleCommentResponse(Response<ApiCommentResponse> response, String id) {
        ApiCommentResponse body = response.body();
        // An unsuccessful status or empty body reports failure without resetting mUid, unlike
        // handleLoadFailure.
        if (!response.isSuccessful() || body == null) {
            setChanged();
            notifyObservers(new ApiResult(EVENT_LOAD_COMMENTS_FAILURE));
            return;
        }
        // 441 is reported as the wrong-time event, and any other non-200 code as a plain load
        // failure.
        switch (body.code) {
            case 200:
                handleCommentData(body, id);
                break;
            case 441:
                handleWrongTime();
                break;
            default:
                handleLoadFailure();
                break;
        }
    }

    private void handleWrongTime() {
        mUid = -1;
        setChanged();
        notifyObservers(new ApiResult(EVENT_LOAD_COMMENTS_FAILURE_WRONG_TIME));
    }

    private void handleLoadFailure() {
        mUid = -1;
        setChanged();
        notifyObservers(new ApiResult(EVENT_LOAD_COMMENTS_FAILURE));
    }

    private void handleCommentData(ApiCommentResponse body, String id) {
        // No-data is reported only for an empty first page. An empty later page takes the else
        // branch and still advances the paging URL. A null list also takes the else branch but
        // adds nothing.
        if (body.data.list != null && body.data.list.isEmpty() && mComments.isEmpty()) {
            setChanged();
            notifyObservers(new ApiResult(EVENT_LOAD_COMMENTS_NO_DATA));
            isLoading = false;
        } else {
            // Expects body.data.meta to be present. Example: a first page with 20 items, total 35
            // and a non-empty next stores 20 comments and the next URL, then sends SUCCESS with
            // id. A later page with an empty next adds its items, sends SUCCESS, then sends
            // NO_MORE_DATA.
            mUrl = body.data.meta.next;
            mTotalCommentCount = body.data.meta.total;
            mUid = body.data.meta.userId;
            if (body.data.list != null) {
                mComments.addAll(body.data.list);
            }
            setChanged();
            notifyObservers(new ApiResult(EVENT_LOAD_COMMENTS_SUCCESS, id));

            if (TextUtils.isEmpty(mUrl)) {
                setChanged();
                notifyObservers(new ApiResult(EVENT_LOAD_COMMENTS_NO_MORE_DATA));
            }

        }

    }

    public void addComment(final String content, final int position, final String id) {
        // Login is checked locally first, so a logged-out user gets the unlogin event and no
        // request is made.
        if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
            notifySendUnlogin();
            return;
        }
        RetrofitClient.getInstance().create(ApiService2.class).postComment(ComicsUrls.getWishCommentAddUrl(), content, id)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        // content is passed as the commentId argument, so a successful send
                        // publishes the posted text as its payload.
                        handleSendResponse(response, id, position, content);

                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        notifySendFailure();
                    }
                });
    }

    private void notifySendFailure() {
        setChanged();
        notifyObservers(new ApiResult(EVENT_SEND_COMMENT_FAILURE));
    }

    private void handleSendResponse(Response<ApiResultResponse> response, String id, int position, String commentId) {
        ApiResultResponse body = response.body();
        if (!response.isSuccessful() || body == null) {
            notifySendFailure();
            return;
        }
        switch (body.code) {
            case 200:
                onSendSuccess(id, position, commentId);
                break;
            case 441:
                // a wrong-time answer is also reported as a send failure
                notifySendWrongTime();
                notifySendFailure();
                break;
            // A 403 from the server is reported with the same unlogin event as the local login
            // check.
            case 403:
                notifySendUnlogin();
                break;
            default:
                notifySendFailure();
                break;
        }
    }

    private void onSendSuccess(final String id, int position, String commentId) {
        mCommentId = commentId;
        setChanged();
        notifyObservers(new ApiResult(EVENT_SEND_COMMENT_SUCCESS, commentId));

    }

    private void notifySendWrongTime() {
        setChanged();
        notifyObservers(new ApiResult(EVENT_SEND_COMMENT_FAILURE_WRONG_TIME));
    }

    private void notifySendUnlogin() {
        setChanged();
        notifyObservers(new ApiResult(EVENT_SEND_COMMENT_FAILURE_UNLOGIN));
    }

    public void addLiked(final Comment comment) {
        // A logged-out user gets the unlogin event, and the comment is kept for continueLike.
        if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
            notifyLikeUnlogin(comment);
            return;
        }
        RetrofitClient.getInstance().create(ApiService2.class).postCommentLike(ComicsUrls.getWishCommentLikeUrl(), comment.id)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        handleLikeResponse(response, comment);
                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        notifyLikeFailure();
                    }
                });
    }

    private void handleLikeResponse(Response<ApiResultResponse> response, Comment comment) {
        ApiResultResponse body = response.body();
        if (!response.isSuccessful() || body == null) {
            notifyLikeFailure();
            return;
        }

        switch (body.code) {
            case 200:
                onLikeSuccess(comment);
                break;
            case 441:
                notifySendWrongTime();
                break;
            case 403:
                notifyLikeUnlogin(comment);
                break;
            // 400 is reported as the already-liked event, which carries no comment.
            case 400:
                setChanged();
                notifyObservers(new ApiResult(EVENT_ADD_COMMENT_LIKED_FAILURE_HASLIKED));
                break;
            default:
                notifyLikeFailure();
                break;
        }

    }

    private void notifyLikeFailure() {
        setChanged();
        notifyObservers(new ApiResult(EVENT_ADD_COMMENT_LIKED_FAILURE));
    }

    private void notifyLikeUnlogin(final Comment comment) {
        setChanged();
        notifyObservers(new ApiResult(EVENT_ADD_COMMENT_LIKED_FAILURE_UNLOGIN));
        // The comment is stored after observers are notified. Observable notifies synchronously,
        // so an observer calling needContinueLike while handling this event still sees the
        // previous value.
        mPendingComment = comment;
    }

    private void onLikeSuccess(Comment comment) {
        // Changes the caller's Comment object, so any list holding that same object sees it as
        // liked.
        comment.liked = true;
        setChanged();
        notifyObservers(new ApiResult(EVENT_ADD_COMMENT_LIKED_SUCCESS, comment));

    }

    /**
     * Restarts paging from the first page. mTotalCommentCount, mUid, isLoading and mPendingComment
     * are left as they are.
     */
    public void clear() {
        mComments.clear();
        mUrl = ComicsUrls.getWishCommentGetUrl();
    }

    private Comment mPendingComment;

    public boolean needContinueLike() {
        return mPendingComment != null;
    }

    /**
     * addLiked runs first and the field is cleared afterwards. If the user is still logged out,
     * the comment that addLiked stores again is wiped at once, so the like is retried only once.
     */
    public synchronized void continueLike() {
        if (mPendingComment != null) {
            addLiked(mPendingComment);
            mPendingComment = null;
        }
    }

    /**
     * Has no login check. A non-200 code gives UNLIKED_FAILURE with the comment, while an
     * unsuccessful status, a null body or a transport error gives the like-failure event.
     */
    public void unLiked(final Comment comment) {
        RetrofitClient.getInstance().create(ApiService2.class).postCommentLike(ComicsUrls.getWishCommentUnlikeUrl(), comment.id)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        ApiResultResponse body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            notifyLikeFailure();
                            return;
                        }
                        switch (body.code) {
                            case 200:
                                // Changed only after a 200 code.
                                comment.liked = false;
                                setChanged();
                                notifyObservers(new ApiResult(EVENT_ADD_COMMENT_UNLIKED_SUCCESS, comment));
                                break;
                            default:
                                setChanged();
                                notifyObservers(new ApiResult(EVENT_ADD_COMMENT_UNLIKED_FAILURE, comment));
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        notifyLikeFailure();
                    }
                });
    }

    public void deleteComment(final Comment comment, final String tag) {
        // Offline ends here with code 0. After a request, -1 marks a transport or HTTP-level
        // failure, and a non-200 body code is passed on as it is.
        if (!NetworkUtils.isNetworkConnected(ComicsApplication.getInstance())) {
            notifyEvent(EVENT_DELETE_COMMENT_FAILURE, 0);
            return;
        }
        RetrofitClient.getInstance().create(ApiService2.class)
                .deleteComment(ComicsUrls.getWishCommentDeleteUrl(), comment.id).enqueue(new Callback<ApiResultResponse>() {
            @Override
            public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                ApiResultResponse body = response.body();
                if (!response.isSuccessful() || body == null) {
                    notifyEvent(EVENT_DELETE_COMMENT_FAILURE, -1);
                    return;
                }

                switch (body.code) {
                    case 200:
                        // Only the count changes here. The comment stays in mComments, and
                        // observers receive the tag and the comment.
                        mTotalCommentCount--;
                        setChanged();
                        notifyObservers(new ApiResult(EVENT_DELETE_COMMENT_SUCCESS, tag, comment));
                        break;
                    default:
                        notifyEvent(EVENT_DELETE_COMMENT_FAILURE, body.code);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                notifyEvent(EVENT_DELETE_COMMENT_FAILURE, -1);
            }
        });

    }

    /**
     * The payload is the numeric code rather than a comment.
     */
    private void notifyEvent(int event, int code) {
        setChanged();
        notifyObservers(new ApiResult(event, code));
    }
}
