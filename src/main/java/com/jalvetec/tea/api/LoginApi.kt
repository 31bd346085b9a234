/*
 * Declares the Retrofit account endpoints: password login, registration, password recovery and the
 * two password resets, phone binding and app WeChat login. Every call is a POST whose RequestBody
 * the caller builds. Each one returns an RxJava Observable that runs only when subscribed.
 */
package com.jalvetec.tea.api

import com.jalvetec.lib.network.base.BaseApi
import com.jalvetec.lib.network.base.BaseResponse
import com.jalvetec.lib.network.base.Response
import com.jalvetec.tea.entity.login.AppLoginResponse
import com.jalvetec.tea.entity.login.ForgetResponse
import com.jalvetec.tea.entity.login.LoginResponse
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Registration and both password resets return only a BaseResponse. Login returns a LoginResponse
 * and recovery returns a ForgetResponse. Phone binding and WeChat login both return an
 * AppLoginResponse.
 */
interface LoginApi: BaseApi {

    /**
     * 登录认证接口
     */
    @POST("api/user/login")
    fun requestLogin(@Body params: RequestBody): Observable<Response<LoginResponse>>

    /**
     * 注册接口
     */
    @POST("api/user/register")
    fun requestRegister(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 忘记密码接口
     */
    @POST("api/user/backPWD")
    fun requestForget(@Body params: RequestBody): Observable<Response<ForgetResponse>>

    /**
     * 验证码重置密码
     */
    @POST("api/user/updatePWDByCode")
    fun requestChange(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 旧密码重置密码
     */
    @POST("api/user/updatePWDByOld")
    fun requestReset(@Body params: RequestBody): Observable<BaseResponse>

    /**
     * 绑定手机号
     */
    @POST("api/user/bindingMobile")
    fun bindingMobile(@Body params: RequestBody): Observable<Response<AppLoginResponse>>

    /**
     * app端微信登录
     */
    @POST("api/wechat/appLogin")
    fun wxAppLogin(@Body params: RequestBody): Observable<Response<AppLoginResponse>>
}
