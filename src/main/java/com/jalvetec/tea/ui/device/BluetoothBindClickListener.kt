/*
 * Debounced click handler that asks the fragment for Bluetooth, location and phone-state
 * permissions, then either turns on the Bluetooth adapter or opens the device bind screen. The
 * permission result decides which of the two local callbacks runs.
 */
package com.jalvetec.tea.ui.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.Checkable
import com.jalvetec.tea.utils.lastClickTime

class BluetoothBindClickListener(
    private val target: View,
    private val time: Long,
    private val deviceFragment: DeviceFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        // A click passes if more than time ms have gone since the last accepted one, or always if
        // the target is Checkable; e.g. time 500, last 1000, now 1400 gives 400, so the click is
        // ignored.
        if (currentTimeMillis - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTimeMillis
            // When the adapter is off, this click only enables it, so a second accepted click is
            // needed to open DeviceBindActivity.
            val onGranted: () -> Unit = {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                if (!(adapter.isEnabled)) adapter.enable()
                else DeviceBindActivity.startActivity(deviceFragment.requireActivity())
            }

            // Denial runs a callback that does nothing.
            val onDenied: () -> Unit = BluetoothBindDeniedAction

            deviceFragment.getPermission(
                arrayOf(
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH
                ), onGranted, onDenied
            )
        }
    }
}
