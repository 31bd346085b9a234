/*
 * Lists TaskData entries with a title, a detail line built from the score, and an action button
 * whose background, color and label follow the task status.
 */
package com.jalvetec.tea.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.TaskData

class WalletTaskAdapter : BaseQuickAdapter<TaskData, BaseViewHolder>(R.layout.item_wallet_task) {
    override fun convert(holder: BaseViewHolder, item: TaskData) {
        holder.setText(R.id.tv_wallet_title, item.title)
            .setText(R.id.tv_wallet_detail, context.getString(R.string.wallet_score_done, item.score))
        val go = holder.getView<TextView>(R.id.tv_wallet_go)
        // Each branch sets background, text color and label together. A status outside 0 to 2
        // matches no branch and leaves the button as the recycled view last showed it.
        when (item.status) {
            //未完成
            0 -> {
                // Status 0 gets the outlined btn_input_line background, BL31 text and the tv_go
                // label.
                go.background = ContextCompat.getDrawable(context, R.drawable.btn_input_line)
                go.setTextColor(ContextCompat.getColor(context, R.color.BL31))
                go.text = context.getString(R.string.tv_go)
            }
            //待领取
            1 -> {
                go.background = ContextCompat.getDrawable(context, R.drawable.btn_input_bg)
                go.setTextColor(ContextCompat.getColor(context, R.color.white))
                go.text = context.getString(R.string.tv_receive)
            }
            //已完成
            2 -> {
                go.background = ContextCompat.getDrawable(context, R.drawable.bg_r100_line_gray)
                go.setTextColor(ContextCompat.getColor(context, R.color.GB7))
                go.text = context.getString(R.string.tv_receive_done)
            }
        }
    }
}
