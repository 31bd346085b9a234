/*
 * Inflates item_share_list for each string in the list without binding any data to the row.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R

class ShareAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_share_list) {
    override fun convert(holder: BaseViewHolder, item: String) {

    }
}
