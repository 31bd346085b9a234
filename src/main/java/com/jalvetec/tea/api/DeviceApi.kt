/*
 * Declares the Retrofit endpoints for the user's tea machines, their brewing logs and their saved
 * brewing favorites. Each call returns an RxJava Observable, so nothing runs until someone
 * subscribes. POST calls send a RequestBody that the caller builds. GET calls take no arguments.
 */
package com.jalvetec.tea.api

import com.jalvetec.lib.network.base.BaseApi
import com.jalvetec.lib.network.base.BaseResponse
import com.jalvetec.lib.network.base.Response
import com.jalvetec.tea.entity.device.Favorites
import com.jalvetec.tea.entity.device.TeaHistory
import com.jalvetec.tea.entity.device.UserMachine
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Calls that only report success or failure return BaseResponse. Calls that carry data return
 * Response wrapped around the payload: a list for machines, favorites and recommended parameters,
 * and a single TeaHistory for the log list. userMachineList hits the same path as the one in
 * HomeApi.
 */
interface DeviceApi: BaseApi {

    /**
     * 添加设备
     */
    @POST("api/machine/addMachine")
    fun addMachine(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 获取推荐冲泡参数列表
     */
    @GET("api/machine/recommendParams")
    fun recommendParams(): Observable<Response<List<Favorites>>>

    /**
     * 用户设备列表
     */
    @GET("api/machine/userMachineList")
    fun userMachineList(): Observable<Response<List<UserMachine>>>

    /**
     * 添加泡茶记录
     */
    @POST("api/machine/makingTea")
    fun makingTeaAdd(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 修改设备
     */
    @POST("api/machine/edit")
    fun machineEdit(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 泡茶记录
     */
    @GET("api/machine/makingTeaLogList")
    fun makingTeaLogList(): Observable<Response<TeaHistory>>

    /**
     * 收藏泡茶记录
     */
    @POST("api/machine/makingTeaLogFavorites")
    fun makingTeaLogFavorites(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 我的冲泡收藏列表
     */
    @GET("api/machine/favoritesList")
    fun favoritesList(): Observable<Response<List<Favorites>>>

    /**
     * 编辑冲泡收藏
     */
    @POST("api/machine/editFavorites")
    fun editFavorites(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 取消泡茶记录收藏
     */
    @POST("api/machine/favoritesCancel")
    fun teaLogFavoritesCancel(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 删除设备
     */
    @POST("api/machine/delMachine")
    fun deleteMachine(@Body params: RequestBody): Observable<BaseResponse>
}
