/*
 * Builds one shared Retrofit on first use, with a Gson converter. Its base URL comes from the
 * server_url string resource, read through UpdateConfig.sContext.
 */
package com.jalmelio.sdk.update.http;

import com.jalmelio.sdk.update.R;
import com.jalmelio.sdk.update.UpdateConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 升级服务器的Retrofit,地址取自设置server_url
 */
public class HttpRequest {

    private static HttpRequest sInstance;
    private Retrofit mRetrofit;

    /**
     * MXUpdateClient.init must have set UpdateConfig.sContext before the first getInstanse call,
     * because the constructor reads the resource through it.
     */
    private HttpRequest() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(UpdateConfig.sContext.getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Synchronized so that two threads calling for the first time still build only one instance.
     */
    public static synchronized HttpRequest getInstanse() {
        if (sInstance == null) {
            sInstance = new HttpRequest();
        }
        return sInstance;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
