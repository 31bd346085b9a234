package com.jalvetec.tea.ui.device

import androidx.lifecycle.Observer
import com.jalvetec.tea.popup.CommonPopup

class ReplaceFavoriteObserver(val deviceFragment: DeviceFragment) : Observer<String> {

    /**
     * Each message builds a new popup stored in replaceData; confirming it runs
     * ReplaceFavoriteConfirmAction.
     */
    override fun onChanged(messageHint: String) {
        deviceFragment.replaceData = CommonPopup(deviceFragment.requireContext(), messageHint,
            ReplaceFavoriteConfirmAction(this)
        )
        deviceFragment.replaceData?.showPopupWindow()
    }
}
