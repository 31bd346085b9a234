/*
 * Builds a working service implementation of BaseApi or a subinterface from the shared
 * HttpClient.retrofit.
 */
package com.jalvetec.lib.network

import com.jalvetec.lib.network.base.BaseApi

/**
 * 请求工厂
 */
object ApiFactory {
    fun <T : BaseApi> create(clazz: Class<T>): T =
        HttpClient.retrofit.create(clazz)
}
