/*
 * Renders encyclopedia sections, each drawn with one of three layouts picked by its itemType, and
 * each holding a nested grid of entries. onItemViewHolderCreated wires a holder's own inner
 * adapter and grid once, when the holder is created. convert then sets the title, swaps in the
 * section's list and reinstalls the tap handler on every bind. Entry taps leave through the
 * listener given to setOnClickListener.
 */
package com.jalvetec.tea.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.Encyclopedia
import com.jalvetec.tea.entity.home.EncyclopediaData

class EncyclopediaAdapter : BaseMultiItemQuickAdapter<Encyclopedia, EncyclopediaViewHolder>() {

    interface OnClickListener {
        fun onAdapterClick(item: EncyclopediaData)
    }

    /**
     * Only item types 1, 2 and 3 get layouts, and the when blocks below handle only these values.
     */
    init {
        addItemType(1, R.layout.item_encyclopedia_one)
        addItemType(2, R.layout.item_encyclopedia_two)
        addItemType(3, R.layout.item_encyclopedia_three)
    }

    /**
     * Stays null until setOnClickListener is called; while it is null, entry taps are ignored.
     */
    private var itemListener: OnClickListener? = null

    override fun convert(holder: EncyclopediaViewHolder, item: Encyclopedia) {
        when (item.itemType) {
            1 -> {
                holder.setText(R.id.tv_encyclopedia_title_a, item.name)
                holder.mOneAdapter.setNewInstance(item.list)
                // Set anew on each bind because a recycled holder may now show another section;
                // data[position] reads from the list just passed to setNewInstance.
                holder.mOneAdapter.setOnItemClickListener { _, _, position ->
                    itemListener?.onAdapterClick(holder.mOneAdapter.data[position])
                }
            }
            2 -> {
                holder.setText(R.id.tv_encyclopedia_title_b, item.name)
                holder.mTwoAdapter.setNewInstance(item.list)
                holder.mTwoAdapter.setOnItemClickListener { _, _, position ->
                    itemListener?.onAdapterClick(holder.mTwoAdapter.data[position])
                }
            }
            3 -> {
                holder.setText(R.id.tv_encyclopedia_title_c, item.name)
                holder.mThreeAdapter.setNewInstance(item.list)
                holder.mThreeAdapter.setOnItemClickListener { _, _, position ->
                    itemListener?.onAdapterClick(holder.mThreeAdapter.data[position])
                }
            }
        }
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.itemListener = listener
    }

    override fun onItemViewHolderCreated(viewHolder: EncyclopediaViewHolder, viewType: Int) {
        when (viewType) {
            1 -> {
                viewHolder.getView<RecyclerView>(R.id.rc_encyclopedia_one).run {
                    // Type 1 grids use two columns, so 5 entries fill 3 rows; types 2 and 3 use
                    // three columns.
                    layoutManager = GridLayoutManager(context, 2)
                    adapter = viewHolder.mOneAdapter
                }
            }
            2 -> {
                viewHolder.getView<RecyclerView>(R.id.rc_encyclopedia_two).run {
                    layoutManager = GridLayoutManager(context, 3)
                    adapter = viewHolder.mTwoAdapter
                }
            }
            3 -> {
                viewHolder.getView<RecyclerView>(R.id.rc_encyclopedia_three).run {
                    layoutManager = GridLayoutManager(context, 3)
                    adapter = viewHolder.mThreeAdapter
                }
            }
        }
    }
}
