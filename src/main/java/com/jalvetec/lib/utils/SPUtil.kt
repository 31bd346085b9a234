/*
 * Wraps SharedPreferences taken from the application-wide BaseApplication.INSTANCE. Each
 * getInstance call builds a new SP wrapper on the named private preference file, which defaults to
 * "token". The put methods return the wrapper so writes can be chained, and each write is
 * committed asynchronously with apply.
 */
package com.jalvetec.lib.utils

import android.content.Context
import android.content.SharedPreferences
import com.jalvetec.lib.base.BaseApplication

object SPUtil {
    fun getInstance(name: String = "token") = SP(name)

    class SP(name: String = "token") {
        private val sp: SharedPreferences = BaseApplication.INSTANCE.getSharedPreferences(name, Context.MODE_PRIVATE)
        // Each put opens its own editor and applies it, so a chain of puts issues one apply per
        // call.
        fun putString(key: String, value: String) = this.apply { sp.edit()?.putString(key, value)?.apply() }
        fun putBoolean(key: String, value: Boolean) = this.apply { sp.edit()?.putBoolean(key, value)?.apply() }
        fun putInt(key: String, value: Int) = this.apply { sp.edit()?.putInt(key, value)?.apply() }
        fun putLong(key: String, value: Long) = this.apply { sp.edit()?.putLong(key, value)?.apply() }

        // Removes every key in this named file only; other preference files are untouched.
        fun clear() = sp.edit().run { clear().apply() }

        // Returns null when the key is absent, unlike the other getters, which take a
        // caller-supplied default.
        fun getString(key: String) = sp.getString(key, null)
        fun getBoolean(key: String, defaultValue: Boolean) = sp.getBoolean(key,defaultValue)
        fun getInt(key: String, defaultValue: Int) = sp.getInt(key, defaultValue)
        fun getLong(key: String, defaultValue: Long) = sp.getLong(key, defaultValue)
    }
}
