/*
 * Declares Retrofit endpoints whose paths resolve against the client's base URL, each returning an
 * RxJava Observable of the parsed reply. Data calls wrap their payload in Response<T>. The two
 * upload methods share one path and differ only in reading one Upload or a list. Delete and like
 * calls read only the BaseResponse envelope.
 */
package com.jalvetec.lib.network.base

import com.jalvetec.lib.entity.Config
import com.jalvetec.lib.entity.DynamicList
import com.jalvetec.lib.entity.MessageData
import com.jalvetec.lib.entity.Upload
import com.jalvetec.lib.entity.UploadInfo

import io.reactivex.rxjava3.core.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

/**
 * Stops Kotlin emitting wildcard types for the List and Map parameters, which Retrofit cannot
 * resolve.
 */
@JvmSuppressWildcards
interface BaseApi {

    /**
     * 获取上传的信息
     * ＠param name
     */
    @FormUrlEncoded
    @POST("api/common/getUploadInfo")
    fun getUploadInfo(@Field(value = "name") name: String):
            Observable<Response<UploadInfo>>

    //上传图片
    @Multipart
    @POST("api/common/upload")
    fun uploadPicture(@Part files: List<MultipartBody.Part>): Observable<Response<Upload>>

    //上传图片
    @Multipart
    @POST("api/common/upload")
    fun uploadPictureList(@Part files: List<MultipartBody.Part>): Observable<Response<List<Upload>>>

    /*获取发送短信*/
    @POST("api/user/sendSms")
    fun sendSms(@QueryMap params: Map<String, Any>): Observable<Response<MessageData>>

    //获取通用设置
    @GET("api/common/getConfig")
    fun getConfig(@QueryMap params: Map<String, Any>): Observable<Response<Config>>


    @GET("api/dynamic/list")
    fun getDynamicList(@QueryMap params: Map<String, Any>): Observable<Response<DynamicList>>

    /**
     * The caller builds the RequestBody and so chooses its content type.
     */
    @POST("api/dynamic/del")
    fun dynamicDelete(@Body body: RequestBody): Observable<BaseResponse>


    @POST("api/dynamic/like")
    fun dynamicLike(@Body body: RequestBody): Observable<BaseResponse>

    @POST("api/dynamic/cancelLike")
    fun dynamicCancelLike(@Body body: RequestBody): Observable<BaseResponse>
}
