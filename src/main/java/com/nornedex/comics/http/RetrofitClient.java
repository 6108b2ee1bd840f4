/*
 * Holds one Retrofit instance, built on the first getInstance call through a holder class. Its
 * OkHttp client runs every request through SignInterceptor, and a Gson converter maps the JSON
 * replies. create returns service proxies such as ApiService2 from it.
 */
package com.nornedex.comics.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.nornedex.comics.ComicsUrls;

public class RetrofitClient {
    private Retrofit retrofit;
    private static final Map<String, Call> callCache = new HashMap<>();
    /**
     * Read once when the class loads; the Retrofit instance takes its base URL from ComicsUrls
     * directly, so reassigning this field does not change it.
     */
    public static String baseUrl = ComicsUrls.getToolsBaseUrl();

    /**
     * The JVM initializes this nested class only on first access, and only once, so concurrent
     * first calls all receive the same instance without locking.
     */
    private static class SingletonHolder{
        private static RetrofitClient instance = new RetrofitClient();
    }

    public static RetrofitClient getInstance(){
        return SingletonHolder.instance;
    }

    private OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .build();
    }

    private RetrofitClient() {
        retrofit = new Retrofit.Builder().client(createClient())
                .baseUrl(ComicsUrls.getToolsBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

    public <T> T create(Class<T> cls) {
        return retrofit.create(cls);
    }

}
