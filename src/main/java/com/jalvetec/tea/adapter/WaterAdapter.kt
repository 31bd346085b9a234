/*
 * Shows the name and value of each WaterInfo and mirrors the item's selected flag onto the row
 * container.
 */
package com.jalvetec.tea.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.device.WaterInfo

class WaterAdapter : BaseQuickAdapter<WaterInfo, BaseViewHolder>(R.layout.item_water_list) {
    override fun convert(holder: BaseViewHolder, item: WaterInfo) {
        holder.setText(R.id.tv_water_name, item.name)
            .setText(R.id.tv_water_value, item.value)
        // Selection lives in WaterInfo, so a change appears only after the item is rebound, for
        // example through a notify call.
        holder.getView<LinearLayout>(R.id.ll_water_all).isSelected = item.selected
    }
}
