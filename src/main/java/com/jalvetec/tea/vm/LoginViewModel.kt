/*
 * Handles the account flows of the login screens: login by password or SMS code, registration,
 * sending SMS codes, forgot-password verification followed by a password change, password reset,
 * and third-party login through wxAppLogin with phone binding. Each public request method first
 * runs a private check that toasts the first broken rule and returns false. It then sets
 * loadingLiveData, sends a body through LoginApi using applySchedulers, publishes the result into
 * a LiveData field, passes failures to handleThrowable, and adds the subscription to disposes. Two
 * flows span calls: requestChange needs forgetInfoData from a successful requestForget, and
 * bindingMobile parses the failure JSON that wxAppLogin stored.
 */
package com.jalvetec.tea.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.base.BaseViewModel
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.bus.ThirdLoginEvent
import com.jalvetec.lib.entity.MessageData
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.network.ApiFactory
import com.jalvetec.lib.network.NetWorkError
import com.jalvetec.tea.R
import com.jalvetec.tea.api.LoginApi
import com.jalvetec.tea.entity.login.AppLoginResponse
import com.jalvetec.tea.entity.login.ForgetResponse
import com.jalvetec.tea.entity.login.LoginFailResponse
import com.jalvetec.tea.entity.login.LoginResponse
import com.jalvetec.tea.ui.login.LoginActivity
import com.jalvetec.tea.utils.MSG_VALUE
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class LoginViewModel : BaseViewModel() {
    /**
     * One LoginApi proxy serves every request method in this class.
     */
    private val api = ApiFactory.create(LoginApi::class.java)
    val loginInfo = MutableLiveData<Boolean>()
    val pageIndexLiveData = MutableLiveData<LoginActivity.Index>()
    var registerData: MutableLiveData<Boolean> = MutableLiveData()
    var forgetFirstData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Filled only by requestForget; requestChange reads secret_key from it, so a change before a
     * successful verification has no key to send.
     */
    var forgetInfoData: MutableLiveData<ForgetResponse> = MutableLiveData()
    /**
     * Shared by requestChange and requestReset, so its observers cannot tell which of the two
     * produced a value.
     */
    var changePWData: MutableLiveData<Boolean> = MutableLiveData()
    var loginData: MutableLiveData<LoginResponse> = MutableLiveData()
    var sendSmsData: MutableLiveData<MessageData> = MutableLiveData()
    /**
     * Set to the raw scene argument of the last successful sendSms, never to the MSG_VALUE entry.
     */
    var sendSmsType: MutableLiveData<Int> = MutableLiveData()

    val thirdLoginLiveData = MutableLiveData<AppLoginResponse>()//微信登录成功的数据
    /**
     * Holds the raw error JSON of a 7001 response, not a message, because bindingMobile later
     * parses it for the oauth fields.
     */
    val thirdLoginFailData = MutableLiveData<String>()//微信登录失败的数据

    val thirdLoginResultLiveData=MutableLiveData<ThirdLoginEvent>()

/**
     * 订阅微信登录反馈数据
     */
    fun thirdLoginResultSubscribe():MutableLiveData<ThirdLoginEvent>{
          val disposable=  RxBus.toObservable(ThirdLoginEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    thirdLoginResultLiveData.value=it
                },{
                    // Bus errors are only printed, so thirdLoginResultLiveData keeps its previous
                    // value.
                    it.printStackTrace()
                })
        disposes.add(disposable)
        return  thirdLoginResultLiveData
    }
    /**
     * 微信登录
     */
    fun wxAppLogin(code: String) {
        val body = mapOf("code" to code).toJsonString()
        val disposable = api.wxAppLogin(body)
                .compose(applySchedulers())
                .subscribe({
                    thirdLoginLiveData.value = it.data
                }, {
                    // Only a NetWorkError with code 7001 avoids handleThrowable. Every other
                    // error, including non-network errors, goes through the shared handler.
                    if (it is NetWorkError) {
                        if (it.code == 7001) {//7001    首次登录，未绑定手机号
                            // The error body is stored rather than shown, so the UI can move to
                            // phone binding with the pending oauth data.
                            thirdLoginFailData.value = it.json
                        } else {
                            handleThrowable(it)
                        }
                    } else {
                        handleThrowable(it)
                    }
                })
        disposes.add(disposable)
    }

    /**
     * 首次登录绑定手机
     */
    fun bindingMobile(mobile: String, code: String) {
        // Uses the same rules as the forgot-password check: a non-empty mobile of 11 characters
        // starting with "1", and a non-empty code.
        if (checkForget(mobile, code)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            // The oauth_id and oauth_token come from the JSON saved by wxAppLogin, so this only
            // has them after a 7001 failure.
            val response = Gson().fromJson<LoginFailResponse>(thirdLoginFailData.value?:"", LoginFailResponse::class.java)
            val body = hashMapOf("oauth_id" to response.data.oauth_id,
                    "oauth_token" to response.data.oauth_token,
                    "mobile" to mobile,
                    "code" to code,
                    "equipment" to 1,
                    "ticket" to LoginActivity.ticket).toJsonString()
            val disposable = api.bindingMobile(body)
                    .compose(applySchedulers())
                    .subscribe({
                        // A successful binding publishes to the same LiveData as a direct
                        // third-party login, so observers handle both paths alike.
                        thirdLoginLiveData.value = it.data
                    }, {
                        handleThrowable(it)
                    })
            disposes.add(disposable)
        }
    }


    /**
     * 发送短信
     */
    fun sendSms(mobile: String, scene: Int) {
        if (checkMobile(mobile)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            // scene is used as a key into MSG_VALUE for the server value, while the unchanged
            // scene is kept for sendSmsType.
            val map = mapOf(
                    "mobile" to mobile,
                    "scene" to MSG_VALUE[scene]
            )
            val disposable = api.sendSms(map)
                    .compose(applySchedulers())
                    .subscribe({
                        // sendSmsType is set first. Because the value setter notifies observers at
                        // once, an observer of sendSmsData then reads the matching scene.
                        sendSmsType.value = scene
                        sendSmsData.value = it.data
                    }, {
                        handleThrowable(it)
                    })
            disposes.add(disposable)
        }
    }

    //开始登录
    fun requestLogin(mobile: String, code: String, password: String, type: Int) {
        // For example, type 1 with mobile "13800000000" needs only a password, while any other
        // type needs a code instead.
        if (checkLogin(mobile, code, password, type)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            val map = HashMap<String, Any>()
            map["mobile"] = mobile
            map["type"] = type //1  账号密码登录/2  验证码登录
            // For type 2 with code "1234", the body holds mobile, type 2, code 1234, password
            // 1234, the ticket and equipment 1. Type 1 sends only mobile, type, password and
            // equipment.
            if (type == 1) {
                map["password"] = password
            } else {
                map["code"] = code
                map["password"] = code
                map["ticket"] = LoginActivity.ticket
            }
            // Login, registration and binding all send equipment with the fixed value 1.
            map["equipment"] = 1
            val body = map.toJsonString()
            val disposable = api.requestLogin(body)
                    .compose(applySchedulers())
                    .subscribe({
                        loginData.value = it.data
                    }, {
                        handleThrowable(it)
                    })
            disposes.add(disposable)
        }
    }

    //开始注册
    fun requestRegister(nickName: String, mobile: String, code: String, password: String, pwAgain: String) {
        // The checks run in this order: nickname, password, repeated password, match, mobile
        // format, code. Only the first failure is toasted.
        if (checkRegister(nickName, mobile, code, password, pwAgain)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            val body = hashMapOf("nickname" to nickName,
                    "mobile" to mobile,
                    "password" to password,
                    "equipment" to 1,
                    "code" to code,
                    "ticket" to LoginActivity.ticket).toJsonString()
            val disposable = api.requestRegister(body)
                    .compose(applySchedulers())
                    .subscribe({
                        // Only the success flag is published; no response data is kept from
                        // registration.
                        registerData.value = it.isSuccess
                    }, {
                        handleThrowable(it)
                    })
            disposes.add(disposable)
        }
    }


    //验证注册的手机号和验证码
    fun requestForget(mobile: String, code: String) {
        if (checkForget(mobile, code)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            val body = hashMapOf("mobile" to mobile,
                    "code" to code,
                    "ticket" to LoginActivity.ticket).toJsonString()
            val disposable = api.requestForget(body)
                    .compose(applySchedulers())
                    .subscribe({
                        // Both values are set on success. forgetInfoData carries the secret_key
                        // that requestChange sends next.
                        forgetFirstData.value = it.isSuccess
                        forgetInfoData.value = it.data
                    }, {
                        handleThrowable(it)
                    })
            disposes.add(disposable)
        }
    }

    //修改密码
    fun requestChange(password: String, pwAgain: String) {
        if (checkChange(password, pwAgain)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            // The new password travels with the secret_key from the verification step instead of
            // the mobile or the old password.
            val body = mapOf("password" to password,
                    "secret_key" to forgetInfoData.value?.secret_key).toJsonString()
            val disposable = api.requestChange(body)
                    .compose(applySchedulers())
                    .subscribe({
                        // The server message is toasted before the flag is published; a null msg
                        // shows an empty toast.
                        toast(it.msg ?: "")
                        changePWData.value = it.isSuccess
                    }, {
                        handleThrowable(it)
                    })
            disposes.add(disposable)
        }
    }

    //重置密码
    fun requestReset(old_password: String, password: String, pwAgain: String) {
        if (checkReset(old_password, password, pwAgain)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            // pwAgain is checked only locally and is not sent; the server receives the old and new
            // passwords.
            val body = mapOf("old_password" to old_password,
                    "password" to password).toJsonString()
            val disposable = api.requestReset(body)
                    .compose(applySchedulers())
                    .subscribe({
                        toast(it.msg ?: "")
                        changePWData.value = it.isSuccess
                    }, {
                        handleThrowable(it)
                    })
            disposes.add(disposable)
        }
    }


    //验证账号密码
    private fun checkLogin(mobile: String, code: String, password: String, type: Int): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.login_phone_hint))
            return false
        }
        // The mobile rule is exactly 11 characters beginning with "1". "13812345678" passes, while
        // "1381234567" (10 characters) and "23812345678" fail with phone_sure_hint.
        if (!mobile.startsWith("1") || mobile.length != 11) {
            toast(BaseApplication.getInstance().resources.getString(R.string.phone_sure_hint))
            return false
        }
        // Only the credential that matches the login type is required; the other one may be empty.
        if (type == 1) {
            if (TextUtils.isEmpty(password)) {
                toast(BaseApplication.getInstance().resources.getString(R.string.register_pw))
                return false
            }
        } else {
            if (TextUtils.isEmpty(code)) {
                toast(BaseApplication.getInstance().resources.getString(R.string.login_code_hint))
                return false
            }
        }
        return true
    }

    //验证注册的账号密码
    private fun checkRegister(nickName: String, mobile: String, code: String, password: String, pwAgain: String): Boolean {
        if (TextUtils.isEmpty(nickName)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.login_nick_hint))
            return false
        }
        if (TextUtils.isEmpty(password)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.register_pw))
            return false
        }
        if (TextUtils.isEmpty(pwAgain)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.register_pw_again))
            return false
        }
        // Plain string equality, so "abc" and "abc " fail as a mismatch.
        if (password != pwAgain) {
            toast(BaseApplication.getInstance().resources.getString(R.string.pw_again_error))
            return false
        }
        if (TextUtils.isEmpty(mobile)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.login_phone_hint))
            return false
        }
        if (!mobile.startsWith("1") || mobile.length != 11) {
            toast(BaseApplication.getInstance().resources.getString(R.string.phone_sure_hint))
            return false
        }
        if (TextUtils.isEmpty(code)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.login_code_hint))
            return false
        }
        return true
    }

    //验证手机号
    private fun checkMobile(mobile: String): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.login_phone_hint))
            return false
        }
        if (!mobile.startsWith("1") || mobile.length != 11) {
            toast(BaseApplication.getInstance().resources.getString(R.string.phone_sure_hint))
            return false
        }
        return true
    }

    //验证忘记密码的手机号和验证码
    private fun checkForget(mobile: String, code: String): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.login_phone_hint))
            return false
        }
        if (!mobile.startsWith("1") || mobile.length != 11) {
            toast(BaseApplication.getInstance().resources.getString(R.string.phone_sure_hint))
            return false
        }
        if (TextUtils.isEmpty(code)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.login_code_hint))
            return false
        }
        return true
    }

    //验证修改密码
    private fun checkChange(password: String, pwAgain: String): Boolean {
        if (TextUtils.isEmpty(password)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.register_pw))
            return false
        }
        if (TextUtils.isEmpty(pwAgain)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.register_pw_again))
            return false
        }
        if (password != pwAgain) {
            toast(BaseApplication.getInstance().resources.getString(R.string.pw_again_error))
            return false
        }
        return true
    }

    //验证重置密码
    private fun checkReset(old_password: String, password: String, pwAgain: String): Boolean {
        // Adds an old-password check before the same three password rules used by checkChange.
        if (TextUtils.isEmpty(old_password)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.register_old_pw))
            return false
        }
        if (TextUtils.isEmpty(password)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.register_pw))
            return false
        }
        if (TextUtils.isEmpty(pwAgain)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.register_pw_again))
            return false
        }
        if (password != pwAgain) {
            toast(BaseApplication.getInstance().resources.getString(R.string.pw_again_error))
            return false
        }
        return true
    }

}
