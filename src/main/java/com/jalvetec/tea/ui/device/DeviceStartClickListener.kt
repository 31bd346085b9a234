/*
 * Starts the device through deviceFragment.deviceStart, dropping clicks that come within time ms
 * of the last accepted one.
 */
package com.jalvetec.tea.ui.device

import android.view.View
import android.widget.Checkable
import com.jalvetec.tea.utils.lastClickTime

class DeviceStartClickListener(
    private val target: View,
    private val time: Long,
    private val deviceFragment: DeviceFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        // Checkable targets bypass the interval check.
        if (currentTimeMillis - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTimeMillis
            deviceFragment.deviceStart()
        }
    }
}
