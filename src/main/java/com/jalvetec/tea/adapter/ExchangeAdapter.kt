/*
 * Lists exchange records with their name and score, and forwards taps on each record's logistics
 * and over buttons, with that record, to a single listener.
 */
package com.jalvetec.tea.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.ExchangeRecord

class ExchangeAdapter : BaseQuickAdapter<ExchangeRecord, BaseViewHolder>(R.layout.item_exchange_my) {

    /**
     * Stays null until setOnItemClick is called; until then both buttons do nothing when tapped.
     */
    private var listener: OnClickListener? = null

    override fun convert(holder: BaseViewHolder, item: ExchangeRecord) {
        holder.setText(R.id.tv_exchange_title, item.name)
            .setText(R.id.tv_exchange_detail, context.getString(R.string.score_format, item.score.toString()))
        holder.getView<TextView>(R.id.tv_exchange_logistics).setOnClickListener {
            listener?.onLogistics(item)
        }
        holder.getView<TextView>(R.id.tv_exchange_over).setOnClickListener {
            listener?.onOver(item)
        }
    }

    interface OnClickListener {
        fun onLogistics(item: ExchangeRecord)
        fun onOver(item: ExchangeRecord)
    }

    fun setOnItemClick(listener: OnClickListener) {
        this.listener = listener
    }
}
