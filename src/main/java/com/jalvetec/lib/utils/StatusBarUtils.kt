/*
 * Adjusts the status bar of an Activity's window. One helper draws content edge to edge behind a
 * transparent bar, one switches the bar's icon color between dark and light, and one sets a solid
 * bar color. Each works by changing window flags, the decor view's systemUiVisibility bits or the
 * window's statusBarColor.
 */
package com.jalvetec.lib.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt

object StatusBarUtils {
    /**
     * 沉浸式
     */
    fun setImmersion(activity: Activity) {
        activity.window.run {
            // The translucent-status flag is cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS is added so
            // the window draws the bar itself and statusBarColor takes effect.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // On Android P and later, content may also extend into the display cutout on the short
            // edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // LAYOUT_FULLSCREEN lets the layout start under the status bar. LAYOUT_STABLE keeps
            // the layout insets steady when the bars change. This assignment replaces any
            // systemUiVisibility bits set before it.
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            statusBarColor = Color.TRANSPARENT
        }
    }

    fun setStatusBarFontColor(activity: Activity, dark: Boolean) {
        // From M on, true sets the dark-icon flag and false clears it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.window.decorView.apply {
                // OR sets only the light-status-bar bit, and AND with its inverse clears only that
                // bit, so all other visibility flags are kept. Below Android M the call does
                // nothing.
                systemUiVisibility = if (dark) systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
    }

    /**
     * 关闭沉浸式，设置statusColor，有需求调用statusColor注意statusColor为0
     */
    fun setStatusColor(activity: Activity, @ColorInt color: Int) {
        // If the bar already has this color, the flags and color are left as they are.
        if (activity.window.statusBarColor != color) {
            activity.window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = color
            }
        }
    }
}
