/*
 * Stores a user object, a token, a first-load flag and a list of strings in private
 * SharedPreferences files, writing with apply(). The user info, token and list share the "user"
 * file, so clearUserInfo removes all three. The first-load flag lives in its own file and is kept
 * when that happens. The user object and the list are stored as JSON text through Gson.
 */
package com.jalvetec.lib.extension

import android.content.Context

import com.google.gson.Gson
import com.jalvetec.lib.entity.UserInfo

/**
 *
 * 本地存储
 *
 */
private const val TOKEN = "token"
private const val FIRST_LOAD = "first_load"
private const val RECORD = "record"
private const val USER_INFO = "userInfo"
private const val USER = "user"

/**
 * Returns null when nothing is stored; otherwise parses the stored JSON into a UserInfo.
 */
var Context.userInfo: UserInfo?
    get() {
        with(getSharedPreferences(USER, Context.MODE_PRIVATE)) {
            val value = getString(USER_INFO, null)
            return value?.let {
                return Gson().fromJson(it, UserInfo::class.java)
            }
        }
    }
    set(value) {
        val editor = getSharedPreferences(USER, Context.MODE_PRIVATE).edit()
        value.let {
            editor.putString(USER_INFO, Gson().toJson(it))
        }
        editor.apply()
    }

/**
 * Returns an empty string, not null, when no token has been saved.
 */
var Context.token: String?
    get() {
        with(getSharedPreferences(USER, Context.MODE_PRIVATE)) {
            return getString(TOKEN, "")
        }
    }
    set(value) {
        val editor = getSharedPreferences(USER, Context.MODE_PRIVATE).edit()
        editor.putString(TOKEN, value)
        editor.apply()
    }


fun Context.clearUserInfo() {
    val editor = getSharedPreferences(USER, Context.MODE_PRIVATE).edit()
    editor.clear()
    editor.apply()
}

/**
 * Reads true until false is stored; assigning null writes nothing and leaves the current value.
 */
var Context.firstLoad: Boolean?
    get() {
        with(getSharedPreferences(FIRST_LOAD, Context.MODE_PRIVATE)) {
            return getBoolean(FIRST_LOAD, true)
        }
    }
    set(value) {
        val editor = getSharedPreferences(FIRST_LOAD, Context.MODE_PRIVATE).edit()
        value?.let {
            editor.putBoolean(FIRST_LOAD, it)
        }
        editor.apply()
    }

/**
 * Returns null when nothing is stored; otherwise Gson reads the JSON array back as a List, which
 * is cast to MutableList<String>.
 */
var Context.record: MutableList<String>?
    get() {
        with(getSharedPreferences(USER, Context.MODE_PRIVATE)) {
            val value = getString(RECORD, null)
            return value?.let {
                return Gson().fromJson(it, List::class.java) as MutableList<String>
            }
        }
    }
    set(value) {
        val editor = getSharedPreferences(USER, Context.MODE_PRIVATE).edit()
            editor.putString(RECORD, Gson().toJson(value))
        editor.apply()
    }
