/*
 * Fragment counterpart of ViewModelActivity, which binds the ViewModel's loading and message
 * LiveData in doBeforeUI.
 */
package com.jalvetec.lib.base

import com.jalvetec.lib.extension.toast

abstract class ViewModelFragment<ViewModel : BaseViewModel>(layoutRes: Int) :
    BaseFragment(layoutRes) {

    abstract val viewModel: Lazy<ViewModel>

    open fun initViewModel() {
        // Observing with viewLifecycleOwner removes the observers when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        viewModel.value.loadingLiveData.observe(viewLifecycleOwner) { msg ->
            if (msg.isNullOrEmpty()) {
                hideLoading()
            } else {
                showLoading(msg)
            }
        }

        viewModel.value.showMessageLiveData.observe(viewLifecycleOwner) { msg ->
            toast(msg)
        }
    }

    override fun doBeforeUI() {
        initViewModel()
    }
}
