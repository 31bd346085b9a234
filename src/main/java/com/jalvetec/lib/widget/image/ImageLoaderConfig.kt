/*
 * Singleton holding mutable image settings: showDefault is false and both drawable ids are 0 until
 * they are set.
 */
package com.jalvetec.lib.widget.image

import androidx.annotation.DrawableRes

/**
 * 图片加载的全局默认占位图
 */
object ImageLoaderConfig {
    var showDefault = false

    @DrawableRes
    var placeholder = 0

    @DrawableRes
    var error = 0
}
