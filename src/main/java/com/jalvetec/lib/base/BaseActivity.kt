/*
 * Base screen: on creation it registers with EventBus and the application's activity list, styles
 * the status bar, sets the layout passed to the constructor, and then calls doBeforeUI, initUI and
 * initData in that order. onDestroy undoes both registrations. It also offers a lazily built
 * loading dialog and RxPermissions helpers that request only the permissions still missing. The
 * subscription of the latest request is disposed when the lifecycle reaches ON_DESTROY.
 */
package com.jalvetec.lib.base

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.LogUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import com.jalvetec.lib.popup.LoadingProgress
import com.jalvetec.lib.utils.StatusBarUtils
import io.reactivex.rxjava3.disposables.Disposable
import me.yokeyword.fragmentation.SupportActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity(private val layoutResId: Int) : SupportActivity(), UI, LifecycleObserver {

    protected val TAG = javaClass.simpleName

    /**
     * Holds only the latest permission request; a new request overwrites it, so dispose() cancels
     * just that one.
     */
    private var permissionSubscribe: Disposable? = null

    /**
     * Built on the first show or hide call, so a screen that never uses it creates no dialog.
     */
    private val loading: LoadingProgress by lazy {
        LoadingProgress(this)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart()")
    }

    /**
     * 设置状态栏颜色，若不需要修改，则返回-1
     */
    open fun setStatusBarColor(): Int {
        // Any other value is passed to StatusBarUtils.setStatusColor as a solid bar color, and
        // setStatusBarFontDarkInImmersion is then ignored.
        return -1
    }

    /**
     * 设置状态栏字体颜色
     */
    open fun setStatusBarFontDarkInImmersion(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        BaseApplication.getInstance().addActivity(this)

        // With the default -1 the bar goes immersive; a true result from
        // setStatusBarFontDarkInImmersion asks for dark text.
        if (setStatusBarColor() == -1) {
            StatusBarUtils.setImmersion(this)
            StatusBarUtils.setStatusBarFontColor(this, setStatusBarFontDarkInImmersion())
        } else {
            StatusBarUtils.setStatusColor(this, setStatusBarColor())
        }
        // The layout is set before the hooks so that initUI and initData can reach its views.
        setContentView(layoutResId)
        // Observing its own lifecycle is what makes dispose() run on ON_DESTROY.
        lifecycle.addObserver(this)
        doBeforeUI()
        initUI()
        initData()
    }

    /**
     * Every String posted to the default EventBus reaches each live subclass instance, and is only
     * logged here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun rxBusEvent(test:String){
        LogUtils.d("DEMOTAGDEMOTAG  EventBus:" + test)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        BaseApplication.getInstance().removeActivity(this)
    }

    open fun doBeforeUI() {}

    override fun initUI() {}

    open fun initData() {}

    override fun showLoading() {
        loading.show()
    }

    override fun hideLoading() {
        // The check lets hideLoading be called when nothing is showing.
        if (loading.isShowing()) {
            loading.dismiss()
        }
    }

    fun showLoading(content: String) {
        loading.show(content)
    }

    fun showLoading(strRes: Int) {
        loading.show(getString(strRes))
    }

    /**
     * 权限申请
     */
    fun getPermissions(
        permission: String,
        onGrant: () -> Unit,
        onDeny: () -> Unit
    ) {
        // If the permission is already granted, onGrant runs at once without a system dialog;
        // otherwise one callback runs later, once the user answers.
        if (RxPermissions(this).isGranted(permission)) {
            onGrant.invoke()
        } else {
            permissionSubscribe =
                RxPermissions(this).request(permission).subscribe { t: Boolean ->
                    if (t) {
                        onGrant.invoke()
                    } else {
                        onDeny.invoke()
                    }
                }
        }
    }

    /**
     * 权限申请
     */
    override fun getPermission(
        permissions: Array<String>,
        onGrant: () -> Unit,
        onDeny: () -> Unit
    ) {
        val rxPermissions = RxPermissions(this)
        val list = ArrayList<String>()
        // Keeps only the missing permissions, e.g. CAMERA granted and LOCATION not granted gives a
        // request for LOCATION alone.
        for (permission in permissions) {
            if (!rxPermissions.isGranted(permission))
                list.add(permission)
        }
        if (list.isNotEmpty()) {
            permissionSubscribe =
                rxPermissions.request(*list.toTypedArray()).subscribe {
                    if (it) {
                        onGrant()
                    } else {
                        onDeny()
                    }
                }
        } else {
            // An empty permissions array also ends here and calls onGrant.
            onGrant()
        }
    }

    /**
     * 判断权限有无
     */
    fun isPermission(vararg permissions: String): Boolean {
        val rxPermissions = RxPermissions(this)
        // Returns true for an empty argument list.
        for (permission in permissions) {
            if (!rxPermissions.isGranted(permission))
                return false
        }
        return true
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private fun dispose() {
        // The field is null when no request was made, and then nothing happens.
        permissionSubscribe?.dispose()
    }

}
