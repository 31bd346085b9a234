/*
 * Declares Retrofit endpoints for the community feed: comment lists, publishing posts and
 * comments, and poster details. Every parameterised call passes its values through @QueryMap. Even
 * the two POST calls send their fields in the query string, not in a body.
 */
package com.jalvetec.tea.api

import com.jalvetec.lib.network.base.BaseApi
import com.jalvetec.lib.network.base.BaseResponse
import com.jalvetec.lib.network.base.Response
import com.jalvetec.tea.entity.find.CommentData
import com.jalvetec.tea.entity.find.PictureData
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Without this, Kotlin emits Map<String, Any> as a wildcard type. Retrofit refuses wildcard
 * parameter types.
 */
@JvmSuppressWildcards
interface FindApi: BaseApi {

    /**
     * 评论列表
     */
    @GET("api/dynamic/listComments")
    fun getCommentList(@QueryMap map: Map<String, Any>): Observable<Response<CommentData>>

    /**
     * 发布动态
     */
    @POST("api/dynamic/pub")
    fun dynamicPublish(@QueryMap map: Map<String, Any>): Observable<BaseResponse>

    /**
     * 发送评论
     */
    @POST("api/dynamic/comments")
    fun commentsPublish(@QueryMap map: Map<String, Any>): Observable<BaseResponse>

    /**
     * 获取海报相关信息
     */
    @GET("api/user/getPoster")
    fun getPoster(): Observable<Response<PictureData>>
}
