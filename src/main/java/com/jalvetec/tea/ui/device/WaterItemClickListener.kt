/*
 * Changes which water item is selected in the fragment's list when a row is clicked. Clicks do
 * nothing while the fragment's teaState is true.
 */
package com.jalvetec.tea.ui.device

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jalvetec.tea.adapter.WaterAdapter
import com.jalvetec.tea.entity.device.WaterInfo

internal class WaterItemClickListener(
    private val waterAdapter: WaterAdapter,
    private val deviceFragment: DeviceFragment
) : OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>, view: View, pos: Int
    ) {
        if (!deviceFragment.teaState) {
            // Every entry in mWaterList is deselected first.
            for (waterInfo in deviceFragment.mWaterList) {
                waterInfo.selected = false
            }
            val waterInfo: WaterInfo = waterAdapter.data[pos]
            // After the clear, this sets the item to true if it is one of the mWaterList entries.
            waterInfo.selected = !waterInfo.selected
            // A full refresh is used because more than one row's selection can change.
            waterAdapter.notifyDataSetChanged()
        }
    }
}
