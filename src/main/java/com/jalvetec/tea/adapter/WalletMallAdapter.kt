/*
 * Binds GoodData into item_wallet_mall rows: the cover image with ic_exchange_bg for both drawable
 * arguments, the name, and the score formatted through score_format.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadCropImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.GoodData

class WalletMallAdapter : BaseQuickAdapter<GoodData, BaseViewHolder>(R.layout.item_wallet_mall) {
    override fun convert(holder: BaseViewHolder, item: GoodData) {
        holder.getView<ImageView>(R.id.img_mall_bg)
            .loadCropImage(item.cover, R.mipmap.ic_exchange_bg, R.mipmap.ic_exchange_bg)
        holder.setText(R.id.tv_mall_title, item.name)
            .setText(R.id.tv_mall_integral, context.getString(R.string.score_format, item.score.toString()))
    }
}
