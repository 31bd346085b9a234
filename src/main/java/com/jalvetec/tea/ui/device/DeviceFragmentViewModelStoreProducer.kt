/*
 * Calls the owner producer, casts its result to ViewModelStoreOwner and returns that owner's
 * ViewModelStore.
 */
package com.jalvetec.tea.ui.device

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class DeviceFragmentViewModelStoreProducer(
    private val ownerProducer: () -> Any
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // A result that is not a ViewModelStoreOwner throws ClassCastException.
        return (this.ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
