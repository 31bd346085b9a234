/*
 * Rewrites HTTP 200 responses whose JSON body carries a top-level code other than 200, replacing
 * the body with a serialized BaseResponse that holds only code and msg. All other responses pass
 * through unchanged.
 */
package com.raltazo.common.network.interceptor

import com.google.gson.Gson
import com.jalvetec.lib.network.base.BaseResponse
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.json.JSONObject

class ErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (response.code == 200) {
            val source = response.body!!.source()
            // Buffers the whole body; reading a clone of the buffer leaves the bytes for later
            // readers of the returned response.
            source.request(Long.MAX_VALUE)

            val body = source.buffer.clone().readString(StandardCharsets.UTF_8)
            // A body that is no JSON object is returned unchanged.
            val data = try { JSONObject(body) } catch (e: JSONException) { return response }
            // optInt gives 0 when "code" is missing, so such a body is rewritten too, e.g.
            // {"data":1} becomes code 0 with an empty msg.
            val responseCode = data.optInt("code")
            if (responseCode != 200) {
                // The original content type is kept when present, with JSON as the fallback.
                val contentType = response.body?.contentType() ?: "application/json".toMediaType()
                val newBody: ResponseBody =
                    Gson().toJson(BaseResponse().apply {
                        code = responseCode
                        msg = data.optString("msg")
                    }).toResponseBody(contentType)
                // The payload fields are dropped, while the status and headers stay as received.
                response = response.newBuilder().body(newBody).build()
            }
        }
        return response
    }
}
