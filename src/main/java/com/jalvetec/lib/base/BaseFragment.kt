/*
 * Base fragment: it inflates the constructor's layout, and once the view exists it registers with
 * EventBus and runs doBeforeUI then initUI. initData runs once, on the first onResume. The loading
 * and permission helpers mirror BaseActivity. onDestroy unregisters the fragment and disposes both
 * permission subscriptions.
 */
package com.jalvetec.lib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.LogUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import com.jalvetec.lib.popup.LoadingProgress
import io.reactivex.rxjava3.disposables.Disposable
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment(private val layoutRes: Int) :
    SupportFragment(), UI {

    val TAG = javaClass.simpleName
    /**
     * Never reset, so for this instance initData does not run again on later resumes, even when
     * the view is rebuilt.
     */
    private var hasLoaded = false //是否加载过

    /**
     * getPermissions stores its request here and getPermission stores its request in
     * permissionSubscribe; each field keeps only its latest request.
     */
    private var permissionDisposable: Disposable? = null
    private var permissionSubscribe: Disposable? = null

    private val loading: LoadingProgress by lazy {
        // Reads the fragment's context when the dialog is first needed, not at construction.
        LoadingProgress(context)
    }

    open fun doBeforeUI() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onViewCreated can run again for a rebuilt view while the fragment is still registered;
        // the check prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        doBeforeUI()
        initUI()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun rxBusEvent(test:String){

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(layoutRes, container, false)
    }

    override fun initUI() {

    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("$TAG :onResume()")
        // Defers the data load until the fragment is first resumed, not when its view is created.
        if (!hasLoaded) {
            initData()
            hasLoaded = true
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d("$TAG :onPause()")
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("$TAG :onStart()")
    }

    /**
     * 懒加载的数据
     */
    open fun initData() {
    }

    override fun showLoading() {
        loading.show()
    }

    override fun hideLoading() {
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
        // When the permission is already granted, onGrant runs synchronously; otherwise it runs
        // once the user answers.
        if (RxPermissions(this).isGranted(permission)) {
            onGrant.invoke()
        } else {
            permissionDisposable =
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
        val denyList = ArrayList<String>()
        for (permission in permissions) {
            // Only the permissions not yet granted are requested; an empty input goes straight to
            // onGrant.
            if (!rxPermissions.isGranted(permission))
                denyList.add(permission)
        }
        if (denyList.isNotEmpty()) {
            permissionSubscribe =
                rxPermissions.request(*denyList.toTypedArray()).subscribe {
                    if (it) {
                        onGrant()
                    } else {
                        onDeny()
                    }
                }
        } else {
            onGrant()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Cleanup runs directly in onDestroy here, not through a lifecycle observer as in
        // BaseActivity.
        if (permissionSubscribe != null && !permissionSubscribe!!.isDisposed) {
            permissionSubscribe!!.dispose();
        }
        permissionDisposable?.dispose()
    }
}
