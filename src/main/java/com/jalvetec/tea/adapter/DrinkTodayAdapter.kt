/*
 * Shows today's tea list, with each tea's name, its amount in ml and a progress bar for its share.
 */
package com.jalvetec.tea.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.Today

/**
 *
 * @Description:     今日茶单
 */
class DrinkTodayAdapter : BaseQuickAdapter<Today, BaseViewHolder>(R.layout.item_drink_today) {

    override fun convert(holder: BaseViewHolder, item: Today) = with(holder) {
        holder.setText(R.id.tv_today_tea, item.name)
            .setText(R.id.tv_today_drink, context.getString(R.string.unit_only_ml, item.value.toString()))
        // ratio is scaled to a percent and truncated, so 0.456 gives 45.
        holder.getView<ProgressBar>(R.id.progress_today_tea).progress = (item.ratio.toFloat() * 100).toInt()
    }
}
