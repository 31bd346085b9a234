/*
 * Declares Retrofit endpoints for the home area: app version checks, the launch ad, the home page
 * and rankings, articles and favorites, the novice tutorial, tasks and sign-in, item exchange with
 * logistics and address changes, and tea-garden address selection. Every call returns an RxJava
 * Observable and runs only when subscribed. GET calls take their filters as @QueryMap entries,
 * while POST calls take a RequestBody built by the caller. taskSign is a POST with no parameters.
 * userMachineList uses the same path as the one in DeviceApi.
 */
package com.jalvetec.tea.api

import com.jalvetec.lib.network.base.BaseApi
import com.jalvetec.lib.network.base.BaseResponse
import com.jalvetec.lib.network.base.Response
import com.jalvetec.tea.entity.device.UserMachine
import com.jalvetec.tea.entity.home.Encyclopedia
import com.jalvetec.tea.entity.home.EncyclopediaDt
import com.jalvetec.tea.entity.home.ExchangeRecord
import com.jalvetec.tea.entity.home.GetVersion
import com.jalvetec.tea.entity.home.HomeInfo
import com.jalvetec.tea.entity.home.HomeRank
import com.jalvetec.tea.entity.home.HotArticle
import com.jalvetec.tea.entity.home.HotArticleDetail
import com.jalvetec.tea.entity.home.LogisticsEntity
import com.jalvetec.tea.entity.home.NoviceTutorial
import com.jalvetec.tea.entity.home.OpenAd
import com.jalvetec.tea.entity.home.TaskExchange
import com.jalvetec.tea.entity.home.TaskList
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface HomeApi : BaseApi {

    /**
     * 获取升级信息
     */
    @GET("api/common/getVersion")
    fun getVersion(@QueryMap map: Map<String, Any>): Observable<Response<GetVersion>>

    /**
     * 获取开屏广告
     */
    @GET("api/home/getOpenAd")
    fun getOpenAd(): Observable<Response<OpenAd>>

    /**
     * 用户设备列表
     */
    @GET("api/machine/userMachineList")
    fun userMachineList(): Observable<Response<List<UserMachine>>>

    /**
     * 获取首页信息
     */
    @GET("api/home/index")
    fun getHomeInfo(): Observable<Response<HomeInfo>>

    /**
     * 热点列表
     */
    @GET("api/article/hotArticleList")
    fun getHotArticleList(@QueryMap map: Map<String, Any>): Observable<Response<List<HotArticle>>>

    /**
     * 热点详情
     */
    @GET("api/article/getHotArticleDetails")
    fun getHotArticleDetails(@QueryMap map: Map<String, Any>): Observable<Response<HotArticleDetail>>

    /**
     * 文章收藏
     */
    @POST("api/article/favorites")
    fun articleFavorites(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 文章取消收藏
     */
    @POST("api/article/cancelFavorites")
    fun articleCancelFavorites(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 排行榜
     */
    @GET("api/home/getRankingList")
    fun getHomeRank(@QueryMap map: Map<String, Any>): Observable<Response<List<HomeRank>>>

    /**
     * 系统文章列表
     */
    @GET("api/article/sysArticleList")
    fun getSysArticleList(): Observable<Response<List<Encyclopedia>>>

    /**
     * 系统文章详情
     */
    @GET("api/article/getSysArticleDetails")
    fun getSysArticleInfo(@QueryMap map: Map<String, Any>): Observable<Response<EncyclopediaDt>>

    /**
     * 获取新手引导
     */
    @GET("api/home/getNoviceTutorial")
    fun getNoviceTutorial(@QueryMap map: Map<String, Any>): Observable<Response<NoviceTutorial>>

    /**
     * 获取任务列表
     */
    @GET("api/task/list")
    fun getTaskList(): Observable<Response<TaskList>>

    /**
     * 任务领取
     */
    @POST("api/task/receive")
    fun taskReceive(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 每日签到
     */
    @POST("api/task/sign")
    fun taskSign(): Observable<BaseResponse>

    /**
     * 物品兑换
     */
    @POST("api/task/exchange")
    fun taskExchange(@Body params: RequestBody): Observable<Response<TaskExchange>>

    /**
     * 完成订单
     */
    @POST("api/task/finishOrder")
    fun finishOrder(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 物品物流请求查询
     */
    @POST("api/task/queryLogistics")
    fun queryLogistics(@Body params: RequestBody): Observable<Response<LogisticsEntity>>

    /**
     * 获取兑换记录
     */
    @POST("api/task/exchangeRecord")
    fun exchangeRecord(@Body params: RequestBody): Observable<Response<List<ExchangeRecord>>>

    /**
     * 修改地址
     */
    @POST("api/task/changeAddress")
    fun changeAddress(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 茶园选择地址
     */
    @POST("api/teaPlant/selectAddress")
    fun selectAddress(@Body params: RequestBody): Observable<BaseResponse>
}
