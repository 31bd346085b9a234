/*
 * Holder for post cards that sets up the nested three-column image grid once, at creation, so each
 * bind only needs to swap the grid's data.
 */
package com.jalvetec.tea.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R

class FindViewHolder(view: View) : BaseViewHolder(view) {

    val mAdapter = PostChildAdapter()

    /**
     * Refers to the same RecyclerView that init configures.
     */
    var rvStaffChild: RecyclerView? = getView<RecyclerView>(R.id.rv_post_child)

    init {
        val rvPostChild = getView<RecyclerView>(R.id.rv_post_child)
        rvPostChild.layoutManager = GridLayoutManager(rvPostChild.context, 3)
        rvPostChild.adapter = mAdapter
    }
}
