/*
 * Debounced click handler that requests recommended parameters from the fragment's view model.
 * When no device is set, it shows a toast instead.
 */
package com.jalvetec.tea.ui.device

import android.view.View
import android.widget.Checkable
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.R
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.utils.lastClickTime

class RecommendParamsClickListener(
    private val target: View,
    private val time: Long,
    private val deviceFragment: DeviceFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTimeMillis
            // With no current device in CustomApplication, the click shows device_no_line and
            // sends no request, but it still counts for the debounce.
            if (CustomApplication.currentDevice == null) {
                toast(R.string.device_no_line)
            } else deviceFragment.viewModel.value.recommendParams()
        }
    }
}
