/*
 * Declares the Retrofit call for the update check. It is a GET to json.php with do=Update,
 * carrying the device parameters, the channel and an auto_update flag, and its response is parsed
 * into UpdatePoJo.
 */
package com.jalmelio.sdk.update.http;

import com.jalmelio.sdk.update.pojo.UpdatePoJo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("json.php?do=Update")
    Call<UpdatePoJo> getUpdateData(@QueryMap Map<String, String> params,
            @Query("channel") String channel,
            @Query("auto_update") boolean auto_update);
}
