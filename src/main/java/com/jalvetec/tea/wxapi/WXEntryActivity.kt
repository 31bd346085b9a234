/*
 * Bridges the app and the WeChat SDK for login and web-page sharing. The companion functions each
 * build a fresh IWXAPI, register the app id and send an auth or share request. WeChat then starts
 * this activity, which hands its intent to the SDK so that onResp is called. For auth responses,
 * onResp posts a ThirdLoginEvent on RxBus carrying either success with the authorization code or
 * failure with an empty code.
 */
package com.jalvetec.tea.wxapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.bus.ThirdLoginEvent
import com.jalvetec.lib.config.WX_APP_ID
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.Scene
import com.jalvetec.lib.utils.ScreenUtil
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {

        /**
         * 微信登录
         */
        fun wxLogin(context: Context) {
            // 通过WXAPIFactory工厂获取IWXAPI的实例
            val api = WXAPIFactory.createWXAPI(context, null)

            // When WeChat is missing, only a toast is shown and no ThirdLoginEvent is posted, so
            // anything waiting for login gets no event.
            if (!api.isWXAppInstalled) {
                toast(context.getString(R.string.wechat_not_install))
            } else {
                // send oauth request
                api.registerApp(WX_APP_ID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // onResp checks this state again, and a successful response with any other state
                // posts no event.
                req.state = "auth"
                api.sendReq(req)
            }
        }

        fun shareWebPage(context: Context, bitmap: Bitmap, scene: Scene, webPageUrl: String = "https://dev.app.example/dist/#/share?user_id=${AccountManager.getUserId()}", title: String = "小马智泡", description: String = "小马智泡邀请您的加入"): Boolean {
            // 通过WXAPIFactory工厂获取IWXAPI的实例
            val api = WXAPIFactory.createWXAPI(context, null)

            if (!api.isWXAppInstalled) {
                toast(context.getString(R.string.wechat_not_install))
                return false
            } else {
                api.registerApp(WX_APP_ID)
                val webPage = WXWebpageObject()
                webPage.webpageUrl = webPageUrl
                // The thumbnail is forced to 150 by 150 before being turned into bytes, so the
                // source aspect ratio is not kept.
                val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                val msg = WXMediaMessage(webPage)
                msg.title = title
                msg.description = description
                msg.thumbData = ScreenUtil.bitmapToByteArray(thumbBmp, true)

                val req = SendMessageToWX.Req()
                // Tags the request with "webpage" plus the current millisecond time, for example
                // "webpage123456".
                req.transaction = String.format("webpage%s", System.currentTimeMillis())
                req.message = msg
                req.scene = scene.type

                // Returns the SDK's result for sending the request, not whether the user finished
                // sharing.
                return api.sendReq(req)
            }
        }
    }

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This instance gets the app id at creation, while the companion functions pass null and
        // register afterwards.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // Closing happens first, so the activity ends for every response type; the rest of the
        // method still runs.
        finish()
        when (resp?.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> if (resp is SendAuth.Resp) {
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        RxBus.post(ThirdLoginEvent(false, ""))
                        toast(getString(R.string.third_login_cancel))
                    }
                    BaseResp.ErrCode.ERR_OK -> if (resp.state == "auth") {
                        // 登录授权成功，发送授权码通知
                        RxBus.post(ThirdLoginEvent(true, resp.code))
                    }
                    else -> {
                        RxBus.post(ThirdLoginEvent(false, ""))
                        toast(getString(R.string.third_login_failure))
                    }
                }
            }
        }
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest intent when the activity is reused.
        setIntent(intent)
        api.handleIntent(intent, this)
    }
}
