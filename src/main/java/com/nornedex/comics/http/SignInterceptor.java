/*
 * Adds package, timestamp, device-info and, for signed-in users, token query parameters to every
 * outgoing request. It then signs the full parameter set and appends the result as sign. The
 * parameters are collected into a map and passed to SignUtils, which builds a sorted query string
 * and hashes it. The request keeps its method and body; only its URL changes.
 */
package com.nornedex.comics.http;

import android.text.TextUtils;

import com.nornedex.comics.utils.SignUtils;
import com.nornedex.comics.utils.system.MobileInformation;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.TokenStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        HttpUrl url = original.url().newBuilder()
                .setQueryParameter("package", "com.nornedex.comics")
                .setQueryParameter("timestamp", (System.currentTimeMillis() / 1000) + "")
                .setQueryParameter("mobileInfo", MobileInformation.getInstance().toString())
                .build();
        if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
            url = url.newBuilder().setQueryParameter("token", TokenStore.getToken()).build();
        }
        Map<String, String> map = new HashMap<>();
        // queryParameter returns the first value for a name, so a repeated name contributes only
        // one value to the signature; empty names are skipped.
        for (String name : url.queryParameterNames()) {
            if (!TextUtils.isEmpty(name)) {
                map.put(name, url.queryParameter(name));
            }
        }
        String query = SignUtils.hmacSha1Base64(SignUtils.buildSortedQuery(map));
        // sign is added after the map is built, so it is never part of its own input;
        // setQueryParameter replaces any sign already present.
        url = url.newBuilder().setQueryParameter("sign", query).build();
        Request request = original.newBuilder()
                .method(original.method(), original.body())
                .url(url)
                .build();
        return chain.proceed(request);
    }
}
