/*
 * Handles child-view clicks in tea-log record rows by adding the record to favorites or cancelling
 * its favorite, depending on its favorites_id.
 */
package com.jalvetec.tea.ui.device

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.adapter.DeviceRecordAdapter

internal class DeviceRecordChildClickListener(
    private val recordAdapter: DeviceRecordAdapter,
    private val deviceFragment: DeviceFragment
) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>, view: View, pos: Int
    ) {
        // The row is looked up in recordAdapter's own data, not in the adapter argument.
        val entity = recordAdapter.data[pos]
        // A favorites_id of 0 selects the add path; any other value is passed to the cancel
        // request.
        if (entity.favorites_id == 0) {
            // The record id is stored on the fragment before the add request is made.
            deviceFragment.favoritesId = entity.id
            deviceFragment.viewModel.value.makingTeaLogFavorites(entity.id)
        } else deviceFragment.viewModel.value.teaLogFavoritesCancel(entity.favorites_id)
    }
}
