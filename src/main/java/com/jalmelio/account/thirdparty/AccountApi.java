package com.jalmelio.account.thirdparty;

import com.jalmelio.account.net.ApiResponse;
import com.jalmelio.account.model.TokenInfo;

import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * token服务
 */
public interface AccountApi {

    /**
     * 第三方登录
     */
    @POST("/api/token/oauth")
    Observable<ApiResponse<TokenInfo>> oauthToken(
            @Query("type") String type,
            @Query("access_token") String accessToken);

    /**
     * 绑定第三方账号
     */
    @POST("/api/account/oauth")
    Observable<ApiResponse<Boolean>> bindOauth(
            @Query("type") String type,
            @Query("access_token") String accessToken,
            @Query("token") String token);
}
