/*
 * Holds a nested RecyclerView that is wired once, when the holder is created, to its own
 * CollectChildAdapter. CollectionAdapter refills that adapter on every bind.
 */
package com.jalvetec.tea.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R

/**
 *
 * @Description:     收藏嵌套列表
 */
class CollectionViewHolder(view: View) : BaseViewHolder(view) {

    var rvStaffChild: RecyclerView? = null

    /**
     * Each holder has one child adapter, which is reused when the holder is recycled.
     */
    val mAdapter = CollectChildAdapter()

    init {
        rvStaffChild = getView(R.id.recycler_collect)
        rvStaffChild?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }
}
