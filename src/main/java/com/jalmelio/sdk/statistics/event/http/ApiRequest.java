/*
 * getInstance builds the client on first use through the holder class, which the JVM initialises
 * once and thread-safely; create then returns Retrofit service proxies that all share that one
 * client.
 */
package com.jalmelio.sdk.statistics.event.http;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.http.converter.ByteConverterFactory;
import com.jalmelio.sdk.statistics.event.http.interceptor.CompressInterceptor;
import com.jalmelio.sdk.statistics.event.http.interceptor.EncryptInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit for event reports: the byte[] body is compressed, then encrypted.
 */
public class ApiRequest {
    private Retrofit retrofit;

    private static class SingletonHolder {
        private static ApiRequest instance = new ApiRequest();
    }

    public static ApiRequest getInstance() {
        return SingletonHolder.instance;
    }

    private ApiRequest() {
        // Interceptors run in the order added: compress first, encrypt the compressed body.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CompressInterceptor())
                .addInterceptor(new EncryptInterceptor())
                .build();
        // The event URL is read only here, so it must be set before the first getInstance and
        // later changes go unseen; Retrofit rejects a base URL that doesn't end in '/'.
        retrofit = new Retrofit.Builder().client(client)
                .baseUrl(StatisticsConfig.getEventUrl())
                .addConverterFactory(ByteConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> cls) {
        return retrofit.create(cls);
    }
}
