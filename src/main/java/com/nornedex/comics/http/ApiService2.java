/*
 * Declares the Retrofit endpoints the app calls. Every method takes its target through @Url, which
 * Retrofit resolves against the base URL set in RetrofitClient; an absolute URL replaces that base
 * entirely. The @Query arguments become query parameters, which SignInterceptor later extends and
 * signs. Each method returns an unexecuted Call whose JSON body Gson maps into the named response
 * class.
 */
package com.nornedex.comics.http;

import com.nornedex.comics.http.response.ApiBallotResponse;
import com.nornedex.comics.http.response.ApiBrowseCategolueResponse;
import com.nornedex.comics.http.response.ApiCategoryTabResponse;
import com.nornedex.comics.http.response.ApiCommentResponse;
import com.nornedex.comics.http.response.ApiDataResponse;
import com.nornedex.comics.http.response.ApiHotWordsResponse;
import com.nornedex.comics.http.response.ApiRecommendListResponse;
import com.nornedex.comics.http.response.ApiRecommendWholeResponse;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.http.response.ApiSearchSuggestionResponse;
import com.nornedex.comics.http.response.ApiTokenAuthenticResponse;
import com.nornedex.comics.http.response.ApiUserDataResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService2 {

    @GET
    Call<ApiDataResponse> fetchDataByUrl(@Url String url);

    /**
     * id is an int here but a String in most other endpoints; either way it is sent as text in the
     * query string.
     */
    @GET
    Call<ApiDataResponse> fetchDataById(@Url String url, @Query("id") int id);

    @GET
    Call<ApiDataResponse> fetchFilteredList(@Url String url, @Query("id") int id, @Query("sort") String sort, @Query("end_status") String end_status, @Query("is_free") String is_free);

    @GET
    Call<ApiDataResponse> fetchDataSince(@Url String url, @Query("lasttime") long lasttime);

    @GET
    Call<ApiDataResponse> searchComics(@Url String url, @Query("keyword") String keyword);

    //上报阅读过程
    @GET
    Call<ApiResultResponse> reportReadProgress(@Url String url, @Query("id") String id, @Query("time")long time, @Query("chapter_url") String chapter_url, @Query("title") String title);

    //获取评论列表
    @GET
    Call<ApiCommentResponse> fetchComments(@Url String url, @Query("id") String id, @Query("sort") String sort);

    /**
     * The escaped quote in the part name makes the header Retrofit writes read name="image";
     * filename="image.jpg", giving the server a file name for the uploaded body.
     */
    @Multipart
    @POST
    Call<ApiResultResponse> uploadImage(@Url String url, @Part("image\"; filename=\"image.jpg") RequestBody body);

    //搜索热词
    @GET
    Call<ApiHotWordsResponse> fetchHotWords(@Url String url);

    //设置性别
    @GET
    Call<ApiResultResponse> setGender(@Url String url, @Query("gender") int gender);

    @GET
    Call<ApiResultResponse> addSubscription(@Url String url, @Query("id") String id);

    /**
     * This POST sends id and comment in the query string rather than a body, so the comment text
     * is URL-encoded and included in the sign that SignInterceptor computes.
     */
    @POST
    Call<ApiResultResponse> postComment(@Url String url, @Query("id") String id, @Query("comment") String comment);

    @GET
    Call<ApiDataResponse> fetchHistoryPage(@Url String url);


    @GET
    Call<ApiResultResponse> updateNickname(@Url String url, @Query("nickname") String nickname);

    @POST
    Call<ApiResultResponse> addVote(@Url String url, @Query("id") String id, @Query("position") String position);

    /**
     * 获取用户信息
     */
    @GET
    Call<ApiUserDataResponse> fetchUserData(@Url String url);


    /**
     * The comic is passed as cid here, unlike addSubscription, which uses id.
     */
    @GET
    Call<ApiResultResponse> fetchSubscribeState(@Url String url, @Query("cid") String cid);

    //获取投票列表
    @GET
    Call<ApiBallotResponse> fetchBallots(@Url String url);

    /**
     * cids is a single string; combining several ids into it is up to the caller.
     */
    @POST
    Call<ApiResultResponse> deleteHistory(@Url String url, @Query("cids") String cids);

    //token验证
    @GET
    Call<ApiTokenAuthenticResponse> authenticateToken(@Url String url);

    /**
     * Like deleteHistory, several ids travel as one cids string built by the caller.
     */
    @POST
    Call<ApiResultResponse> removeSubscriptions(@Url String url, @Query("cids") String cids);

    //推荐
    @GET
    Call<ApiRecommendListResponse> fetchRecommendList(@Url String url);

    @GET
    Call<ApiResultResponse> moveSubscriptionToTop(@Url String url, @Query("id") String id);

    //推荐完整数据
    @GET
    Call<ApiRecommendWholeResponse> fetchFullRecommendation(@Url String url);

    @POST
    Call<ApiResultResponse> postCommentLike(@Url String url, @Query("cid") String cid);

    @GET
    Call<ApiCategoryTabResponse> fetchCategoryTabs(@Url String url);

    @POST
    Call<ApiResultResponse> deleteComment(@Url String url, @Query("id") String id);

    //章节列表
    @GET
    Call<ApiBrowseCategolueResponse> fetchComicChapters(@Url String url, @Query("id") String id);

    //搜索联想
    @GET
    Call<ApiSearchSuggestionResponse> fetchSearchSuggestions(@Url String url, @Query("keyword") String key);
}
