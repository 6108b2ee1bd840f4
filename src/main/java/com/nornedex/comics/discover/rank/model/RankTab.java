/*
 * Holds one ranking list of comics, fetches it from the ranking endpoint, and reports each change
 * to java.util.Observable observers as an ApiResult code. reset fills the list with placeholders
 * and posts 7001. loadPage makes an asynchronous Retrofit call whose callback goes through
 * handleResponse to appendComics (7003), notifyRestricted (7005) or notifyLoadFailed (7004).
 * getComics returns the live list, so observers read it after each notification, while unsubscribe
 * and syncHistory edit entries without notifying.
 */
package com.nornedex.comics.discover.rank.model;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiDataResponse;
import com.nornedex.comics.pojo.Comic;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankTab extends Observable {
    private int page;
    private int pageSize = 20;
    /**
     * True until the first successful load after reset; that load clears the placeholders instead
     * of appending after them.
     */
    private boolean replaceOnLoad = true;
    private List<Comic> comics = new ArrayList<>();
    private String title;
    private int rankType;
    private String channel = ComicsUrls.getRankUrl();
    private boolean loading = false;
    public RankTab(int rankType, String title) {
        this.rankType = rankType;
        this.title = title;
        reset();
    }
    
    public boolean isReplaceOnLoad() {
        return replaceOnLoad;
    }
    /**
     * Every slot holds the same placeholder Comic, pageSize (20) times. The constructor runs this
     * before any observer can register.
     */
    public void reset() {
        page = 0;
        comics.clear();
        replaceOnLoad = true;
        Comic comic = new Comic();
        for (int i = 0; i < pageSize; i++) {
            comics.add(comic);
        }
        setChanged();
        notifyObservers(new ApiResult(7001));
    }

    public String getTitle() {
        return title;
    }

    public List<Comic> getComics() {
        return comics;
    }

    public void loadPage() {
        // A call while a request is in flight does nothing; the flag is cleared only after the
        // callback has handled the result.
        if (!loading) {
            loading = true;
            Call<ApiDataResponse> call = RetrofitClient.getInstance().create(ApiService2.class)
                    .fetchDataById(channel, rankType);
            call.enqueue(new Callback<ApiDataResponse>() {

                @Override
                public void onResponse(Call<ApiDataResponse> call, Response<ApiDataResponse> response) {
                    handleResponse(response);
                    loading = false;
                }

                @Override
                public void onFailure(Call<ApiDataResponse> call, Throwable t) {
                    notifyLoadFailed();
                    loading = false;
                }
            });
        }
    }

    private void handleResponse(Response<ApiDataResponse> response) {
        ApiDataResponse body = response.body();
        if (response.isSuccessful() && body != null) {
            // Only an HTTP success with a body and code 200 adds data; 441 counts as restricted,
            // and any other code, a null body or an HTTP error counts as failure.
            switch (body.code) {
                case 200:
                    appendComics(body);
                    break;
                case 441:
                    notifyRestricted();
                    break;
                default:
                    notifyLoadFailed();
                    break;
            }
        } else {
            notifyLoadFailed();
        }
    }

    private void notifyRestricted() {
        setChanged();
        notifyObservers(new ApiResult(7005));
    }

    private void appendComics(ApiDataResponse response) {
        if (replaceOnLoad) {
            comics.clear();
            this.replaceOnLoad = false;
        }
        comics.addAll(response.data.list);
        setChanged();
        // The payload is the number of items just added, e.g. 20 after a full page replaces the
        // placeholders.
        notifyObservers(new ApiResult(7003, Integer.valueOf(response.data.list.size())));
    }

    private void notifyLoadFailed() {
        setChanged();
        notifyObservers(new ApiResult(7004));
    }

    /**
     * comicIds is comma-separated, e.g. "12,40"; for each id only the first comic with that id is
     * marked unsubscribed.
     */
    public void unsubscribe(String comicIds) {
        String[] ids = comicIds.split(",");
        if (ids == null || ids.length == 0 || comics.isEmpty()) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            for (Comic comic : comics) {
                if (ids[i].equals(comic.id)) {
                    comic.isSub = false;
                    break;
                }
            }
        }
    }

    /**
     * Finds the entry by Comic equality and copies in only the history url; returns its index, or
     * -1 when absent.
     */
    public int syncHistory(Comic comic) {
        int index = -1;
        if (comics.contains(comic)) {
            index = comics.indexOf(comic);
            comics.get(index).history.url = comic.history.url;
        }
        return index;
    }
}
