/*
 * Rebuilds each outgoing request with a "token" header from AccountManager added, then sends the
 * copy on.
 */
package com.jalvetec.lib.network.interceptor

import com.jalvetec.lib.utils.manager.AccountManager

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 添加header token
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("token", AccountManager.getToken())
        return chain.proceed(builder.build())
    }
}
