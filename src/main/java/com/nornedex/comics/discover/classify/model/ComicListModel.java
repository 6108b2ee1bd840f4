/*
 * Holds one category tab's paged comic list and its filters, fetches pages through Retrofit and
 * announces every outcome to observers as an ApiResult code. reset fills the list with placeholder
 * entries and publishes 1001; the first successful page clears them, publishes 1002, then the real
 * items are added. Each request follows the next-page URL taken from the previous response, and an
 * empty URL marks the last page and stops further loads. The loading flag drops calls made while a
 * request is in flight.
 */
package com.nornedex.comics.discover.classify.model;

import android.os.Handler;
import android.text.TextUtils;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiDataResponse;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.statistics.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Response;

public class ComicListModel extends Observable {

    /**
     * Sent with every page request as the tab filter.
     */
    private int tabId;

    private String tabLabel;

    /**
     * reset sets this to the category URL; each successful page replaces it with the response's
     * meta.next, and empty means there are no more pages.
     */
    private String nextPageUrl;

    /**
     * Stays true until the first successful page replaces the placeholders.
     */
    private boolean firstLoad = true;

    /**
     * Filter values set by the presenters before load; they go out with every page request.
     */
    public String sortBy, regionId, genreId;

    private List<Comic> comics;

    /**
     * Number of placeholder entries reset adds.
     */
    private int pageSize = 10;

    /**
     * Set before the request is enqueued and cleared only after the callback has handled the
     * result.
     */
    private boolean loading = false;

    /**
     * Counts finished loads, successes and failures alike, for reportResult.
     */
    private int loadCount;

    private Handler handler = new Handler() {
    };

    public ComicListModel(int tabId, String tabLabel) {
        this.comics = new ArrayList<>();
        this.tabId = tabId;
        this.tabLabel = tabLabel;
        // Running reset here gives a new model its placeholders and the category URL before any
        // load.
        reset();
    }

    public void reset() {
        loadCount = 0;
        comics.clear();
        firstLoad = true;
        nextPageUrl = ComicsUrls.getCategoryUrl();
        Comic emptyComic = new Comic();
        // The same Comic instance is added each time, for example 10 references to one blank
        // object.
        for (int i = 0; i < pageSize; i++) {
            comics.add(emptyComic);
        }
        setChanged();
        notifyObservers(new ApiResult(1001));
    }

    public String getTabLabel() {
        return tabLabel;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public List<Comic> getComics() {
        return comics;
    }

    public void load(final boolean silentLoad, final boolean isPullDownRefresh) {
        // Returns silently while a request is running or after the last page.
        if (loading || TextUtils.isEmpty(nextPageUrl)) {
            return;
        }
        loading = true;
        RetrofitClient.getInstance().create(ApiService2.class)
                .fetchFilteredList(nextPageUrl, tabId, sortBy, genreId, regionId)
                .enqueue(new retrofit2.Callback<ApiDataResponse>() {
                    @Override
                    public void onResponse(Call<ApiDataResponse> call, final Response<ApiDataResponse> response) {
                        handleResponse(response, isPullDownRefresh);
                        // Observers are notified inside handleResponse while loading is still
                        // true, so a load they start during that notification is ignored.
                        loading = false;
                    }

                    @Override
                    public void onFailure(Call<ApiDataResponse> call, Throwable t) {
                        handleFailure(isPullDownRefresh);
                        loading = false;
                    }
                });
    }

    private void handleResponse(Response<ApiDataResponse> response, boolean isPullDownRefresh) {
        ApiDataResponse body = response.body();
        // A non-2xx status or a null body follows the same path as a network failure.
        if (!response.isSuccessful() || body == null) {
            handleFailure(isPullDownRefresh);
            return;
        }

        // Code 200 delivers data, 441 publishes the timeout codes, and any other code counts as a
        // failure.
        switch (body.code) {
            case 200:
                handleData(body, isPullDownRefresh);
                break;
            case 441:
                handleTimeout(isPullDownRefresh);
                break;
            default:
                handleFailure(isPullDownRefresh);
                break;
        }
    }

    private void handleData(ApiDataResponse response, boolean isPullDownRefresh) {
        // Updated first so the last-page check below sees the new URL.
        nextPageUrl = response.data.meta.next;

        // On the first page, the placeholders are removed and 1002 is sent before any real item is
        // added, so the adapter sees the empty list first.
        if(firstLoad) {
            comics.clear();
            setChanged();
            notifyObservers(new ApiResult(1002));
            firstLoad = false;
        }

        if (isPullDownRefresh) {
            // A refresh prepends: with 20 items and 5 new ones, the new ones take positions 0 to
            // 4.
            comics.addAll(0, response.data.list);
        }else {
            comics.addAll(response.data.list);
        }

        setChanged();
        // The payload is the number of items added, with 1007 for a refresh and 1003 for a normal
        // page.
        if (isPullDownRefresh) {
            notifyObservers(new ApiResult(1007, response.data.list.size()));
        } else {
            notifyObservers(new ApiResult(1003, response.data.list.size()));
        }

        // An empty next URL sends an extra code: 1009 after a refresh, 1005 otherwise.
        if (TextUtils.isEmpty(nextPageUrl)) {
            setChanged();
            if (isPullDownRefresh) {
                notifyObservers(new ApiResult(1009));
            }else {
                notifyObservers(new ApiResult(1005));
            }
        }

        reportResult(true);
    }

    private void handleFailure(boolean isPullDownRefresh) {
        setChanged();
        if (isPullDownRefresh) {
            // A failure publishes 1008 after a refresh and 1004 otherwise.
            notifyObservers(new ApiResult(1008));
        }else {
            notifyObservers(new ApiResult(1004));
        }
        reportResult(false);
    }

    private void handleTimeout(boolean isPullDownRefresh) {
        setChanged();
        if (isPullDownRefresh) {
            // A timeout publishes 1010 after a refresh and 1006 otherwise.
            notifyObservers(new ApiResult(1010));
        }else {
            notifyObservers(new ApiResult(1006));
        }
        reportResult(false);
    }

    public boolean isLastPage() {
        return TextUtils.isEmpty(nextPageUrl);
    }

    /**
     * The first outcome is never reported: loadCount 1 sends nothing, while 2 and later send the
     * event.
     */
    private void reportResult(boolean result) {
        loadCount++;
        if (loadCount > 1) {
            Analytics.onEvent("Trace_Pull_MLY", "result", result ? "success" : "fail");
        }
    }

    /**
     * Matches by equals, copies the clicked comic's history url into the stored entry, and returns
     * its index, or -1 if it is absent.
     */
    public int updateComic(Comic clickedComic) {
        int index = -1;
        if (comics.contains(clickedComic)) {
            index = comics.indexOf(clickedComic);
            comics.get(index).history.url = clickedComic.history.url;
        }
        return index;
    }
}
