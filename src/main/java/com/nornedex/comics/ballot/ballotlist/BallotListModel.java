/*
 * Holds the ballot cards for one list screen and reports every outcome to observers as an
 * ApiResult code, not through return values. loadBallots fetches the feed asynchronously through
 * Retrofit, replaces the card list and countdown, and posts 8001, 8002 or 8003. vote sends one
 * vote and posts 8004 to 8007 through the private notify helpers. getCards hands out the same
 * mutable list that the presenters read by position, so clearCards, markEnded and a reload all
 * change what they index into.
 */
package com.nornedex.comics.ballot.ballotlist;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiBallotResponse;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.pojo.CountDown;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BallotListModel extends Observable {

    /**
     * Replaced by each 200 response other than the no-ballots case, and null until the first such
     * response.
     */
    public CountDown countDown;
    private List<BallotCard> cards = new ArrayList<>();
    private boolean loading = false;
    private boolean ended = false;

    public BallotListModel() {
    }

    /**
     * Returns the live list, not a copy, so callers see later clears and replacements and must
     * index it only with positions that are still in range.
     */
    public List<BallotCard> getCards() {
        return cards;
    }

    public void loadBallots() {
        // A call made while loading is true returns without sending a request or notifying anyone.
        if (loading) {
            return;
        }
        RetrofitClient.getInstance().create(ApiService2.class).fetchBallots(ComicsUrls.getWishFeedsUrl()).enqueue(new Callback<ApiBallotResponse>() {
            @Override
            public void onResponse(Call<ApiBallotResponse> call, Response<ApiBallotResponse> response) {
                ApiBallotResponse ballotResponse = response.body();
                // An HTTP error status and an empty body are both reported as 8002, the same code
                // used when the server returns an error code.
                if (!response.isSuccessful() || ballotResponse == null) {
                    // java.util.Observable delivers notifyObservers only after setChanged, so
                    // every notification in this class is preceded by it.
                    setChanged();
                    // 8002: loading the ballots failed
                    notifyObservers(new ApiResult(8002));
                    return;
                }

                switch (ballotResponse.code) {
                    case 200:
                        // An empty list is reported as 8003 only when no cards are held yet. If
                        // cards already exist, the empty list falls through, clears them and is
                        // reported as 8001 with zero cards.
                        if (ballotResponse.data.list!=null &&ballotResponse.data.list.isEmpty() && cards.isEmpty()) {
                            setChanged();
                            // 8003: no ballots available
                            notifyObservers(new ApiResult(8003));
                            loading = false;
                            break;
                        }
                        countDown = ballotResponse.data.down;
                        if (cards == null) {
                            cards = new ArrayList<>();
                        }
                        // When the list is null, the countdown above is still updated, the held
                        // cards stay as they were and no notification is sent.
                        if(ballotResponse.data.list!=null){
                            // Replaces rather than appends: a load of two cards after a load of
                            // five leaves two, so positions 2 to 4 no longer exist.
                            cards.clear();
                            cards.addAll(ballotResponse.data.list);
                            setChanged();
                            // 8001: ballots loaded
                            notifyObservers(new ApiResult(8001));
                        }
                        break;

                    // Any code other than 200 inside a successful HTTP response is also reported
                    // as 8002.
                    default:
                        setChanged();
                        notifyObservers(new ApiResult(8002));
                        break;
                }
            }

            @Override
            public void onFailure(Call<ApiBallotResponse> call, Throwable t) {
                setChanged();
                notifyObservers(new ApiResult(8002));
            }
        });
    }

    /**
     * side is sent to the request as given. The outcome arrives later through handleVoteResponse,
     * or as 8006 when the transport fails.
     */
    public void vote(final BallotCard card, String side) {
        RetrofitClient.getInstance().create(ApiService2.class).addVote(ComicsUrls.getWishVoteAddUrl(), card.id, side).enqueue(new Callback<ApiResultResponse>() {
            @Override
            public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                handleVoteResponse(response, card);
            }

            @Override
            public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                notifyNetworkError();
            }

        });
    }


    /**
     * Maps the server code to at most one notification: 200 marks the card liked (8005), 403 gives
     * 8007 and 441 gives 8004. 400 sends nothing. Any other code, an HTTP error status or a null
     * body gives 8006.
     */
    private void handleVoteResponse(Response<ApiResultResponse> response, BallotCard card) {
        ApiResultResponse apiResultResponse = response.body();
        if (!response.isSuccessful() || apiResultResponse == null) {
            notifyNetworkError();
            return;
        }
        switch (apiResultResponse.code) {
            case 200:
                markLiked(card);
                break;

            case 403:
                notifyVoteRejected();
                break;

            case 441:
                notifyWrongTime();
                break;

            case 400:
                break;

            default:
                notifyNetworkError();
                break;
        }

    }

    private void markLiked(BallotCard card) {
        // Mutates the card object that was passed to vote, then sends that same object as the
        // payload so observers can find it in the list.
        card.liked = true;
        setChanged();
        // 8005: vote accepted
        notifyObservers(new ApiResult(8005, card));
    }

    private void notifyWrongTime() {
        setChanged();
        // 8004: voting is not open at this time
        notifyObservers(new ApiResult(8004));
    }

    private void notifyNetworkError() {
        setChanged();
        // 8006: vote request failed
        notifyObservers(new ApiResult(8006));
    }

    private void notifyVoteRejected() {
        setChanged();
        // 8007: vote rejected by the server
        notifyObservers(new ApiResult(8007));
    }

    public CountDown getCountDown() {
        return countDown;
    }

    /**
     * Empties the list without notifying observers, so the screen has to refresh on its own.
     */
    public void clearCards() {
        cards.clear();
    }

    public void markEnded() {
        // Cards are cleared before the 8008 notification, so observers reacting to it already see
        // an empty list.
        cards.clear();
        ended = true;
        setChanged();
        // 8008: ballot list ended
        notifyObservers(new ApiResult(8008));
    }


    /**
     * Linear scan by id that returns the first matching index, or -1 if none matches. Comment
     * events use it to map a card id back to a list position.
     */
    public int indexOfCard(String cardId) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).id.equals(cardId)) {
                return i;
            }
        }
        return -1;
    }
}
