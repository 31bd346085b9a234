/*
 * Shows each tea preference as a row whose container is selected when item.selected is true, along
 * with its name and image.
 */
package com.jalvetec.tea.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.mine.TeaEntity
import com.jalvetec.tea.utils.TEA_RES

/**
 *
 * @Description:     用户喜好配置
 */
class ConfigureAdapter : BaseQuickAdapter<TeaEntity, BaseViewHolder>(R.layout.item_configure_list) {


    override fun convert(holder: BaseViewHolder, item: TeaEntity): Unit = with(holder) {
        getView<LinearLayout>(R.id.ll_tea_all).apply {
            isSelected = item.selected
        }
        // The image is chosen by layoutPosition rather than by item data, so the list order must
        // match the order of TEA_RES.
        setText(R.id.tv_configure_name, item.name)
            .setImageResource(R.id.img_configure_tea, TEA_RES[layoutPosition])
    }

}
