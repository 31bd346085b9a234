/*
 * Binds one encyclopedia entry to the small layout, loading its image through loadImage and
 * showing its name. EncyclopediaAdapter uses it as the inner adapter of type 3 sections, laid out
 * in a three-column grid.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.EncyclopediaData

class EncyclopediaThreeAdapter : BaseQuickAdapter<EncyclopediaData, BaseViewHolder>(

    R.layout.item_encyclopedia_small) {

    override fun convert(holder: BaseViewHolder, item: EncyclopediaData) {
        holder.getView<ImageView>(R.id.img_small_bg).loadImage(item.image)
        holder.setText(R.id.tv_small_name, item.name)
    }
}
