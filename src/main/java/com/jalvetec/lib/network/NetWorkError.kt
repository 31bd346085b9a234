package com.jalvetec.lib.network

import java.io.IOException

/**
 * 网络接口异常
 */
class NetWorkError(
    val code: Int,
    val msg: String?,
    val json: String
) : IOException()
