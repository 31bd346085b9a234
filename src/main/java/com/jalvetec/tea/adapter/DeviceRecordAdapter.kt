/*
 * Shows each brewing record with its tea name from TEA_VALUE, a count line, and a detail line of
 * water, temperature, duration and concentration. A state icon is selected when the record is a
 * favorite.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.device.FavoritesData
import com.jalvetec.tea.utils.TEA_VALUE

/**
 *
 * @Description:     茶录
 */
class DeviceRecordAdapter : BaseQuickAdapter<FavoritesData, BaseViewHolder>(R.layout.item_device_record) {

    override fun convert(holder: BaseViewHolder, item: FavoritesData) = with(holder) {
        // Types 2 and above drop by 2, so type 4 maps to index 2.
        val index = if (item.type >= 2) (item.type - 2) else item.type
        val teaName = TEA_VALUE[index]
        setText(R.id.tv_device_name, teaName)
            .setText(
                R.id.tv_device_times, context.getString(
                    R.string.device_sum_format,
                    item.number
                )
            )
            .setText(
                R.id.tv_device_detail, context.getString(
                    R.string.device_story_format,
                    item.water,
                    item.temperature,
                    item.duration,
                    item.concentration
                )
            )

        // A favorites_id above 0 selects the icon, while 0 or below leaves it unselected.
        holder.getView<ImageView>(R.id.tv_device_state).isSelected = item.favorites_id > 0
    }
}
