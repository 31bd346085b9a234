package com.jalvetec.tea.ui.device

import com.jalvetec.tea.vm.DeviceInfoViewModel

class DeviceFragmentInitViewModel71(val observer: DeviceFragmentInitViewModel7) : () -> Unit {

    /**
     * favoritesId is read when the user confirms, not when the popup was created, and is passed
     * with 1.
     */
    override fun invoke() {
        (observer.deviceFragment.viewModel.value as DeviceInfoViewModel)
            .makingTeaCoverFavorites(observer.deviceFragment.favoritesId, 1)
    }
}
