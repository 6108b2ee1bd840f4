/*
 * Holds the single shared list of watch-history comics and the selection state used while editing
 * it, and reports changes to observers as ApiResult codes. loadComics fetches one page at a time
 * by following the next-page URL each response carries, appending results until that URL is empty.
 * Deletes, reading-progress reports and network checks also answer through notifyObservers, each
 * preceded by setChanged, since java.util.Observable sends nothing otherwise. Selection lives in
 * two places that callers keep in step: each Comic's isSelected flag and the selectedComics list.
 * selectionMode decides how newly loaded pages are marked.
 */
package com.nornedex.comics.bookshelf.history;

import android.os.Handler;
import android.text.TextUtils;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiDataResponse;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 历史漫画列表模型
 */
public class ComicListManager extends Observable {

    /**
     * 1 means everything is selected and 2 means select-all was cancelled; both make later pages
     * follow that choice in markSelected. The value -1, set on a long press or a delete, and the
     * initial 0 leave new pages unmarked.
     */
    public int selectionMode;
    /**
     * These are the comics currently chosen for deletion; removeSelectedComics takes exactly these
     * out of comics.
     */
    private List<Comic> selectedComics = new ArrayList<>();
    private List<Comic> comics = new ArrayList<>();
    /**
     * This is the URL of the next page to fetch; an empty or null value means there are no more
     * pages and stops loadComics.
     */
    private String nextPage = ComicsUrls.getHistoryUrl();
    /**
     * Guards against overlapping page requests: it is set before the request and cleared in both
     * callbacks.
     */
    private boolean loading = false;
    /**
     * This handler is bound to the looper of the thread that first calls getInstance, so
     * checkNetworkAndNotify's results are delivered on that thread.
     */
    private Handler handler = new Handler(){

    };

    /**
     * Returns the live list, not a copy, so the adapter and the edit controller read and reorder
     * the same entries.
     */
    public List<Comic> getComics() {
        return comics;
    }


    /**
     * The holder class is loaded on the first getInstance call, which creates the one instance
     * lazily and thread-safely under the class-loading rules.
     */
    private static class SingletonHolder {
        private static final ComicListManager INSTANCE = new ComicListManager();
    }

    public static ComicListManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * needNotify only controls the 4006 start event sent before the request. A call made while a
     * request is pending, or once nextPage is empty, returns without fetching.
     */
    public void loadComics(boolean needNotify) {
        if (loading || TextUtils.isEmpty(nextPage)) {
            return;
        }
        loading = true;

        if (needNotify) {
            setChanged();
            notifyObservers(new ApiResult(4006));//开始加载
        }

        RetrofitClient.getInstance()
                .create(ApiService2.class)
                .fetchHistoryPage(nextPage)
                .enqueue(new Callback<ApiDataResponse>() {
                    @Override
                    public void onResponse(Call<ApiDataResponse> call, Response<ApiDataResponse> response) {
                        handleComicsResponse(response);
                        loading = false;
                    }

                    @Override
                    public void onFailure(Call<ApiDataResponse> call, Throwable t) {
                        notifyLoadError();
                        loading = false;
                    }
                });
    }

    private void handleComicsResponse(Response<ApiDataResponse> response) {
        ApiDataResponse apiResponse = response.body();

        // A failed HTTP status, an empty body and any unlisted server code all end in 4002.
        if (response.isSuccessful() && apiResponse != null) {
            switch (apiResponse.code) {
                case 200:
                    appendComics(apiResponse);
                    break;
                // Server code 441 becomes 4003, and 403 becomes 4004, the same code an empty first
                // page produces.
                case 441:
                    notifyAuthRequired();
                    break;
                case 403:
                    setChanged();
                    notifyObservers(new ApiResult(4004));
                    break;
                default:
                    notifyLoadError();
            }
        } else {
            notifyLoadError();
        }
    }

    private void notifyAuthRequired() {
        setChanged();
        notifyObservers(new ApiResult(4003));
    }

    private void appendComics(ApiDataResponse response) {

        // An empty page while nothing is held yet is reported as 4004 and leaves nextPage
        // unchanged, so a later load asks for the same URL again.
        if (response.data.list != null && response.data.list.isEmpty() && comics.isEmpty()) {
            setChanged();
            notifyObservers(new ApiResult(4004));
            loading = false;
            return;
        }

        // A first-page response that arrives while comics already holds entries is dropped without
        // notifying, which keeps a repeated first-page load from duplicating the list; resetComics
        // empties the list so the first page can be taken again.
        if (nextPage.equals(ComicsUrls.getHistoryUrl())) {
            if (!comics.isEmpty()) {
                return;
            }
        }

        // nextPage is advanced before appending. For example, a page of 20 comics whose meta.next
        // is empty sends 4001 carrying 20 and then 4005.
        nextPage = response.data.meta.next;
        // New comics follow a select-all or its cancellation, so a page loaded during select-all
        // arrives already selected.
        if (isSelectAllMode()) {
            markSelected(response.data.list);
        }
        comics.addAll(response.data.list);

        setChanged();
        notifyObservers(new ApiResult(4001, Integer.valueOf(response.data.list.size())));//返回的漫画列表

        if (TextUtils.isEmpty(nextPage)) {
            setChanged();
            notifyObservers(new ApiResult(4005));//无更多漫画
        }
    }

    private void notifyLoadError() {
        setChanged();
        notifyObservers(new ApiResult(4002));//加载漫画错误
    }

    /**
     * On a 200 result the comic moves to the top of the local list. A refused report sends 4017
     * carrying the comic, while a failed request sends 4017 without it.
     */
    public void recordWatch(final Comic comic, long time, String source, String site) {
        RetrofitClient.getInstance()
                .create(ApiService2.class)
                .reportReadProgress(ComicsUrls.getBrowseDetailUrl(), comic.id, time, source, site)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        ApiResultResponse apiResponse = response.body();
                        if (response.isSuccessful() && apiResponse != null) {
                            switch (apiResponse.code) {
                                case 200:
                                    moveToTop(comic);
                                    break;
                                default:
                                    notifyRecordFailed(comic);
                                    break;
                            }
                        } else {
                            notifyRecordFailed(comic);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        setChanged();
                        notifyObservers(new ApiResult(4017));//记录阅读进度失败
                    }
                });

    }

    private void notifyRecordFailed(Comic comics) {
        setChanged();
        notifyObservers(new ApiResult(4017, comics));
    }

    /**
     * Matching uses equals. With [A, B, C], moving C gives [C, A, B]; a comic not yet held is
     * inserted at index 0, and either way observers get 4016 with it.
     */
    public void moveToTop(Comic comics) {
        if (this.comics.contains(comics)) {
            int oldPosition = this.comics.indexOf(comics);
            this.comics.add(0, this.comics.remove(oldPosition));

        } else {
            this.comics.add(0, comics);
        }
        setChanged();
        notifyObservers(new ApiResult(4016, comics));//移动历史漫画
    }

    /**
     * Turns select-all off so later pages are not marked. It resets the isSelected flags but
     * leaves selectedComics filled, so removeSelectedComics can still take them out after the 4007
     * result.
     */
    public void deleteComics(String watchIds) {
        selectionMode = -1;
        clearSelection();//清除选中漫画的选中状态
        RetrofitClient.getInstance()
                .create(ApiService2.class)
                .deleteHistory(ComicsUrls.getHistoryDeleteUrl(), watchIds)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        handleDeleteResponse(response);

                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        notifyDeleteFailed();

                    }
                });
    }

    /**
     * Only an HTTP success whose body reports 200 counts as deleted; anything else sends 4008.
     */
    private void handleDeleteResponse(Response<ApiResultResponse> response) {

        if (response.isSuccessful() && response.body() != null) {
            switch (response.body().code) {
                case 200:
                    notifyDeleteSuccess();
                    break;
                default:
                    notifyDeleteFailed();
                    break;
            }
        } else {
            notifyDeleteFailed();
        }
    }

    private void notifyDeleteSuccess() {
        setChanged();
        notifyObservers(new ApiResult(4007));//删除历史成功
    }

    private void notifyDeleteFailed() {
        setChanged();
        notifyObservers(new ApiResult(4008));//删除历史失败
    }


    /**
     * Adds without checking for duplicates; callers set comic.isSelected themselves.
     */
    public void selectComic(Comic comic) {
        selectedComics.add(comic);
    }

    public void deselectComic(Comic comic) {
        selectedComics.remove(comic);
    }

    /**
     * Also empties the selected list, which pages loaded after a select-all and its 完成 still
     * fill, since only a delete turns select-all off.
     */
    public void deselectAllComics() {
        for (Comic comic : comics) {
            comic.isSelected = false;
        }
        clearSelectedList();
    }


    /**
     * Resets only the flags and leaves the list as is, so clearSelectedList must follow when the
     * selection is really dropped.
     */
    public void clearSelection() {
        if (selectedComics.isEmpty()) {
            return;
        }
        for (Comic comic : selectedComics) {
            comic.isSelected = false;
        }
    }

    public void clearSelectedList() {
        selectedComics.clear();
    }

    /**
     * Clears the list first so no comic appears twice, then selects every loaded comic.
     */
    public void selectAll() {
        selectionMode = 1;
        clearSelectedList();
        for (Comic comic : comics) {
            comic.isSelected = true;
        }
        selectedComics.addAll(comics);
    }

    public void cancelSelectAll() {
        selectionMode = 2;

        for (Comic comic : comics) {
            comic.isSelected = false;
        }
        clearSelectedList();
    }

    /**
     * The initial 0 and -1 both return false.
     */
    private boolean isSelectAllMode() {
        return selectionMode == 1 || selectionMode == 2;
    }

    private void markSelected(List<Comic> list) {
        for (Comic comic : list) {
            if (selectionMode == 1) {
                comic.isSelected = true;
                selectedComics.add(comic);
            } else {
                comic.isSelected = false;
            }
        }
    }

    /**
     * Removes by equals and keeps the selected list; callers clear it afterwards.
     */
    public void removeSelectedComics() {
        comics.removeAll(selectedComics);
    }

    public List<Comic> getSelectedComics() {
        return selectedComics;
    }

    /**
     * Keeps the loaded list, so while comics is non-empty a following first-page response is
     * dropped by appendComics.
     */
    public void resetNextPage() {
        nextPage = ComicsUrls.getHistoryUrl();
    }

    public void resetComics() {
        nextPage = ComicsUrls.getHistoryUrl();
        comics.clear();
    }

    public String getNextPage() {
        return nextPage;
    }

    /**
     * Checks connectivity once, one second later on the handler's thread, and sends 4014 when
     * connected or 4015 when not.
     */
    public void checkNetworkAndNotify() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setChanged();
                if (NetworkUtils.isNetworkConnected(ComicsApplication.getInstance())) {
                    notifyObservers(new ApiResult(4014));//网络已连接
                } else {
                    notifyObservers(new ApiResult(4015));//网络未连接
                }
            }
        }, 1000);

    }

    /**
     * Lets controllers broadcast their own codes, such as 4009 and 40010, through this model's
     * observers.
     */
    public void notifyEvent(int event) {
        setChanged();
        notifyObservers(new ApiResult(event));
    }

    /**
     * ids is comma-separated: for "12,40" the first comic whose id equals "12" and the first whose
     * id equals "40" get isSub false. Only the first match per id changes, and no observers are
     * notified.
     */
    public void markUnsubscribed(String ids) {
        String[] str = ids.split(",");
        if (str == null || str.length == 0 || comics.isEmpty()) {
            return;
        }

        for (int i = 0; i < str.length; i++) {

            for (Comic comic : comics) {
                if (str[i].equals(comic.id)) {
                    comic.isSub = false;
                    break;
                }
            }
        }
    }
}
