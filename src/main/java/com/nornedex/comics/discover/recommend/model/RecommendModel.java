/*
 * Fetches the recommend feed over Retrofit and flattens it into a list of header and comic rows
 * plus a banner list, which callers read directly. requestData runs asynchronously. Its callback
 * marks the model changed and notifies observers with an ApiResult whose code tells success
 * (10001) from failure (10002). Results are appended to the existing lists, so a reload without
 * clear() first would repeat every row and banner.
 */
package com.nornedex.comics.discover.recommend.model;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiRecommendListResponse;
import com.nornedex.comics.pojo.RecommendBanner;
import com.nornedex.comics.pojo.RecommendData;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendModel extends Observable {

    /**
     * Handed out by reference through getItems. This class clears and refills it in place.
     */
    public List<RecommendItem> items = new ArrayList<>();
    public List<RecommendBanner> banners = new ArrayList<>();

    public void clear() {
        banners.clear();
        items.clear();
    }

    public void requestData() {

        RetrofitClient.getInstance()
                .create(ApiService2.class)
                .fetchRecommendList(ComicsUrls.getTuijianUrl())
                .enqueue(new Callback<ApiRecommendListResponse>() {
                    @Override
                    public void onResponse(
                            Call<ApiRecommendListResponse> call,
                            Response<ApiRecommendListResponse> response) {
                        ApiRecommendListResponse result = response.body();
                        // A null body or an HTTP error status goes to the same failure
                        // notification as a transport failure.
                        if (response.isSuccessful() && result != null) {
                            switch (result.code) {
                                case 200:
                                    // Items are built and banners added before observers run, so
                                    // whoever handles 10001 finds both lists filled.
                                    buildItems(result.data.tuijian);
                                    banners.addAll(result.data.banner);
                                    // Observable delivers notifyObservers only after setChanged,
                                    // so each notification here is preceded by it.
                                    setChanged();
                                    // recommend list loaded
                                    notifyObservers(new ApiResult(10001));
                                    break;
                                // Any application code other than 200 counts as a failure.
                                default:
                                    notifyError();
                                    break;
                            }
                        } else {
                            notifyError();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRecommendListResponse> call, Throwable t) {
                        notifyError();

                    }
                });
    }

    private void notifyError() {
        setChanged();
        // recommend list failed
        notifyObservers(new ApiResult(10002));
    }

    /**
     * Appends, for each section, one header row (viewType -2) followed by one row per comic, each
     * carrying its 1-based position and the section's title and mode. The mode picks the cell
     * type: "1-3" gives -1 to the first comic and -3 to the rest, "0-4" gives -4, and "0-6" gives
     * -3; any other mode leaves viewType at 0. Example: a "1-3" section with three comics yields
     * viewTypes -2, -1, -3, -3 with positions -1, 1, 2, 3.
     */
    public void buildItems(List<RecommendData> datas) {

        // The section list and each section's comic list must be non-null, or the loops throw.
        for (int i = 0; i < datas.size(); i += 1) {
            RecommendData recommendData = datas.get(i);
            RecommendItem header = new RecommendItem();
            header.title = recommendData.title;
            header.hasMore = recommendData.hasMore;
            header.viewType = -2;
            header.mode = recommendData.mode;
            header.icon = recommendData.icon;
            items.add(header);

            for (int j = 0; j < recommendData.list.size(); j += 1) {
                RecommendItem comic = new RecommendItem();
                comic.comic = recommendData.list.get(j);
                comic.position = j + 1;
                comic.title = recommendData.title;
                comic.mode = recommendData.mode;
                if ("1-3".equals(recommendData.mode)) {
                    if (j == 0) {
                        comic.viewType = -1;
                    } else {
                        comic.viewType = -3;
                    }
                }
                if ("0-4".equals(recommendData.mode)) {
                    comic.viewType = -4;
                }
                if ("0-6".equals(recommendData.mode)) {
                    comic.viewType = -3;
                }
                items.add(comic);
            }
        }
    }

    public List<RecommendItem> getItems() {
        return items;
    }

    public List<RecommendBanner> getBanners() {
        return banners;
    }
}
