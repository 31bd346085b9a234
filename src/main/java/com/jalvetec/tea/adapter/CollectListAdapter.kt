/*
 * Binds each collected article to a row with a rounded cover image, a circular author avatar, and
 * the title, author nickname and creation time as text.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.lib.extension.loadRoundImage
import com.jalvetec.lib.widget.image.transform.RoundedCornersTransformation
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.mine.ArticleList

/**
 *
 * @Description:     收藏文章列表
 */
class CollectListAdapter : BaseQuickAdapter<ArticleList, BaseViewHolder>(R.layout.item_collect_list) {

    override fun convert(holder: BaseViewHolder, item: ArticleList): Unit = with(holder) {
        // A null cover is passed as an empty string, with ic_device_bg given for both drawable
        // arguments. The value 5 and CornerType.ALL set the rounding for all corners.
        holder.getView<ImageView>(R.id.img_collect_avatar).loadRoundImage(
            item.cover ?: "",
            5,
            RoundedCornersTransformation.CornerType.ALL,
            R.mipmap.ic_device_bg,
            R.mipmap.ic_device_bg
        )
        // The avatar gets the same null-to-empty handling, with ic_user_default for both drawable
        // arguments.
        holder.getView<ImageView>(R.id.img_collect_user).loadCircleImage(
            item.avatar ?: "",
            0,
            0,
            R.mipmap.ic_user_default,
            R.mipmap.ic_user_default
        )
        // create_time is shown exactly as received, with no formatting.
        holder.setText(R.id.tv_collect_title, item.name)
            .setText(R.id.tv_collect_user, item.nickname)
            .setText(R.id.tv_collect_time, item.create_time)
    }
}
