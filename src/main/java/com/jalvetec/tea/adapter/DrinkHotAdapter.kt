/*
 * Binds each popular-variety article to a row, with its name as the title and its details as the
 * body text. No images or click handling are set here.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.Article

/**
 *
 * @Description:     热门品种
 */
class DrinkHotAdapter : BaseQuickAdapter<Article, BaseViewHolder>(R.layout.item_drink_hot) {

    override fun convert(holder: BaseViewHolder, item: Article): Unit = with(holder) {
        holder.setText(R.id.tv_hot_title, item.name)
            .setText(R.id.tv_hot_info, item.details)
    }
}
