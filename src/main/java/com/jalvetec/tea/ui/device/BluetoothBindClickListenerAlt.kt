/*
 * Debounced click handler with the same permission request and grant flow as
 * BluetoothBindClickListener. On grant it enables Bluetooth if it is off, or else opens
 * DeviceBindActivity. It differs only in passing BluetoothBindAltDeniedAction as the denied
 * callback.
 */
package com.jalvetec.tea.ui.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.Checkable
import com.jalvetec.tea.utils.lastClickTime

class BluetoothBindClickListenerAlt(
    private val target: View,
    private val time: Long,
    private val deviceFragment: DeviceFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        // The elapsed time must be strictly greater than time, so with time 500 a gap of exactly
        // 500 ms is still rejected; Checkable targets skip this check.
        if (currentTimeMillis - target.lastClickTime > time || target is Checkable) {
            // The timestamp is stored on the view before the permission request, so the debounce
            // still applies if the request is denied.
            target.lastClickTime = currentTimeMillis
            // Enabling the adapter and starting the activity are exclusive within one grant.
            val onGranted: () -> Unit = {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                if (!adapter.isEnabled) adapter.enable()
                else DeviceBindActivity.startActivity(deviceFragment.requireActivity())
            }

            val onDenied: () -> Unit = BluetoothBindAltDeniedAction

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
