/*
 * Small helpers that show short toasts, set up a WebView, copy to and paste from the system
 * clipboard, and format a numeric string as an amount. Copying to the clipboard also shows a toast
 * through the String toast helper once the clip is set.
 */
package com.jalvetec.lib.extension

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.StringRes

import com.blankj.utilcode.util.ToastUtils

import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/**
 *
 * 常用扩展函数
 *
 */


fun toast(@StringRes msg: Int) {
    ToastUtils.showShort(msg)
}

fun toast(msg: String) {
    ToastUtils.showShort(msg)
}


/**
 * init webview
 */
fun WebView.init() {
    overScrollMode = WebView.OVER_SCROLL_NEVER
    //开启本地dom储存

    settings.run {
        domStorageEnabled = true
        setGeolocationEnabled(true)
        //将图片调整到适合webView的大小
        loadWithOverviewMode = true
        javaScriptEnabled = true
        //是否支持缩放
        setSupportZoom(false)
        //是否显示缩放按钮，默认false
        displayZoomControls = false
        // Compatibility mode lets a secure page load some insecure content instead of blocking all
        // of it.
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }


}

fun Context.clipData(text: CharSequence) {
    //获取系统剪贴板
    val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
    //ClipData.newPlainText(label,text) (label就是一个标记 随便复制einstein 或 null)
    val clipData = ClipData.newPlainText(packageName, text)
    //把数据集设置（复制）到剪贴板
    manager.setPrimaryClip(clipData)
    toast("已复制到剪贴板")
}

fun Context.pasteData(): String {
    //获取系统剪贴板
    val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Returns an empty string when the clipboard holds no clip or no text; text is trimmed.
    return manager.primaryClip?.let { it.getItemAt(0)?.text?.toString()?.trim() } ?: ""
}

/**
 * A string that does not parse as a number is formatted as 0.0. The format keeps at least two
 * decimals and rounds half up, so "1234.5" gives "1,234.50".
 */
fun String.currency(
    format: NumberFormat = NumberFormat.getNumberInstance(Locale.CHINA).apply {
        roundingMode = RoundingMode.HALF_UP
        minimumFractionDigits = 2
    }
): String {
    return format.format(this.toDoubleOrNull() ?: 0.0)
}
