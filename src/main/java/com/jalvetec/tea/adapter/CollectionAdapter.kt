/*
 * Renders each favorite group as a row with a tea name and image chosen by type, plus a nested
 * list of its entries. The edit button passes the group to the listener set through
 * setOnClickListener.
 */
package com.jalvetec.tea.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.device.Favorites
import com.jalvetec.tea.utils.TEA_RES
import com.jalvetec.tea.utils.TEA_VALUE

/**
 *
 * @Description:     收藏页面
 */
class CollectionAdapter : BaseQuickAdapter<Favorites, CollectionViewHolder>(R.layout.item_collection_list) {

    private var itemListener: OnClickListener? = null

    override fun convert(holder: CollectionViewHolder, item: Favorites) = with(holder) {
        // Types 2 and above are shifted down by 2, so type 3 uses index 1. The result must be a
        // valid index into TEA_VALUE and TEA_RES.
        val index = if (item.type >= 2) (item.type - 2) else item.type
        holder.setText(R.id.tv_collect_name, TEA_VALUE[index])
            .setImageResource(R.id.img_collect_tea, TEA_RES[index])
        holder.getView<TextView>(R.id.tv_collect_edit).setOnClickListener {
            itemListener?.onCollectEdit(item)
        }
        holder.mAdapter.setNewInstance(item.list)
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.itemListener = listener
    }

    interface OnClickListener {
        fun onCollectEdit(item: Favorites)
    }
}
