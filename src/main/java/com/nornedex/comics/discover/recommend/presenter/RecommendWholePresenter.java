/*
 * Loads the full list of recommended comics from a url into a list it owns, and tells its view
 * which state to show. loadData enqueues a Retrofit call whose callback goes through
 * handleResponse: code 200 replaces the list and shows content, 441 shows a wrong-time message,
 * and anything else, or a failed call, shows the no-network state. It also observes login and
 * logout events to reload, and history events to patch a single row. setUrl must be called before
 * loadData, or the call uses the default list url.
 */
package com.nornedex.comics.discover.recommend.presenter;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.discover.recommend.view.RecommendWholeView;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiRecommendWholeResponse;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendWholePresenter extends BasePresenter<RecommendWholeView> implements Observer {

    /**
     * Default endpoint until setUrl replaces it.
     */
    private String url = ComicsUrls.getTuijianListUrl();
    /**
     * Handed out by reference through getComics and refilled in place by handleData.
     */
    private List<Comic> comics = new ArrayList<>();

    public void registerObservers() {
        ComicListManager.getInstance().addObserver(this);
        UserManager.getInstance().addObserver(this);
    }

    public void unregisterObservers() {
        ComicListManager.getInstance().deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
    }

    public void loadData() {

        RetrofitClient.getInstance()
                .create(ApiService2.class)
                .fetchFullRecommendation(url)
                .enqueue(new Callback<ApiRecommendWholeResponse>() {
                    @Override
                    public void onResponse(
                            Call<ApiRecommendWholeResponse> call,
                            Response<ApiRecommendWholeResponse> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(Call<ApiRecommendWholeResponse> call, Throwable t) {
                        showError();
                    }
                });
    }

    private void handleResponse(Response<ApiRecommendWholeResponse> response) {
        ApiRecommendWholeResponse result = response.body();
        // A null body or a non-2xx status is handled like a transport failure.
        if (response.isSuccessful() && result != null) {
            switch (result.code) {
                case 200:
                    handleData(result);
                    break;
                // device time is wrong
                case 441:
                    // A 441 leaves the list untouched and calls no content or error state.
                    showWrongTimeTip();
                    break;
                default:
                    showError();
                    break;
            }
        } else {
            showError();
        }
    }


    private void handleData(ApiRecommendWholeResponse result) {
        // The answer replaces the list, so a reload shows no row twice.
        comics.clear();
        comics.addAll(result.data);
        view.showContent();
    }

    private void showError() {
        view.showNoNetwork();
    }

    private void showWrongTimeTip() {
        view.showMessageRes(R.string.common_wrong_time);
    }

    public List<Comic> getComics() {
        return comics;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void update(Observable o, Object arg) {
        ApiResult result = (ApiResult) arg;
        switch (result.code) {
            // user state changed
            case UserManager.EVENT_USER_LOGIN_SUCCESS:
            case UserManager.EVENT_USER_LOGOUT_SUCCESS:
                // The list is emptied and the adapter notified before the reload, so no stale rows
                // stay drawn while loading.
                comics.clear();
                view.notifyDataChanged();
                view.showLoading();
                loadData();
                break;
            // reading history updated
            case 4016:
                updateComicHistory((Comic) result.payload);
                break;
        }
    }

    /**
     * Finds the row with List.indexOf, which relies on Comic.equals. It copies the history url
     * into that row and redraws it, then returns the row's index, or -1 when nothing matches.
     * Example: a matching comic at index 4 returns 4 after view.updateItem(4).
     */
    public int updateComicHistory(Comic comic) {
        int position = -1;
        if (comics.contains(comic)) {
            position = comics.indexOf(comic);

            comics.get(position).history.url = comic.history.url;
            view.updateItem(position);
        }
        return position;
    }

}
