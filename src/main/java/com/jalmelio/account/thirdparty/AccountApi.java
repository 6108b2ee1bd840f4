package com.jalmelio.account.thirdparty;

import com.jalmelio.account.net.ApiResponse;
import com.jalmelio.account.model.ProductList;
import com.jalmelio.account.model.TokenInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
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

    /**
     * 手机号密码登录
     */
    @FormUrlEncoded
    @POST("/api/token/login")
    Observable<ApiResponse<TokenInfo>> login(
            @Query("account") String account,
            @Field("password") String password);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/api/account/register")
    Observable<ApiResponse<Boolean>> register(
            @Query("account") String account,
            @Field("password") String password,
            @Query("verify_code") String verifyCode);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("/api/account/password")
    Observable<ApiResponse<Boolean>> resetPassword(
            @Query("account") String account,
            @Field("password") String password,
            @Query("verify_code") String verifyCode);

    /**
     * 发送验证码
     */
    @POST("/api/account/verify_code")
    Observable<ApiResponse<Boolean>> sendVerifyCode(
            @Query("phone") String phone,
            @Query("scene") String scene);

    /**
     * 支持的产品
     */
    @GET("/api/products")
    Observable<ApiResponse<ProductList>> supportProducts();
}
