/*
 * Binds one encyclopedia entry to the midel layout, loading its image through loadCircleImage and
 * showing its name as the title. EncyclopediaAdapter uses it inside type 2 sections, laid out in a
 * three-column grid.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.EncyclopediaData

class EncyclopediaTwoAdapter : BaseQuickAdapter<EncyclopediaData, BaseViewHolder>(

    R.layout.item_encyclopedia_midel) {

    override fun convert(holder: BaseViewHolder, item: EncyclopediaData) {
        holder.getView<ImageView>(R.id.img_midel_top).loadCircleImage(item.image)
        holder.setText(R.id.tv_midel_title, item.name)
    }
}
