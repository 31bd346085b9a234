/*
 * Renders LogisticData entries as item_logistics_list rows showing each entry's context text and
 * time, with the row at layout position 0 styled apart from the rest.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.LogisticData

class LogisticsAdapter : BaseQuickAdapter<LogisticData, BaseViewHolder>(R.layout.item_logistics_list) {
    override fun convert(holder: BaseViewHolder, item: LogisticData) {
        // Row 0 hides view_logistics_first and gets a selected image; every later row shows that
        // view and has an unselected image.
        holder.setVisible(R.id.view_logistics_first, holder.layoutPosition != 0)
            .setText(R.id.tv_logistics_content, item.context)
            .setText(R.id.tv_logistics_time, item.time)
            .getView<ImageView>(R.id.img_logistics_selected).isSelected = holder.layoutPosition == 0
    }
}
