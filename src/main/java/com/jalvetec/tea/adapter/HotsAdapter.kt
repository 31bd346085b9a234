/*
 * Binds each HotArticle into an item_hots_list row of a BaseQuickAdapter list: the cover URL goes
 * through loadRoundImage into the background image, and the name goes into the title.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadRoundImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.HotArticle

class HotsAdapter : BaseQuickAdapter<HotArticle, BaseViewHolder>(R.layout.item_hots_list) {
    override fun convert(holder: BaseViewHolder, item: HotArticle) {
        holder.getView<ImageView>(R.id.img_hots_bg).loadRoundImage(item.cover)
        holder.setText(R.id.tv_hots_title, item.name)
    }
}
