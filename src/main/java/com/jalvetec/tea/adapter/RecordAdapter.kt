/*
 * Fills each item_exchange_record row with an ExchangeRecord's title and creation time; nothing
 * else in the row is bound.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.ExchangeRecord

class RecordAdapter : BaseQuickAdapter<ExchangeRecord, BaseViewHolder>(R.layout.item_exchange_record) {
    override fun convert(holder: BaseViewHolder, item: ExchangeRecord) {
        holder.setText(R.id.tv_record_name, item.title)
            .setText(R.id.tv_record_time, item.create)
    }
}
