/*
 * Activity base that, in doBeforeUI, binds its ViewModel's message LiveData to toasts and its
 * loading LiveData to the loading display.
 */
package com.jalvetec.lib.base

import com.jalvetec.lib.extension.toast

abstract class ViewModelActivity<ViewModel : BaseViewModel>(layoutResId: Int) :
    BaseActivity(layoutResId) {

    /**
     * Lazy, so the ViewModel is created when initViewModel first reads value.
     */
    abstract val viewModel: Lazy<ViewModel>

    /**
     * Overrides that skip super lose the toast and loading bindings.
     */
    open fun initViewModel() {
        viewModel.value.showMessageLiveData.observe(this) { msg ->
            toast(msg)
        }
        viewModel.value.loadingLiveData.observe(this) { msg ->
            if (msg.isNullOrEmpty()) {
                hideLoading()
            } else {
                showLoading(msg)
            }
        }
    }

    override fun doBeforeUI() {
        initViewModel()
    }
}
