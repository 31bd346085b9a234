/*
 * Binds one encyclopedia entry to the larger card layout, loading its image through loadRoundImage
 * and showing its name as the title. EncyclopediaAdapter uses it as the inner adapter of type 1
 * sections, laid out in two columns.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadRoundImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.EncyclopediaData

class EncyclopediaOneAdapter : BaseQuickAdapter<EncyclopediaData, BaseViewHolder>(

    R.layout.item_encyclopedia_larger) {

    override fun convert(holder: BaseViewHolder, item: EncyclopediaData) {
        holder.getView<ImageView>(R.id.img_larger_bg).loadRoundImage(item.image, 10)
        holder.setText(R.id.tv_larger_title, item.name)
    }
}
