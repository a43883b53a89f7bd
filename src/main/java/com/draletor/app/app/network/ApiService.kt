/*
 * Retrofit interface for the backend, built once in NetworkApi as apiService. Every member is a
 * suspend POST whose response Gson decodes into ApiResponse, except getMyDarft, which uses
 * ApiListResponse. Fixed-path members resolve against the base URL, while @Url members take their
 * address from the caller. Most members send all their parameters as form fields from one map, a
 * few take typed @Field arguments, and getIntegral and getCollectUrlData send no fields at all. A
 * non-2xx status makes the suspend call throw retrofit2.HttpException instead of returning.
 */
package com.draletor.app.app.network

import com.draletor.app.calendar.model.HolidaysEntity
import com.draletor.app.channel.bean.Channel
import com.draletor.app.data.model.bean.AriticleResponse
import com.draletor.app.data.model.bean.CaptchaInfo
import com.draletor.app.data.model.bean.CollectResponse
import com.draletor.app.data.model.bean.CollectUrlResponse
import com.draletor.app.data.model.bean.IntegralResponse
import com.draletor.app.data.model.bean.PagerResponse
import com.draletor.app.data.model.bean.ShareResponse
import com.draletor.app.guangchang.model.ObsResponse
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.app.ui.fragment.edit.beans.CreativeArticleBean
import com.draletor.app.ui.fragment.main.model.AppInfoBean
import com.draletor.app.ui.fragment.main.model.ScoreInfoBean
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.ui.fragment.message.model.FollowerBean
import com.draletor.app.ui.fragment.web.model.ArticelStatBean
import com.draletor.app.ui.fragment.web.model.jsbridge.CommentListInfo
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.network.ApiListResponse
import com.draletor.mvvm.network.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Every call is a signed form POST. Members taking a URL post to that URL (its host is replaced by
 * the server address in NetworkApi); the others use the fixed path.
 */
interface ApiService {

    /**
     * Each map entry becomes one form field. Retrofit rejects a null map, key or value with
     * IllegalArgumentException, so null values must be removed before calling even though the type
     * allows them.
     */
    @FormUrlEncoded @POST("api/column/getChannels")
    suspend fun getChannels(@FieldMap map: Map<String, String?>): ApiResponse<ArrayList<Channel>>

    /**
     * Decodes into a list of FollowFeedEntity, the same type used by most feed, search and
     * interaction lists below.
     */
    @FormUrlEncoded @POST("api/article/getArticleList")
    suspend fun getArticleList(@FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    /**
     * The url argument replaces the base URL for this call, and a relative path is resolved
     * against it. ServerInterceptor then moves the request to the server's scheme, host and port
     * either way.
     */
    @FormUrlEncoded @POST
    suspend fun getAppConfig(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<AppInfoBean>

    @FormUrlEncoded @POST
    suspend fun getOssAccessTokenInfo(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ObsResponse>

    /**
     * Typed as a single FollowFeedEntity rather than a list, like getArticle and getCreativeInfo.
     */
    @FormUrlEncoded @POST
    suspend fun submitOffical(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<FollowFeedEntity>

    @FormUrlEncoded @POST("api/creative/getUserCreative")
    suspend fun getUserCreative(@FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    @FormUrlEncoded @POST("api/offical/getUserOffical")
    suspend fun getUserOffical(@FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    @FormUrlEncoded @POST
    suspend fun search(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    @FormUrlEncoded @POST
    suspend fun getArticle(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<FollowFeedEntity>

    @FormUrlEncoded @POST
    suspend fun logout(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST("api/offical/getRecomdOffical")
    suspend fun getRecomdOffical(@FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    /**
     * Two typed fields sent as title and link. Retrofit URL-encodes their values.
     */
    @FormUrlEncoded @POST("api/share/addAriticle")
    suspend fun addAriticle(@Field("title") title: String, @Field("link") link: String): ApiResponse<Any>

    /**
     * The Int page is sent as its decimal text, for example 2 becomes page=2.
     */
    @FormUrlEncoded @POST("api/share/getShareData")
    suspend fun getShareData(@Field("page") pageNo: Int): ApiResponse<ShareResponse>

    @FormUrlEncoded @POST("api/share/deleteShareData")
    suspend fun deleteShareData(@Field("id") id: Int): ApiResponse<Any>

    /**
     * Shares CreativeArticleBean as its result type with submitTrends.
     */
    @FormUrlEncoded @POST
    suspend fun submitCreativeArticle(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<CreativeArticleBean>

    @FormUrlEncoded @POST
    suspend fun submitTrends(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<CreativeArticleBean>

    @FormUrlEncoded @POST
    suspend fun getCreateFeed(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    @FormUrlEncoded @POST
    suspend fun getRecommendCreative(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    /**
     * Returns user entries (FollowFeedUserInfo) rather than feed entries, like myFollowList.
     */
    @FormUrlEncoded @POST
    suspend fun getCommandUser(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedUserInfo>>

    /**
     * login, loginByOther, getUserInfo and changeUserInfo all decode into the shared UserInfo type
     * from the mvvm module.
     */
    @FormUrlEncoded @POST
    suspend fun login(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<UserInfo>

    @FormUrlEncoded @POST
    suspend fun getSmsCode(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun getCaptcha(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<CaptchaInfo>

    @FormUrlEncoded @POST
    suspend fun loginByOther(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<UserInfo>

    @FormUrlEncoded @POST
    suspend fun bindOther(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun bindPhone(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun unbindOther(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @POST("api/user/getIntegral")
    suspend fun getIntegral(): ApiResponse<IntegralResponse>

    @FormUrlEncoded @POST
    suspend fun getUserInfo(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<UserInfo>

    @FormUrlEncoded @POST
    suspend fun changeUserInfo(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<UserInfo>

    @FormUrlEncoded @POST
    suspend fun feedback(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun getTopicListFixed(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<TopicBean>>

    @FormUrlEncoded @POST
    suspend fun getTopicInfo(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<TopicBean>

    /**
     * collect and uncollect send the same single id field and differ only in path.
     */
    @FormUrlEncoded @POST("api/collect/collect")
    suspend fun collect(@Field("id") id: Int): ApiResponse<Any>

    @FormUrlEncoded @POST("api/collect/uncollect")
    suspend fun uncollect(@Field("id") id: Int): ApiResponse<Any>

    @FormUrlEncoded @POST("api/collect/collectUrl")
    suspend fun collectUrl(@Field("name") name: String, @Field("link") link: String): ApiResponse<CollectUrlResponse>

    /**
     * The only paged result besides getProjectData, wrapped in PagerResponse and selected by the
     * page field.
     */
    @FormUrlEncoded @POST("api/collect/getCollectData")
    suspend fun getCollectData(@Field("page") pageNo: Int): ApiResponse<PagerResponse<CollectResponse>>

    /**
     * A bodyless POST, like getIntegral, returning the whole list unpaged.
     */
    @POST("api/collect/getCollectUrlData")
    suspend fun getCollectUrlData(): ApiResponse<ArrayList<CollectUrlResponse>>

    @FormUrlEncoded @POST
    suspend fun getFollowers(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowerBean>>

    @FormUrlEncoded @POST
    suspend fun myFollowList(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedUserInfo>>

    @FormUrlEncoded @POST
    suspend fun interactList(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    @FormUrlEncoded @POST
    suspend fun getMyCommentList(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    @FormUrlEncoded @POST
    suspend fun deleteComment(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    /**
     * Returns one CommentListInfo object rather than an ArrayList, unlike the other list
     * endpoints.
     */
    @FormUrlEncoded @POST
    suspend fun getCommentList(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<CommentListInfo>

    @FormUrlEncoded @POST
    suspend fun getMyTopicFollow(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<TopicBean>>

    @FormUrlEncoded @POST
    suspend fun scoreEvent(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ScoreInfoBean>

    @FormUrlEncoded @POST
    suspend fun submitComment(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun subEvent(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun getArticleStat(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArticelStatBean>

    @FormUrlEncoded @POST
    suspend fun cancelAccount(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun follow(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun followTopic(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    /**
     * The only member typed ApiListResponse, so callers must handle its result apart from the
     * ApiResponse members.
     */
    @FormUrlEncoded @POST
    suspend fun getMyDarft(@Url url: String, @FieldMap map: Map<String, String?>): ApiListResponse<Any>

    @FormUrlEncoded @POST
    suspend fun changeCreativeStatus(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun deleteOffical(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun getCreativeInfo(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<FollowFeedEntity>

    @FormUrlEncoded @POST
    suspend fun report(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<Any>

    @FormUrlEncoded @POST
    suspend fun getOfficalList(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<FollowFeedEntity>>

    @FormUrlEncoded @POST
    suspend fun getHolidays(@Url url: String, @FieldMap map: Map<String, String?>): ApiResponse<ArrayList<HolidaysEntity>>

    /** For the repository (data.repository.request). */
    @FormUrlEncoded @POST("api/register")
    suspend fun register(@Field("username") username: String, @Field("password") password: String): ApiResponse<UserInfo>

    /**
     * Retrofit sends each value as its String.valueOf form, so cid 294 becomes cid=294 and isNew
     * becomes true or false.
     */
    @FormUrlEncoded @POST("api/project/getProjectData")
    suspend fun getProjectData(
        @Field("page") pageNo: Int, @Field("cid") cid: Long, @Field("isNew") isNew: Boolean
    ): ApiResponse<PagerResponse<AriticleResponse>>
}
