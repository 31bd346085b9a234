/*
 * Base application: it publishes itself as a static instance, runs setup hooks split by process,
 * and keeps the live activities so that exit() can clear account data and finish them.
 */
package com.jalvetec.lib.base

import android.app.ActivityManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Process
import com.jalvetec.lib.utils.manager.AccountManager

abstract class BaseApplication : Application() {

    /**
     * Runs in every process of the app, while prepareOnMainThread runs only in the process named
     * after the package.
     */
    abstract fun prepareOnAllThread()

    abstract fun prepareOnMainThread()

    /**
     * BaseActivity adds itself in onCreate and removes itself in onDestroy.
     */
    private val activityList = ArrayList<Activity>()

    companion object {
        // Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
        lateinit var INSTANCE: BaseApplication

        fun getInstance(): BaseApplication = INSTANCE

        // The JvmName keeps this getter from clashing with getInstance() on the JVM.
        val instance: BaseApplication @JvmName("instanceOf") get() = INSTANCE
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        prepareOnAllThread()
        if (isMainProcess()) prepareOnMainThread()
    }

    private fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val activityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in activityManager.runningAppProcesses) {
            if (appProcess.pid == pid) {
                // A secondary process such as "package:remote" has a different name and gives
                // false.
                return applicationInfo.packageName == appProcess.processName
            }
        }
        return false
    }

    /**
     * 添加Activity
     */
    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    /**
     * 移除Activity
     */
    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    /**
     * 退出
     */
    fun exit() {
        AccountManager.clearUserInfo()
        for (activity in activityList) {
            activity.finish()
        }
    }

}
