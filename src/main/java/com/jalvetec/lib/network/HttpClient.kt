/*
 * Builds one shared Retrofit instance whose OkHttp client runs the header, code and error
 * interceptors, followed by a last interceptor that checks the JSON body of each HTTP 200 reply.
 * When that body's code field is not 200, the last interceptor closes the response and throws
 * NetWorkError with the code, msg and raw text, so callers see the failure as an error. Replies
 * are converted with Gson and returned through RxJava3 call adapters.
 */
package com.jalvetec.lib.network

import android.os.Handler
import android.os.Looper
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.bus.TokenInvalidEvent
import com.jalvetec.lib.config.BASE_URL
import com.jalvetec.lib.network.interceptor.CodeInterceptor
import com.jalvetec.lib.network.interceptor.HeaderInterceptor
import com.raltazo.common.network.interceptor.ErrorInterceptor
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求客户端
 */
object HttpClient {
    /**
     * 服务器返回的登录失效码
     */
    const val TOKEN_INVALID = 401

    /**
     * The base URL is taken from the tea.server.url system property when it is set, and from
     * BASE_URL otherwise.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("tea.server.url") ?: BASE_URL)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(CodeInterceptor())
                .addInterceptor(ErrorInterceptor())
                .addInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    if (response.code == 200) {
                        // peekBody reads a copy, so the body can still be read afterwards by the
                        // Gson converter.
                        val json = response.peekBody(Long.MAX_VALUE).string()
                        // A body that is not a JSON object is passed through unchanged.
                        val data = try { JSONObject(json) } catch (e: JSONException) { return@addInterceptor response }
                        // optInt gives 0 when code is missing, so a body such as {"msg":"x"} also
                        // counts as a failure and throws.
                        val code = data.optInt("code")
                        if (code != 200) {
                            response.close()
                            if (code == TOKEN_INVALID) {
                                // The event is posted through the main looper, so it is delivered
                                // on the main thread rather than on the OkHttp thread.
                                Handler(Looper.getMainLooper()).post { RxBus.post(TokenInvalidEvent()) }
                            }
                            throw NetWorkError(code, data.optString("msg"), json)
                        }
                    }
                    response
                }
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
}
