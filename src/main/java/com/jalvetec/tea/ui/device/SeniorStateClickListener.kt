/*
 * Toggles the fragment's senior-state flag on a debounced click and asks the fragment to apply it.
 */
package com.jalvetec.tea.ui.device

import android.view.View
import android.widget.Checkable
import com.jalvetec.tea.utils.lastClickTime

class SeniorStateClickListener(
    private val target: View,
    private val time: Long,
    private val deviceFragment: DeviceFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTimeMillis
            // The flag is flipped before setSeniorState runs, so that call sees the new value.
            deviceFragment.seniorState = !deviceFragment.seniorState
            deviceFragment.setSeniorState()
        }
    }
}
