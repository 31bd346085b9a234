/*
 * Binds MessageInfo items into item_news_list rows, putting the creation time, name and
 * short_details into three text views.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.mine.MessageInfo

class NewsAdapter : BaseQuickAdapter<MessageInfo, BaseViewHolder>(R.layout.item_news_list) {
    override fun convert(holder: BaseViewHolder, item: MessageInfo) {
        holder.setText(R.id.tvNotificationDate, item.create)
            .setText(R.id.tv_news_title, item.name)
            .setText(R.id.tv_news_content, item.short_details)
            .setGone(R.id.view_news_news, item.status == 1)
    }
}
