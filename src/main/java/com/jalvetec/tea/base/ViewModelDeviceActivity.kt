/*
 * Base activity that, in doBeforeUI, connects the view model's message LiveData to toasts and its
 * loading LiveData to the loading indicator.
 */
package com.jalvetec.tea.base

import androidx.annotation.LayoutRes
import com.clj.fastble.data.BleDevice
import com.jalvetec.lib.base.BaseActivity
import com.jalvetec.lib.base.BaseViewModel
import com.jalvetec.lib.extension.toast

abstract class ViewModelDeviceActivity<ViewModel : BaseViewModel>(@LayoutRes layoutResId: Int) :
    BaseActivity(layoutResId) {
    abstract val viewModel: Lazy<ViewModel>

    open fun initViewModel() {
        viewModel.value.showMessageLiveData.observe(this) {
            toast(it)
        }
        viewModel.value.loadingLiveData.observe(this) {
            // Null or empty text hides the indicator; any other text shows it as the loading
            // message.
            if (it.isNullOrEmpty()) {
                hideLoading()
            } else {
                showLoading(it)
            }
        }
    }

    /**
     * Removes repeats by equals and keeps each first occurrence in order.
     */
    fun uniqList(list: List<BleDevice>): List<BleDevice> {
        return list.distinct()
    }

    override fun doBeforeUI() {
        initViewModel()
    }
}
