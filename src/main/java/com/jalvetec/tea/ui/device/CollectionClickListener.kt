/*
 * Opens CollectionActivity from the fragment's host activity, ignoring repeat clicks that arrive
 * within time milliseconds.
 */
package com.jalvetec.tea.ui.device

import android.view.View
import android.widget.Checkable
import com.jalvetec.tea.utils.lastClickTime

class CollectionClickListener(
    private val target: View,
    private val time: Long,
    private val deviceFragment: DeviceFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > time || target is Checkable) {
            // The timestamp is updated before launching, so a fast double tap starts only one
            // activity.
            target.lastClickTime = currentTimeMillis
            CollectionActivity.startActivity(deviceFragment.requireActivity())
        }
    }
}
