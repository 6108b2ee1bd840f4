/*
 * Fetches the category tab list and builds one ComicListModel per tab, reporting to a single
 * TabListener. requestTabs enqueues the Retrofit call, and every error path goes through
 * handleError, which re-requests while no tabs exist and hands the error to the listener once
 * three retries are used. populateTabs builds tabs only while the list is empty, so a later
 * response does not add duplicates.
 */
package com.nornedex.comics.discover.classify.model;

import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiCategoryTabResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabRepository {

    /**
     * One model per tab in response order, so a tab's position here is the index getTab takes.
     */
    private List<ComicListModel> tabs = new ArrayList<>();

    /**
     * Incremented once per retry and never lowered here, so after three retries every later error
     * goes straight to the listener.
     */
    private int retryCount;

    private TabListener listener;

    /**
     * Does nothing once tabs exist, so the listener hears onTabsLoaded only for the first
     * population.
     */
    public synchronized void populateTabs(List<ApiCategoryTabResponse.CategoryTab> list) {
        if (tabs.size() <= 0) {
            for (ApiCategoryTabResponse.CategoryTab tab : list) {
                tabs.add(new ComicListModel(tab.id, tab.label));
            }

            if (listener != null) {
                listener.onTabsLoaded();
            }
        }
    }

    public synchronized ComicListModel getTab(int index) {
        // An out-of-range index throws; TabsPresenter checks the size before calling.
        return tabs.get(index);
    }

    public void resetTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            // Each reset makes that model publish 1001 to its observers.
            tabs.get(i).reset();
        }
    }

    public List<ComicListModel> getTabs() {
        // Returns the live list that populateTabs fills.
        return tabs;
    }

    public void requestTabs() {
        RetrofitClient.getInstance().create(ApiService2.class).fetchCategoryTabs(ComicsUrls.getChannelUrl()).enqueue(new Callback<ApiCategoryTabResponse>() {
            @Override
            public void onResponse(Call<ApiCategoryTabResponse> call, Response<ApiCategoryTabResponse> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<ApiCategoryTabResponse> call, Throwable t) {
                // A transport failure passes the throwable's message as the error text.
                handleError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * A missing, unsuccessful or empty response counts as an error and goes through the retry path.
     */
    private void handleResponse(Response<ApiCategoryTabResponse> response) {
        if (response == null || !response.isSuccessful() || response.body() == null) {
            handleError("数据获取失败，请重新请求");
            return;
        }

        // Code 200 builds the tabs; every other code uses the server's message as the error text.
        switch (response.body().code) {
            case 200:
                populateTabs(response.body().data);
                break;
            case 441:
                handleError(response.body().message);
                break;
            default:
                handleError(response.body().message);
                break;
        }
    }

    private void handleError(String error) {
        // Trace: failures with retryCount 0, 1 and 2 each re-request, and the fourth failure
        // reaches the listener, so there are four requests in all.
        if (retryCount >= 3) {
            if (listener != null) {
                listener.onTabsError(error);
            }
        } else {
            // Once tabs exist, a later error is dropped without a retry or a report.
            if (tabs.isEmpty()) {
                requestTabs();
                retryCount++;
            }
        }
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public interface TabListener {

        void onTabsLoaded();

        void onTabsError(String error);
    }
}
