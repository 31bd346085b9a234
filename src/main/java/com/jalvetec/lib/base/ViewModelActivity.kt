package com.jalvetec.lib.base

import androidx.lifecycle.LifecycleOwner
import com.jalvetec.lib.extension.toast

abstract class ViewModelActivity<ViewModel : BaseViewModel>(layoutResId: Int) :
    BaseActivity(layoutResId) {

    abstract val viewModel: Lazy<ViewModel>

    open fun initViewModel() {
        viewModel.value.showMessageLiveData.observe(this as LifecycleOwner) { msg ->
            toast(msg)
        }
        // A null or empty message hides the indicator. Any other text shows it.
        viewModel.value.loadingLiveData.observe(this as LifecycleOwner) { msg ->
            if (msg.isNullOrEmpty()) {
                hideLoading()
            } else {
                showLoading(msg)
            }
        }
    }

    /**
     * Observers are registered before the UI is built.
     */
    override fun doBeforeUI() {
        initViewModel()
    }
}
