package com.jalvetec.tea.ui.device

import com.jalvetec.tea.R
import com.jalvetec.tea.popup.CommonPopup

//清洁弹窗
class CleanPopupFactory(val deviceFragment: DeviceFragment) : () -> CommonPopup{
    override fun invoke(): CommonPopup {
        // A new clean popup is built on each call; confirming it sends the clean command through
        // CleanConfirmAction.
        return CommonPopup(deviceFragment.requireContext(), deviceFragment.getString(R.string.device_tea_clean),CleanConfirmAction(this))
    }
}
