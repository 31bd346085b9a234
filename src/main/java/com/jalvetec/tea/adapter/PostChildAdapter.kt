/*
 * Loads each image URL string into the img_avatar view of an item_post_child row, passing 10 with
 * CornerType.ALL and using ic_post_bg for both drawable arguments.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadRoundImage
import com.jalvetec.lib.widget.image.transform.RoundedCornersTransformation
import com.jalvetec.tea.R

class PostChildAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_post_child) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<ImageView>(R.id.img_avatar)
            .loadRoundImage(item, 10, RoundedCornersTransformation.CornerType.ALL, R.mipmap.ic_post_bg, R.mipmap.ic_post_bg)
    }
}
