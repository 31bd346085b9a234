/*
 * Adds a typed data payload to the BaseResponse envelope.
 */
package com.jalvetec.lib.network.base

data class Response<T>(val data: T) : BaseResponse()
