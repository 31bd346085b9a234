/*
 * Formats one saved brewing setting per row into a single info string and colors it by whether it
 * is marked as a favorite.
 */
package com.jalvetec.tea.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.device.FavoritesData
import com.jalvetec.tea.utils.CommonUtils

/**
 *
 * @Description:     收藏列表
 */
class CollectChildAdapter : BaseQuickAdapter<FavoritesData, BaseViewHolder>(R.layout.item_collection_child) {

    override fun convert(holder: BaseViewHolder, item: FavoritesData): Unit = with(holder) {
        val concentration = when {
            TextUtils.isEmpty(item.concentration) -> "1"
            item.concentration.toDouble() > 5 -> CommonUtils.getTeaValue(item.concentration).toString()
            else -> item.concentration
        }
        // The text is colored YE9 when is_favorites equals 1 and B20 for any other value.
        setText(
            R.id.tv_collect_info,
            context.getString(
                R.string.collect_info_format,
                item.number,
                item.water,
                item.temperature,
                item.duration,
                concentration
            )
        )
            .setTextColorRes(R.id.tv_collect_info, if (item.is_favorites == 1) R.color.YE9 else R.color.B20)
    }
}
