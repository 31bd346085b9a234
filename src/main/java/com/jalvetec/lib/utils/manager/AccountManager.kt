/*
 * Stores login, Bluetooth and device settings under fixed string keys, with a save function and a
 * get function for each. Every call goes straight to SPUtil.getInstance(), so nothing is cached
 * here and a read sees the last value written through the same key. String getters fall back to a
 * default when getString returns null. The @JvmName properties at the end give Java callers short
 * accessor names over the same getters.
 */
package com.jalvetec.lib.utils.manager

import com.jalvetec.lib.utils.SPUtil

object AccountManager {
    private const val TOKEN = "token"                       //用户Token
    private const val NICK_NAME = "nick_name"               //用户昵称
    private const val USER_ID = "user_id"                    //用户ID
    private const val BLUE_NAME = "blue_name"               //蓝牙名称
    private const val BLUE_MAC = "blue_mac"                 //蓝牙Mac地址
    private const val MACHINE_ID = "machine_id"             //终端ID
    private const val DEVICE_NAME = "device_name"           //当前设备名
    private const val DEVICE_TYPE = "device_type"          //当前设备类型
    private const val USER_INFO = "userInfo"                //用户信息
    /**
     * The only public key, so code outside this object can read or write that entry directly; no
     * function in this object uses it.
     */
    const val CONNECTION_LIST = "connection_list"           //蓝牙连接过的信息
    private const val isFirst = "isFirst"                   //是否是第一次打开
    private const val FIRST_LOGIN = "first_login"           //是否第一次登录
    private const val DOWNLOAD_NAME = "download_name"       //下载名称

    fun saveToken(token: String) {
        SPUtil.getInstance().putString(TOKEN, token)
    }

    fun saveNickName(nickName: String) {
        SPUtil.getInstance().putString(NICK_NAME, nickName)
    }

    fun saveUserId(userid: String) {
        SPUtil.getInstance().putString(USER_ID, userid)
    }

    fun saveBlueName(blueName: String) {
        SPUtil.getInstance().putString(BLUE_NAME, blueName)
    }

    fun saveBlueMac(mac: String) {
        SPUtil.getInstance().putString(BLUE_MAC, mac)
    }

    fun saveMachineId(machineId: String) {
        SPUtil.getInstance().putString(MACHINE_ID, machineId)
    }

    fun saveDeviceName(deviceName: String) {
        SPUtil.getInstance().putString(DEVICE_NAME, deviceName)
    }

    fun saveDeviceType(deviceType: Int) {
        SPUtil.getInstance().putInt(DEVICE_TYPE, deviceType)
    }

    fun saveFirstLogin(fir: Boolean) {
        SPUtil.getInstance().putBoolean(FIRST_LOGIN, fir)
    }

    fun saveDownload(download: String) {
        SPUtil.getInstance().putString(DOWNLOAD_NAME, download)
    }

    fun saveIsFirst(isfirst: Boolean) {
        SPUtil.getInstance().putBoolean(isFirst, isfirst)
    }

    fun getToken(): String {
        return SPUtil.getInstance().getString(TOKEN) ?: ""
    }

    fun getIsFirst(): Boolean {
        // Defaults to true, so a fresh install with nothing stored reads as a first open until
        // saveIsFirst(false) is called.
        return SPUtil.getInstance().getBoolean(isFirst, true)
    }

    fun getUserId(): String {
        // Unlike the other string getters, the fallback is "1", so a missing user ID reads as "1"
        // rather than an empty string.
        return SPUtil.getInstance().getString(USER_ID) ?: "1"
    }

    fun getNickName(): String {
        return SPUtil.getInstance().getString(NICK_NAME) ?: ""
    }

    fun getBlueName(): String {
        return SPUtil.getInstance().getString(BLUE_NAME) ?: ""
    }

    fun getBlueMac(): String {
        return SPUtil.getInstance().getString(BLUE_MAC) ?: ""
    }

    fun getMachineId(): String {
        return SPUtil.getInstance().getString(MACHINE_ID) ?: ""
    }

    fun getDeviceName(): String {
        // Falls back to a fixed default device name rather than an empty string.
        return SPUtil.getInstance().getString(DEVICE_NAME) ?: "XIAOMA TEA"
    }

    fun getDownload(): String {
        return SPUtil.getInstance().getString(DOWNLOAD_NAME) ?: ""
    }

    fun getDeviceType(): Int {
        return SPUtil.getInstance().getInt(DEVICE_TYPE, 0)
    }

    fun getFirstLogin(): Boolean {
        return SPUtil.getInstance().getBoolean(FIRST_LOGIN, false)
    }

    val token: String @JvmName("token") get() = getToken()
    val userId: String @JvmName("userId") get() = getUserId()
    val blueMac: String @JvmName("blueMac") get() = getBlueMac()
    val blueName: String @JvmName("blueName") get() = getBlueName()
    val deviceName: String @JvmName("deviceName") get() = getDeviceName()
    val deviceType: Int @JvmName("deviceType") get() = getDeviceType()
    val download: String @JvmName("download") get() = getDownload()

    fun clearUserInfo() {
        // Calls clear on the whole SPUtil instance with no key, so what is removed depends on
        // SPUtil.clear and not on the keys listed here.
        SPUtil.getInstance().clear()
    }

}
