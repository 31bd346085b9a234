package com.jalvetec.tea.ui.device

import androidx.lifecycle.Observer
import com.jalvetec.tea.popup.CommonPopup

class DeviceFragmentInitViewModel7(val deviceFragment: DeviceFragment) : Observer<String> {

    /**
     * Each message builds a new popup stored in replaceData; confirming it runs
     * DeviceFragmentInitViewModel71.
     */
    override fun onChanged(massageHint: String) {
        deviceFragment.replaceData = CommonPopup(deviceFragment.requireContext(), massageHint.toString(),
            DeviceFragmentInitViewModel71(this)
        )
        deviceFragment.replaceData?.showPopupWindow()
    }
}
