/*
 * Spaces grid cells evenly by splitting hSpacing between neighbouring cells according to column
 * index; includeEdge adds outer gaps on the sides and top.
 */
package com.jalvetec.lib.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格等间距分隔
 */
class GridItemDecoration(private val hSpacing: Int, private val vSpacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A layout manager that is not a GridLayoutManager is treated as a single column.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // With 3 spans and hSpacing 30, column 0 gets left 30 and right 10, and column 1 gets
            // 20 and 20, so facing sides always add up to 30.
            outRect.left = hSpacing - column * hSpacing / spanCount
            outRect.right = (column + 1) * hSpacing / spanCount
            if (position < spanCount) outRect.top = vSpacing
            outRect.bottom = vSpacing
        } else {
            // Without edges, 3 spans and 30 give left/right of 0/20, 10/10 and 20/0, with no outer
            // gap.
            outRect.left = column * hSpacing / spanCount
            outRect.right = hSpacing - (column + 1) * hSpacing / spanCount
            if (position >= spanCount) outRect.top = vSpacing
        }
    }
}
