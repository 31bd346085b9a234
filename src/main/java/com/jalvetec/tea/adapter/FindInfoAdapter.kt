/*
 * Binds one comment to a row showing the commenter's circular avatar, nickname, content and
 * creation time.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.find.Comment

class FindInfoAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_find_info) {

    override fun convert(holder: BaseViewHolder, item: Comment) {
        // A null avatar is replaced by an empty string, and ic_user_default is supplied for both
        // drawable arguments so a fallback image is available.
        holder.getView<ImageView>(R.id.img_find_avatar).loadCircleImage(
            item.user.avatar ?: "",
            0,
            0,
            R.mipmap.ic_user_default,
            R.mipmap.ic_user_default
        )

        holder.setText(R.id.tv_find_name, item.user.nickname)
            .setText(R.id.tv_find_content, item.content)
            .setText(R.id.tv_find_time, item.create)
    }
}
