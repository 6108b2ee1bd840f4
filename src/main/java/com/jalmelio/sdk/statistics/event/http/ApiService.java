/*
 * Declares a Retrofit POST whose address comes entirely from requestUrl, and whose raw byte[] body
 * and byte[] result need byte converters.
 */
package com.jalmelio.sdk.statistics.event.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Retrofit leaves out any query parameter passed as null.
     */
    @POST
    Call<byte[]> report(@Url String requestUrl,
                        @Query("app") String app,
                        @Query("key") String key,
                        @Query("flag") String flag,
                        @Query("act") String act,
                        @Query("type") String type,
                        @Query("version") String version,
                        @Query("child") String child,
                        @Body byte[] body);
}
