/*
 * Holds the user's subscribed comics and a multi-select state in one process-wide instance, loads
 * the list page by page from a server, and sends subscribe, unsubscribe-state, batch delete and
 * pin requests through Retrofit. Each outcome reaches registered observers as an ApiResult with a
 * numeric event code, sometimes with a comic, a count or an id string. Paging follows nextUrl,
 * which each non-empty page replaces with the server's next link, while the loading flag blocks
 * overlapping page requests. The select methods keep selectedComics and each comic's isSelected
 * flag in step, and selectMode decides how comics from later pages are flagged.
 */
package com.nornedex.comics.subscribe.model;

import android.os.Handler;
import android.text.TextUtils;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.ApiResult;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.response.ApiDataResponse;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.jpush.JpushCallbackDispatcher;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.NetworkUtils;
import com.nornedex.comics.utils.PrefsUtils;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * java.util.Observable only delivers notifyObservers after setChanged, which is why every
 * notification here is preceded by setChanged.
 */
public class SubscribeModel extends Observable {

    /**
     * Holds references to the same Comic objects as comics, so removeSelected can drop them from
     * the loaded list by equality.
     */
    private List<Comic> selectedComics = new ArrayList<>();
    /**
     * Pages are appended at the end and new subscriptions are inserted at index 0;
     * getSubscribedComics hands out this same list, so callers see and share later changes.
     */
    private List<Comic> comics = new ArrayList<>();

    /**
     * A null or empty value means there are no more pages, and loadSubscriptions then returns
     * without a request; clearSubscriptions and resetUrl restore the first-page url.
     */
    private String nextUrl = ComicsUrls.getMySubscribeUrl();
    /**
     * Set before a page request is enqueued and cleared in both callbacks, so at most one page
     * request is in flight.
     */
    private boolean loading = false;
    /**
     * Decides whether loadSubscriptions emits 2003 before its request.
     */
    private boolean notifyOnLoad = true;
    // 1: all selected, 2: all deselected, -1: neither
    public int selectMode;

    /**
     * The comic whose subscription change was held back for login; resumePendingAction replays it.
     */
    private Comic pendingComic;
    /**
     * The no-argument Handler constructor binds to the looper of the current thread, which here is
     * the thread that first calls getInstance; notifyNetworkStatus runs its Runnable on that
     * looper.
     */
    private Handler handler = new Handler() {
    };

    /**
     * The nested class is initialised only on the first getInstance call, and class initialisation
     * runs once, so exactly one SubscribeModel is created.
     */
    private static class SingletonHolder {
        private static final SubscribeModel instance = new SubscribeModel();
    }

    public static SubscribeModel getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * repost the network status
     */
    public void notifyNetworkStatus() {
        // Waits 400 ms, then reports 2014 if a network is connected and 2015 if not.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setChanged();
                if (NetworkUtils.isNetworkConnected(ComicsApplication.getInstance())) {
                    notifyObservers(new ApiResult(2014));
                } else {
                    notifyObservers(new ApiResult(2015));
                }
            }
        }, 400);
    }

    /**
     * Loads the next page of the user's subscriptions.
     */
    public void loadSubscriptions(boolean notifyOnLoad) {
        // Returns with no event both while a page is loading and when the last page has been
        // reached.
        if (loading || TextUtils.isEmpty(nextUrl)) {
            Logger2.warn("hl_comics", "subModel mUrl is null");
            return;
        }
        loading = true;
        this.notifyOnLoad = notifyOnLoad;
        if (this.notifyOnLoad) {
            setChanged();
            notifyObservers(new ApiResult(2003));
        }
        // Sends the time stored under load_last_time, which handleListData rewrites after each
        // non-empty page.
        long lastTime = PrefsUtils.getLongFromFile("comics_pref", "load_last_time");
        RetrofitClient.getInstance().create(ApiService2.class)
                .fetchDataSince(nextUrl, lastTime)
                .enqueue(new Callback<ApiDataResponse>() {
                    @Override
                    public void onResponse(final Call<ApiDataResponse> call,
                            final Response<ApiDataResponse> response) {
                        // The response is handled before loading is cleared, so an observer that
                        // calls loadSubscriptions during these notifications is turned away by the
                        // guard.
                        handleListResponse(response);
                        loading = false;
                    }

                    @Override
                    public void onFailure(final Call<ApiDataResponse> call, final Throwable t) {
                        notifyLoadFailed();
                        loading = false;
                    }
                });
    }

    /**
     * Update subscription;
     */
    public void updateSubscription(final Comic comic, final boolean isSub) {
        // Without a login no request is sent; the comic is stored as pending and observers get
        // 2018 for a subscribe or 2006 for an unsubscribe.
        if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
            if (isSub) {
                requireLoginToSubscribe(comic);
            } else {
                requireLoginToUnsubscribe(comic);
            }
        } else {
            RetrofitClient.getInstance().create(ApiService2.class)
                    .addSubscription(ComicsUrls.getSubscribeUrl(), comic.id)
                    .enqueue(new Callback<ApiResultResponse>() {
                        @Override
                        public void onResponse(final Call<ApiResultResponse> call,
                                final Response<ApiResultResponse> response) {
                            handleSubscribeResponse(response, comic);
                        }

                        @Override
                        public void onFailure(final Call<ApiResultResponse> call, final Throwable t) {
                            notifySubscribeFailed(comic);
                        }
                    });
        }
    }

    /**
     * Unsubscribe from a comic, update model if succeed.
     */
    public void unsubscribe(final Comic comic) {
        // Queries the subscription state rather than changing it: code 200 sets isSub from the
        // returned data with 2016, any other code clears it with 2017.
        RetrofitClient.getInstance().create(ApiService2.class)
                .fetchSubscribeState(ComicsUrls.getPubsubUrl(), comic.id)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(final Call<ApiResultResponse> call,
                            final Response<ApiResultResponse> response) {
                        handleUnsubscribeResponse(response, comic);
                    }

                    @Override
                    public void onFailure(final Call<ApiResultResponse> call, final Throwable t) {
                        // A network failure marks the comic unsubscribed locally and emits 2017.
                        setUnsubscribed(comic);
                    }
                });
    }

    private void handleUnsubscribeResponse(final Response<ApiResultResponse> response,
            final Comic comic) {
        ApiResultResponse apiResult = response.body();
        // An HTTP error or an empty body reports 2005 without touching isSub.
        if (response.isSuccessful() && apiResult != null) {
            switch (apiResult.code) {
                case 200:
                    setSubscribed(comic, apiResult.data);
                    break;
                default:
                    setUnsubscribed(comic);
                    break;
            }
        } else {
            notifySubscribeFailed(comic);
        }
    }

    private void setSubscribed(final Comic comic, final boolean isSub) {
        comic.isSub = isSub;
        setChanged();
        notifyObservers(new ApiResult(2016, comic));
    }

    private void setUnsubscribed(final Comic comic) {
        comic.isSub = false;
        setChanged();
        notifyObservers(new ApiResult(2017, comic));
    }

    /**
     * Clears the loaded list and resets the next page url.
     */
    public void clearSubscriptions() {
        // Only the loaded list and paging are reset; selectedComics and selectMode keep their
        // values.
        comics.clear();
        nextUrl = ComicsUrls.getMySubscribeUrl();
    }

    /**
     * reset the loading url to be default
     */
    public void resetUrl() {
        nextUrl = ComicsUrls.getMySubscribeUrl();
    }

    public List<Comic> getSubscribedComics() {
        return comics;
    }

    /**
     * Code 200 goes to handleListData, 441 emits 2011, 403 emits 2010 and any other code emits
     * 2009; an HTTP error or a null body also emits 2009.
     */
    private void handleListResponse(final Response<ApiDataResponse> response) {
        ApiDataResponse apiResult = response.body();
        if (response.isSuccessful() && apiResult != null) {
            switch (apiResult.code) {
                case 200:
                    handleListData(apiResult);
                    break;
                case 441:
                    notifyRateLimited();
                    break;
                case 403:
                    notifyForbidden();
                    break;
                default:
                    notifyLoadFailed();
                    break;
            }
        } else {
            setChanged();
            notifyObservers(new ApiResult(2009));
        }
    }

    private void handleListData(final ApiDataResponse apiResult) {
        // A page without a list counts as an empty one.
        if (apiResult.data.list == null) {
            apiResult.data.list = new ArrayList<>();
        }
        // The empty state 2012 is sent only when the first page is empty; an empty page after
        // earlier ones takes the else branch and appends nothing.
        if (apiResult.data.list != null && apiResult.data.list.isEmpty() && comics.isEmpty()) {
            setChanged();
            notifyObservers(new ApiResult(2012));
            loading = false;
        } else {
            // Reads data.meta.next; an empty next link ends paging and triggers 2013 below, after
            // the 2008 count.
            nextUrl = apiResult.data.meta.next;
            // Flags the new page before it is appended, so select-all also covers comics loaded
            // after it was chosen.
            if (isInSelectionMode()) {
                applySelectionToNew(apiResult.data.list);
            }
            appendComics(apiResult.data.list);

            // save the updated time into preference
            final String prefFileName = "comics_pref";
            // Records a time under load_last_time for the next loadSubscriptions request.
            PrefsUtils.setTimeInFile(prefFileName, "load_last_time");

            if (TextUtils.isEmpty(nextUrl)) {
                setChanged();
                notifyObservers(new ApiResult(2013));
            }
        }
    }

    private void notifyLoadFailed() {
        setChanged();
        notifyObservers(new ApiResult(2009));
    }

    private void notifyForbidden() {
        setChanged();
        notifyObservers(new ApiResult(2010));
    }

    private void notifyRateLimited() {
        setChanged();
        notifyObservers(new ApiResult(2011));
    }

    /**
     * 200 completes the subscription, 441 emits 2007, 403 stores the comic as pending with 2006,
     * 500 emits 2021, and any other code or a failed HTTP response emits 2005.
     */
    private void handleSubscribeResponse(final Response<ApiResultResponse> response,
            final Comic comic) {
        ApiResultResponse apiResult = response.body();
        if (response.isSuccessful() && apiResult != null) {
            switch (apiResult.code) {
                case 200:
                    onSubscribeSuccess(comic);
                    break;
                case 441:
                    notifyLimitReached(comic);
                    break;
                case 403:
                    requireLoginToUnsubscribe(comic);
                    break;
                case 500:
                    setChanged();
                    notifyObservers(new ApiResult(2021, comic));
                    break;
                default:
                    notifySubscribeFailed(comic);
                    break;
            }
        } else {
            notifySubscribeFailed(comic);
        }
    }

    /**
     * Registers the comic id with the push dispatcher, marks it subscribed and puts it first in
     * the list without checking for an existing entry, then emits 2001.
     */
    private void onSubscribeSuccess(final Comic comic) {
        JpushCallbackDispatcher.getInstance().register(comic.id, 2001);
        comic.isSub = true;
        comics.add(0, comic);
        setChanged();
        notifyObservers(new ApiResult(2001, comic));
    }

    private void notifySubscribeFailed(final Comic comic) {
        setChanged();
        notifyObservers(new ApiResult(2005, comic));
    }

    private void requireLoginToUnsubscribe(final Comic comic) {
        setChanged();
        // Observers are notified before pendingComic is set, so an observer calling
        // hasPendingComic during this notification still sees the previous value.
        notifyObservers(new ApiResult(2006, comic));
        pendingComic = comic;
    }

    private void requireLoginToSubscribe(final Comic comic) {
        setChanged();
        notifyObservers(new ApiResult(2018, comic));
        pendingComic = comic;
    }

    private void notifyLimitReached(final Comic comic) {
        setChanged();
        notifyObservers(new ApiResult(2007, comic));
    }

    public boolean hasPendingComic() {
        return pendingComic != null;
    }

    /**
     * Replays the stored comic through updateSubscription, then clears pendingComic after the
     * call, so each stored comic is replayed at most once.
     */
    public synchronized void resumePendingAction() {
        if (pendingComic != null) {
            updateSubscription(pendingComic, false);
            pendingComic = null;
        }
    }

    public String getNextUrl() {
        return nextUrl;
    }

    /**
     * Skips comics already present by equals and reports only the number added; a page of 20 with
     * 3 already loaded appends 17 and emits 2008 with 17.
     */
    private void appendComics(final List<Comic> comics) {
        int numAdded = 0;
        for (Comic comic : comics) {
            if (!this.comics.contains(comic)) {
                this.comics.add(comic);
                numAdded++;
            }
        }
        setChanged();
        notifyObservers(new ApiResult(2008, numAdded));
    }

    /**
     * Leaves selection mode and clears the isSelected flags first but keeps selectedComics, so
     * removeSelected can still drop the sent comics once 2019 arrives; ids is a comma-separated
     * list.
     */
    public void deleteComics(final String ids) {
        selectMode = -1;
        unselectPending();
        RetrofitClient.getInstance().create(ApiService2.class)
                .removeSubscriptions(ComicsUrls.getUnsubscribeUrl(), ids)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(final Call<ApiResultResponse> call,
                            final Response<ApiResultResponse> response) {
                        handleDeleteResponse(response, ids);
                    }

                    @Override
                    public void onFailure(final Call<ApiResultResponse> call, final Throwable t) {
                        notifyDeleteFailed();
                    }
                });
    }

    private void handleDeleteResponse(final Response<ApiResultResponse> response,
            final String ids) {
        // A null response, an HTTP error or an empty body all report 2020.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            notifyDeleteFailed();
            return;
        }

        ApiResultResponse apiResult = response.body();
        switch (apiResult.code) {
            case 200:
                // Emits 2019 with the sent id string; the loaded list is not changed here.
                notifyDeleteSuccess(ids);
                break;
            default:
                notifyDeleteFailed();
                break;
        }
    }

    private void notifyDeleteSuccess(final String ids) {
        setChanged();
        notifyObservers(new ApiResult(2019, ids));
    }

    private void notifyDeleteFailed() {
        setChanged();
        notifyObservers(new ApiResult(2020));
    }

    /**
     * Only adds to the list, and a comic added twice stays twice; callers set isSelected
     * themselves.
     */
    public void selectComic(final Comic comic) {
        selectedComics.add(comic);
    }

    public void deselectComic(final Comic comic) {
        selectedComics.remove(comic);
    }

    /**
     * Clears the flag on every loaded comic and then empties the selection.
     */
    public void unselectAllComics() {
        for (Comic comic : comics) {
            comic.isSelected = false;
        }
        clearSelection();
    }

    /**
     * Clears the flags of the selected comics but keeps the list itself, so callers that still
     * need it must clear it separately.
     */
    public void unselectPending() {
        if (!selectedComics.isEmpty()) {
            for (Comic comic : selectedComics) {
                comic.isSelected = false;
            }
        }
    }

    public void clearSelection() {
        selectedComics.clear();
    }

    /**
     * The selection becomes a fresh copy of every loaded comic. Pages loaded later are flagged and
     * added by applySelectionToNew.
     */
    public void selectAll() {
        // Mode 1 makes handleListData select comics from later pages too.
        selectMode = 1;
        clearSelection();
        for (Comic comic : comics) {
            comic.isSelected = true;
        }
        selectedComics.addAll(comics);
    }

    public void selectNone() {
        // Mode 2 makes handleListData load later pages unselected.
        selectMode = 2;
        for (Comic comic : comics) {
            comic.isSelected = false;
        }
        clearSelection();
    }

    private boolean isInSelectionMode() {
        // Any other value, such as -1 after a delete or a long press, leaves new pages untouched.
        return (selectMode == 1) || (selectMode == 2);
    }

    private void applySelectionToNew(final List<Comic> appendList) {
        for (Comic item : appendList) {
            if (selectMode == 1) {
                item.isSelected = true;
                selectedComics.add(item);
            } else {
                item.isSelected = false;
            }
        }
    }

    public void removeSelected() {
        // Removes every loaded comic equal to a selected one.
        comics.removeAll(selectedComics);
    }

    public List<Comic> getSelectedComics() {
        return selectedComics;
    }

    /**
     * Lets other classes broadcast a bare event code, such as the presenter's 2022 and 2023.
     */
    public void notifyEvent(final int eventID) {
        setChanged();
        notifyObservers(new ApiResult(eventID));
    }

    // moves the comic to the top of the subscribed list
    public void moveToTop(final Comic comic) {
        // The comic must be in the list: indexOf returns -1 for an absent comic, and remove(-1)
        // throws.
        int comicIndex = comics.indexOf(comic);
        Comic topComic = comics.remove(comicIndex);
        comics.add(0, topComic);
        setChanged();
        notifyObservers(new ApiResult(2028));
    }

    // sends the pinned comic's id to the server, the result is ignored
    public void reportHistory(final String comicId) {
        // Only the server is told; the local order is changed separately by moveToTop.
        RetrofitClient.getInstance().create(ApiService2.class)
                .moveSubscriptionToTop(ComicsUrls.getSubscribeTopUrl(), comicId)
                .enqueue(new Callback<ApiResultResponse>() {

                    @Override
                    public void onResponse(final Call<ApiResultResponse> call,
                            final Response<ApiResultResponse> response) {
                    }

                    @Override
                    public void onFailure(final Call<ApiResultResponse> call, final Throwable t) {
                    }
                });
    }
}
