/*
 * Extension builders that set flags, action or data on an Intent and return the same instance so
 * calls can chain. The settings builder checks through the application's package manager whether
 * its screen resolves. A click helper throttles repeated taps by keeping the last accepted time in
 * the view's tag.
 */
package com.jalvetec.tea.utils

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Checkable
import com.jalvetec.lib.base.BaseApplication

/**
 * 如果目标activity已位于栈顶，则不会重新创建实例
 */
fun Intent.singleTop(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    return this
}

/**
 * Lets Java callers write singleTopOf(intent), which just forwards to the extension.
 */
@JvmName("singleTopOf")
fun singleTop(intent: Intent) = intent.singleTop()

/**
 * 如果有指定的的activity存在，则清除其上方的所有activity
 */
fun Intent.clearTop(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return this
}

/**
 * 启动前清除目标activity所在的task
 */
fun Intent.clearTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    return this
}

/**
 * 在新的task中启动activity
 */
fun Intent.newTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return this
}

@JvmName("newTaskOf")
fun newTask(intent: Intent) = intent.newTask()

/**
 * 如果期望的activity存在，则清除其上方的所有activity，并复用位于栈顶的实例
 */
fun Intent.single(): Intent {
    // Both flags together make an existing target activity drop everything above it and receive
    // the intent instead of being recreated.
    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return this
}

fun Intent.dial(number: String): Intent {
    // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
    action = Intent.ACTION_DIAL
    data = Uri.parse("tel:$number")
    return this
}

/**
 * 跳转至app的设置界面
 */
fun Intent.setting(): Intent {
    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // The package: URI points the details screen at this running app.
    data = Uri.parse("package:${BaseApplication.INSTANCE.packageName}")
    // 部分手机没有响应的intent，需要做一下判断
    if (resolveActivity(BaseApplication.INSTANCE.packageManager) == null) {
        // Falls back to the general settings screen; data is cleared because this action is given
        // no URI.
        action = Settings.ACTION_SETTINGS
        data = null
    }
    return this
}

fun Intent.browser(url: String): Intent {
    action = Intent.ACTION_VIEW
    data = Uri.parse(url)
    return this
}

/**
 * 记录在view的tag中的上次点击时间
 */
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

/**
 * 防止重复点击，Checkable控件不受时间间隔限制
 */
fun <T : View> T.setSingleClickListener(time: Long = 1000, block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // The check is strictly greater: with time 1000, a click exactly 1000 ms after the last
        // accepted one is dropped and one at 1001 ms passes. Checkable views pass every click so
        // toggles are never lost.
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            // Only accepted clicks update the time, so rejected taps don't extend the window.
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}
