/*
 * One POST call that takes a full URL per call, app and key query parameters, and a string body.
 */
package com.jalmelio.sdk.statistics.model.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @POST
    Call<String> report(@Url String url, @Query("app") String app, @Query("key") String key, @Body String data);

}
