/*
 * Binds ranking rows with a position number, nickname and circular avatar, and the sum formatted
 * through the unit_only_tea resource.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.HomeRank

class HomeRankAdapter : BaseQuickAdapter<HomeRank, BaseViewHolder>(R.layout.item_home_rank) {

    override fun convert(holder: BaseViewHolder, item: HomeRank) {
        // The shown rank is the holder's adapter position plus 3, so the first row reads 3 and the
        // fifth reads 7.
        holder.setText(R.id.tv_rank_position, (holder.adapterPosition + 3).toString())
            .setText(R.id.tv_rank_nick, item.nickname)
            .setText(R.id.tv_today_drink, context.getString(R.string.unit_only_tea, item.sum.toString()))

        holder.getView<ImageView>(R.id.img_rank_avatar).loadCircleImage(
            item.avatar,
            0,
            0,
            R.mipmap.ic_user_default,
            R.mipmap.ic_user_default
        )
    }
}
