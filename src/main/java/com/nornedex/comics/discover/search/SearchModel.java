/*
 * Holds the state of a comic search screen (comic results, search history, typed suggestions and
 * hot words) and reports each outcome to java.util.Observable observers as an ApiResult carrying a
 * numeric code and sometimes a count. Result paging runs as resetPaging, then loadComics(false) to
 * send the keyword to the search URL, then loadComics(true) to follow each server-supplied
 * next-page URL. A loading flag and the tracked comicsCall keep one page request alive at a time
 * and drop replies from cancelled calls. History lives in memory between loadHistory and
 * saveHistory, with SearchHistoryDao holding the stored copy.
 */
package com.nornedex.comics.discover.search;

import android.content.Context;
import android.text.TextUtils;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.discover.search.history.SearchHistoryDao;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiDataResponse;
import com.nornedex.comics.http.response.ApiHotWordsResponse;
import com.nornedex.comics.http.response.ApiSearchSuggestionResponse;
import com.nornedex.comics.pojo.Comic;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchModel extends Observable {
    private List<Comic> comics = new ArrayList<>();
    private List<String> history = new ArrayList<>();
    private List<String> suggestions = new ArrayList<>();
    private String keyword;
    private List<ApiHotWordsResponse.KeyWord> hotWords = new ArrayList<>();
    private SearchHistoryDao historyDao = new SearchHistoryDao();
    /**
     * Starts at the search URL and afterwards holds the server's next-page link; an empty value
     * ends paging.
     */
    private String nextPage = ComicsUrls.getSearchUrl();
    /**
     * Set while a page request is in flight so loadComics ignores repeat triggers.
     */
    private boolean loading = false;
    private int page = 1;
    /**
     * Latest page request; callbacks compare against it to discard replies from calls replaced or
     * cancelled by resetPaging.
     */
    private Call<ApiDataResponse> comicsCall;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<Comic> getComics() {
        return comics;
    }

    public List<String> getHistory() {
        return history;
    }

    public List<ApiHotWordsResponse.KeyWord> getHotWords() {
        return hotWords;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    /**
     * Tells observers whether the in-memory search history holds any entries.
     */
    public void notifyHistoryState() {
        if (history.isEmpty()) {
            setChanged();
            notifyObservers(new ApiResult(3007));
        } else {
            setChanged();
            notifyObservers(new ApiResult(3006));
        }
    }

    /**
     * Replaces the in-memory list only when the store returns rows; with none, the current list is
     * kept and 3007 is sent instead of 3006.
     */
    public void loadHistory(Context context) {
        List<String> list = historyDao.loadRecent(context);
        if (!list.isEmpty()) {
            history.clear();
            history.addAll(list);
            setChanged();
            notifyObservers(new ApiResult(3006));
        } else {
            setChanged();
            notifyObservers(new ApiResult(3007));
        }
    }

    /**
     * Moves an existing keyword to the front instead of duplicating it: with [a, b], adding b
     * gives [b, a].
     */
    public void addHistory(String keyword) {
        if (history.contains(keyword)) {
            history.remove(keyword);
        }
        history.add(0, keyword);
    }

    /**
     * Writes the whole list to the store and then empties memory, so loadHistory must run before
     * the list is shown again.
     */
    public void saveHistory(Context context) {
        historyDao.saveAll(context, history);
        history.clear();
    }

    /**
     * Unlike deleteAllHistory, this also empties the in-memory list and notifies observers with
     * 3008.
     */
    public void clearHistory(Context context) {
        historyDao.clearAll(context);
        history.clear();
        setChanged();
        notifyObservers(new ApiResult(3008));
    }

    /**
     * The in-memory entry is removed and 3011 sent only when the store reports the delete as done.
     */
    public void removeHistory(Context context, String keyword) {
        boolean deleted = historyDao.removeKeyword(context, keyword);
        if (deleted) {
            history.remove(keyword);
            setChanged();
            notifyObservers(new ApiResult(3011));
        }
    }

    public void deleteAllHistory(Context context) {
        historyDao.clearAll(context);
    }

    /**
     * Each 200 reply is appended to hotWords rather than swapped in, and 3009 carries the number
     * of words just received; an empty first reply, a non-200 code, an HTTP error or a network
     * failure each send 30010.
     */
    public void loadHotWords() {
        RetrofitClient.getInstance().create(ApiService2.class)
                .fetchHotWords(ComicsUrls.getHotSearchUrl())
                .enqueue(new Callback<ApiHotWordsResponse>() {
                    @Override
                    public void onResponse(Call<ApiHotWordsResponse> call, Response<ApiHotWordsResponse> response) {
                        ApiHotWordsResponse apiResponse = response.body();
                        if (response.isSuccessful() && apiResponse != null) {
                            switch (apiResponse.code) {
                                case 200:
                                    // A 200 reply with no words still counts as success when
                                    // earlier words are held.
                                    if (!apiResponse.data.list.isEmpty() || !hotWords.isEmpty()) {
                                        hotWords.addAll(apiResponse.data.list);
                                        setChanged();
                                        notifyObservers(new ApiResult(3009, apiResponse.data.list.size()));
                                    } else {
                                        setChanged();
                                        notifyObservers(new ApiResult(30010));
                                    }
                                    break;
                                default:
                                    setChanged();
                                    notifyObservers(new ApiResult(30010));
                            }
                        } else {
                            setChanged();
                            notifyObservers(new ApiResult(30010));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiHotWordsResponse> call, Throwable t) {
                        setChanged();
                        notifyObservers(new ApiResult(30010));
                    }
                });
    }


    /**
     * Cancels and forgets the running page call so its late reply is ignored, then rewinds to the
     * first search page; results are left for clearComics to empty.
     */
    public void resetPaging() {
        if (comicsCall != null) {
            comicsCall.cancel();
            comicsCall = null;
        }
        loading = false;
        nextPage = ComicsUrls.getSearchUrl();
        page = 1;
    }

    public void clearComics() {
        comics.clear();
    }

    /**
     * A true isPagingTrigger fetches nextPage as a complete URL, while false sends it with the
     * keyword to searchComics, so the search URL is only sent while nextPage still holds its
     * initial or reset value.
     */
    public void loadComics(boolean isPagingTrigger) {
        if (!loading && !TextUtils.isEmpty(nextPage)) {
            loading = true;
            Call<ApiDataResponse> call = isPagingTrigger ? RetrofitClient.getInstance()
                    .create(ApiService2.class)
                    .fetchDataByUrl(nextPage) :
                    RetrofitClient.getInstance()
                            .create(ApiService2.class)
                            .searchComics(nextPage, keyword);
            comicsCall = call;
            call.enqueue(new Callback<ApiDataResponse>() {
                @Override
                public void onResponse(Call<ApiDataResponse> call, Response<ApiDataResponse> response) {
                    // A stale reply returns early without clearing loading, which resetPaging has
                    // already reset.
                    if (call != comicsCall) {
                        return;
                    }
                    handleComicsResponse(response);
                    loading = false;
                }

                @Override
                public void onFailure(Call<ApiDataResponse> call, Throwable t) {
                    if (call != comicsCall) {
                        return;
                    }
                    notifyComicsError();
                    loading = false;
                }
            });

        }
    }

    /**
     * Code 200 appends results and 441 sends 3003; any other code, an unsuccessful HTTP status or
     * a missing body sends 3002.
     */
    private void handleComicsResponse(Response<ApiDataResponse> response) {
        ApiDataResponse apiResponse = response.body();
        if (response.isSuccessful() && apiResponse != null) {
            switch (apiResponse.code) {
                case 200:
                    appendComics(apiResponse);
                    break;
                case 441:
                    notifyRateLimited();
                    break;
                default:
                    notifyComicsError();
            }
        } else {
            setChanged();
            notifyObservers(new ApiResult(3002));
        }
    }

    private void appendComics(ApiDataResponse apiResponse) {
        // An empty page is still accepted once results exist: an empty first page sends 3004, but
        // an empty later page sends 3001 with a count of 0.
        if (!apiResponse.data.list.isEmpty() || !comics.isEmpty()) {
            // Taken from the reply's meta, so an empty next link ends paging and triggers 3005
            // below.
            nextPage = apiResponse.data.meta.next;
            comics.addAll(apiResponse.data.list);
            setChanged();
            notifyObservers(new ApiResult(3001, apiResponse.data.list.size()));
            if (page == 1) {
            }
            page++;
            if (TextUtils.isEmpty(nextPage)) {
                setChanged();
                notifyObservers(new ApiResult(3005));
            }
        } else {
            setChanged();
            notifyObservers(new ApiResult(3004));
        }
    }

    private void notifyComicsError() {
        setChanged();
        notifyObservers(new ApiResult(3002));
    }


    private void notifyRateLimited() {
        setChanged();
        notifyObservers(new ApiResult(3003));
    }

    /**
     * Each 200 reply replaces the suggestion list and sends 3012 with its size; an empty reply
     * with nothing shown, an HTTP error or a failure sends 3013, while a successful HTTP reply
     * with a non-200 code sends nothing.
     */
    public void loadSuggestions(String keyword) {
        RetrofitClient.getInstance()
                .create(ApiService2.class)
                .fetchSearchSuggestions(ComicsUrls.getSuggestionsUrl(), keyword)
                .enqueue(new Callback<ApiSearchSuggestionResponse>() {
                    @Override
                    public void onResponse(Call<ApiSearchSuggestionResponse> call,
                                           Response<ApiSearchSuggestionResponse> response) {
                        ApiSearchSuggestionResponse apiResponse = response.body();
                        if (response.isSuccessful() && apiResponse != null) {
                            if (apiResponse.code == 200) {
                                if (!apiResponse.data.isEmpty() || !suggestions.isEmpty()) {
                                    suggestions.clear();
                                    suggestions.addAll(apiResponse.data);
                                    setChanged();
                                    notifyObservers(new ApiResult(3012, apiResponse.data.size()));
                                } else {
                                    setChanged();
                                    notifyObservers(new ApiResult(3013));
                                }
                            }
                        } else {
                            setChanged();
                            notifyObservers(new ApiResult(3013));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiSearchSuggestionResponse> call, Throwable t) {
                        setChanged();
                        notifyObservers(new ApiResult(3013));
                    }
                });
    }
}
