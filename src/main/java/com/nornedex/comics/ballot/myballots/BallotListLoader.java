/*
 * Pages through ballot cards from the server, keeping every loaded card in one growing list that
 * callers read through getBallots. Each loadMore fetches the page at nextUrl, which starts at the
 * first-page URL and is replaced by the server's next link after every non-empty page; an empty or
 * null link makes isLastPage true. The loading flag lets only one request run at a time and is
 * cleared in both Retrofit callbacks. Results reach the single LoadCallback as onLoaded with the
 * range just appended, or as onError with a code: 3 no network, 2 HTTP or transport failure, 1
 * empty page, else the server's code.
 */
package com.nornedex.comics.ballot.myballots;

import android.text.TextUtils;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiBallotResponse;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BallotListLoader {

    /**
     * Receives paging results; start and count name the range of getBallots that was just
     * appended.
     */
    public interface LoadCallback {

        void onLoaded(int start, int count);

        void onError(int code);
    }

    private String nextUrl = ComicsUrls.getWishVoteGetUrl();
    private List<BallotCard> ballots = new ArrayList<>();
    private BallotListLoader.LoadCallback callback;
    private boolean loading = false;

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the live list itself, so callers see each page appended in place.
     */
    public List<BallotCard> getBallots() {
        return this.ballots;
    }

    public void loadMore() {
        // The network check runs before the loading flag, so onError(3) is reported even while a
        // request is in flight; a callback must be set before calling this, since this path calls
        // it without a check.
        if (NetworkUtils.isNoNetwork(ComicsApplication.getInstance())) {
            callback.onError(3);
            return;
        }
        if (!loading) {
            loading = true;
            requestPage();
        }
    }

    private void requestPage() {
        ApiService2 apiService = RetrofitClient.getInstance().create(ApiService2.class);
        Call<ApiBallotResponse> req = apiService.fetchBallots(nextUrl);
        req.enqueue(new Callback<ApiBallotResponse>() {

            @Override
            public void onResponse(Call<ApiBallotResponse> call, Response<ApiBallotResponse> response) {
                // Cleared before anything else so another loadMore can start even if there is no
                // callback or the response is an error.
                loading = false;
                if (callback != null) {
                    ApiBallotResponse res = response.body();
                    if (response.isSuccessful() && res != null) {
                        switch (res.code) {
                            case 200:
                                // A missing or empty list reports error 1 and leaves nextUrl unchanged.
                                if (res.data.list == null || res.data.list.isEmpty()) {
                                    callback.onError(1);
                                } else {
                                    // E.g. 10 cards already held and a page of 5 gives start 10
                                    // and count 5, covering indices 10 to 14.
                                    int start = ballots.size();
                                    ballots.addAll(res.data.list);
                                    // Set before onLoaded so a callback that checks isLastPage
                                    // sees the new link.
                                    nextUrl = res.data.meta.next;
                                    callback.onLoaded(start, res.data.list.size());
                                }
                                break;
                            default:
                                callback.onError(res.code);
                                break;
                        }
                    } else {
                        callback.onError(2);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiBallotResponse> call, Throwable t) {
                loading = false;
                if (callback != null) {
                    callback.onError(2);
                }
            }
        });
    }

    /**
     * Finds the first card whose id equals ballotId and returns its index, or -1 if none matches;
     * only EVENT_DELETE_COMMENT_SUCCESS decrements, and every other state increments.
     */
    public int updateCommentCount(String ballotId, int state) {
        int index = -1;
        for (int wish_index = 0; wish_index < ballots.size(); wish_index++) {
            if (ballots.get(wish_index).id.equals(ballotId)) {
                index = wish_index;
                // 70016: a comment was deleted
                if (state == CommentManager.EVENT_DELETE_COMMENT_SUCCESS) {
                    ballots.get(wish_index).commentsNum--;
                } else {
                    ballots.get(wish_index).commentsNum++;
                }
                break;
            }
        }
        return index;
    }

    /**
     * Also true when the server sent no next link at all, since TextUtils.isEmpty treats null as
     * empty.
     */
    public boolean isLastPage() {
        return TextUtils.isEmpty(nextUrl);
    }
}
