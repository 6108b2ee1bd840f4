/*
 * Fetches a comic's chapter list through Retrofit and reports the result to one LoadCallback. No
 * network is reported at once as error 1. Failed calls, unsuccessful or empty responses, and an
 * empty chapter list are all reported as error 2. Any other non-200 server code is passed through
 * unchanged. A loading flag drops new requests while one is in flight.
 */
package com.nornedex.comics.browser.catagolue;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiBrowseCategolueResponse;
import com.nornedex.comics.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatagolueLoader {
	/**
	 * The URL is read once, when the loader is created.
	 */
	private String apiKey = ComicsUrls.getChapterListUrl();
	private LoadCallback callback;
	private boolean loading = false;

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	/**
	 * The network check comes before the in-flight guard and calls callback without a null check,
	 * so setCallback must come first.
	 */
	public void loadChapters(String id) {
		if (NetworkUtils.isNoNetwork(ComicsApplication.getInstance())) {
			callback.onError(1);
			return;
		}
		// A second call during a request returns without any callback, so only the first request
		// reports.
		if (loading) {
			return;
		} else {
			loading = true;
		}
		RetrofitClient.getInstance().create(ApiService2.class).fetchComicChapters(apiKey, id)
				.enqueue(new Callback<ApiBrowseCategolueResponse>() {
					@Override
					public void onResponse(Call<ApiBrowseCategolueResponse> call, Response<ApiBrowseCategolueResponse> response) {
						loading = false;
						if (callback != null) {
							ApiBrowseCategolueResponse result = response.body();
							// An unsuccessful response or an empty body is reported as error 2,
							// like a failed request.
							if (response.isSuccessful() && result != null) {
								switch (result.code) {
									case 200:
										// A null chapter list still reaches onLoaded; only a
										// present but empty list counts as error 2.
										if (result.data.chapters != null && result.data.chapters.isEmpty()) {
											callback.onError(2);
										} else {
											callback.onLoaded(result.data);
										}
										break;
									default:
										callback.onError(result.code);
										break;
								}
							} else {
								callback.onError(2);
							}
						}
					}

					@Override
					public void onFailure(Call<ApiBrowseCategolueResponse> call, Throwable t) {
						loading = false;
						if (callback != null) {
							callback.onError(2);
						}
					}
				});
	}

	public interface LoadCallback {
		void onLoaded(ApiBrowseCategolueResponse.Data data);
		void onError(int code);
	}

}
