/*
 * Shows each tea name string beside an image taken from TEA_RES at the row's layout position.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.TEA_RES

class TeaAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tea_list) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_tea_name, item)
            .setImageResource(R.id.img_tea_list, TEA_RES[holder.layoutPosition])
    }
}
