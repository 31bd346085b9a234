/*
 * Converts dp and sp values to pixels by multiplying them by the display density or scaled density
 * of the application's resources. It also reads the screen width and height in pixels from any
 * Context.
 */
package com.jalvetec.lib.extension

import android.content.Context

import com.jalvetec.lib.base.BaseApplication

/**
 * @describe：dp、sp转px工具
 */
val Int.px: Int
    get() = (this * BaseApplication.INSTANCE.resources.displayMetrics.density).toInt()

val Float.px: Float
    get() = this * BaseApplication.INSTANCE.resources.displayMetrics.density

/**
 * Int results truncate toward zero, so 3 at density 2.75 gives 8 rather than 8.25.
 */
val Int.dp: Int
    get() = (this * BaseApplication.INSTANCE.resources.displayMetrics.density).toInt()

val Float.dp: Float
    get() = this * BaseApplication.INSTANCE.resources.displayMetrics.density

/**
 * Uses scaledDensity, which also follows the user's font size setting.
 */
val Int.sp: Int
    get() = (this * BaseApplication.INSTANCE.resources.displayMetrics.scaledDensity).toInt()

val Float.sp: Float
    get() = this * BaseApplication.INSTANCE.resources.displayMetrics.scaledDensity


val Context.screenWidth:Int get() =resources.displayMetrics.widthPixels

val Context.screenHeight:Int get() =resources.displayMetrics.heightPixels
