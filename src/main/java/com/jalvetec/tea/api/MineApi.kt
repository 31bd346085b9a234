/*
 * Declares Retrofit endpoints for the "mine" section: the user profile, shipping addresses and the
 * area list, feedback, system messages, machine version info, service phone numbers, favorite
 * articles, and account cancel and logout. Each call returns an RxJava Observable that runs only
 * when subscribed. Profile editing is the only call that sends a RequestBody. Deleting and editing
 * addresses, feedback and marking a message read are POSTs that send their fields as query
 * parameters.
 */
package com.jalvetec.tea.api

import com.jalvetec.lib.network.base.BaseApi
import com.jalvetec.lib.network.base.BaseResponse
import com.jalvetec.lib.network.base.Response
import com.jalvetec.tea.entity.mine.AddressInfo
import com.jalvetec.tea.entity.mine.AreaAddress
import com.jalvetec.tea.entity.mine.ArticleList
import com.jalvetec.tea.entity.mine.MessageInfo
import com.jalvetec.tea.entity.mine.NewVersionInfo
import com.jalvetec.tea.entity.mine.ServiceInfo
import com.jalvetec.tea.entity.mine.UserInfoResponse
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface MineApi: BaseApi {

    /**
     * 获取用户相关信息
     */
    @GET("api/user/info")
    fun getUserInfo(): Observable<Response<UserInfoResponse>>

    /**
     * 用户信息设置
     */
    @POST("api/user/edit")
    fun editUserInfo(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 获取用户收货地址
     */
    @GET("api/address/list")
    fun getAddressList(): Observable<Response<List<AddressInfo>>>

    /**
     * 删除收货地址
     */
    @POST("api/address/del")
    fun deleteAddressInfo(@QueryMap map: Map<String, Any>): Observable<BaseResponse>

    /**
     * 修改收货地址
     */
    @POST("api/address/edit")
    fun editAddressInfo(@QueryMap map: Map<String, Any>): Observable<BaseResponse>

    /**
     * 获取地区列表
     */
    @GET("api/address/areaArr")
    fun getAreaAddress(): Observable<Response<List<AreaAddress>>>

    /**
     * 意见反馈提交
     */
    @POST("api/feedBack/edit")
    fun editFeedBack(@QueryMap map: Map<String, String>): Observable<BaseResponse>

    /**
     * 获取系统消息列表
     */
    @GET("api/message/list")
    fun getMessageList(): Observable<Response<List<MessageInfo>>>

    /**
     * 获取设备版本信息
     */
    @GET("api/machine/getNewVersionInfo")
    fun getNewVersionInfo(): Observable<Response<NewVersionInfo>>

    /**
     * 获取服务电话列表
     */
    @GET("api/serviceTelephone/list")
    fun serviceList(): Observable<Response<List<ServiceInfo>>>

    /**
     * 获取收藏文章列表
     */
    @GET("api/article/articleFavoritesList")
    fun articleFavoritesList(@QueryMap map: Map<String, Any>): Observable<Response<List<ArticleList>>>

    /**
     * 系统消息标记已读
     */
    @POST("api/message/browse")
    fun messageBrowse(@QueryMap map: Map<String, Any>): Observable<BaseResponse>

    /**
     * 注销账号
     */
    @POST("api/user/cancel")
    fun cancel(): Observable<Response<Any>>

    /**
     * 登出登录账户
     */
    @POST("api/user/logout")
    fun logout(): Observable<BaseResponse>
}
