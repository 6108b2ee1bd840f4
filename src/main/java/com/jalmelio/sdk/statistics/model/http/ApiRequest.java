/*
 * Built once, lazily, through the holder class like the event client, but with its own OkHttp
 * client and String bodies.
 */
package com.jalmelio.sdk.statistics.model.http;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.http.converter.StringConverterFactory;
import com.jalmelio.sdk.statistics.model.http.interceptor.EncryptInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit for model reports: the JSON body is encrypted, compressed and its key wrapped by RSA.
 */
public class ApiRequest {
    private Retrofit retrofit;

    private static class SingletonHolder {
        private static ApiRequest instance = new ApiRequest();
    }

    public static ApiRequest getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Runs on the first getInstance; the event URL is read only then, so it must be set
     * beforehand.
     */
    private ApiRequest() {
        // A single interceptor, so the encryption, compression and key wrapping all happen inside
        // EncryptInterceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new EncryptInterceptor())
                .build();
        // Each call names its full address through @Url; Retrofit still needs a base ending in '/'.
        retrofit = new Retrofit.Builder().client(client)
                .baseUrl(StatisticsConfig.getEventUrl())
                .addConverterFactory(StringConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> cls) {
        return retrofit.create(cls);
    }
}
