/*
 * Extension shortcuts that pass a string or string resource id to toast, and convert an int with
 * dp.
 */
package com.jalvetec.lib.extension

import androidx.annotation.StringRes

fun String.toast() = toast(this)

fun @receiver:StringRes Int.toast() = toast(this)

fun getDp(value: Int): Int = value.dp
