/*
 * Shows a system-error toast whenever a reply has HTTP status 500, then returns the response
 * unchanged.
 */
package com.jalvetec.lib.network.interceptor

import com.jalvetec.lib.R
import com.jalvetec.lib.extension.toast

import okhttp3.Interceptor
import okhttp3.Response

class CodeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful && response.code == 500) toast(R.string.system_error)
        return response
    }
}
