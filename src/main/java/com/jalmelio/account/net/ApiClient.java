/*
 * Builds one Retrofit instance that parses JSON with Gson and returns RxJava Observables, then
 * creates service interfaces from it.
 */
package com.jalmelio.account.net;

import com.jalmelio.AppConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 账号服务的Retrofit客户端, 地址取自 AppConfig
 */
public class ApiClient {

    private Retrofit retrofit;

    /**
     * The holder class builds the client on the first getInstance call, so AppConfig.init must
     * have set the server URL by then; the URL is read that once only.
     */
    private static class SingletonHolder {
        private static final ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.instance;
    }

    private ApiClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public <T> T create(Class<T> cls) {
        return retrofit.create(cls);
    }
}
