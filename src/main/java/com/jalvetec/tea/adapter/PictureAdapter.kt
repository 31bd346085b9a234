/*
 * Shows picked pictures followed by an "add" tile, capped at maxCount entries. Data items and the
 * add tile use separate layouts chosen by itemType. setNewInstance rebuilds realData from the
 * given list, trims it and appends the add tile only while there is room, then passes realData to
 * setList.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.extension.loadCropImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.UploadUIEntity

class PictureAdapter(private val maxCount: Int) :
    BaseMultiItemQuickAdapter<UploadUIEntity, BaseViewHolder>() {

    val realData = mutableListOf<UploadUIEntity>()

    init {
        // 0: uploaded picture, 1: "add" button
        addItemType(UploadUIEntity.TYPE_DATA, R.layout.item_upload_data)
        addItemType(UploadUIEntity.TYPE_ADD, R.layout.item_upload_add)
        val item = UploadUIEntity()
        item.itemType = UploadUIEntity.TYPE_ADD
        // Starting with a single add tile means an adapter that has not yet received data still
        // shows the add button.
        addData(item)
        // Registers ivDelete so that taps on it reach the adapter's child click listener.
        addChildClickViewIds(R.id.ivDelete)
    }

    override fun convert(holder: BaseViewHolder, item: UploadUIEntity) {
        when (holder.itemViewType) {
            UploadUIEntity.TYPE_DATA -> {
                val path = item.filePath
                if (!path.isNullOrEmpty()) {
                    val ivUpload = holder.getView<ImageView>(R.id.ivUpload)
                    ivUpload.loadCropImage(path)
                }
            }
        }
    }

    override fun setNewInstance(list: MutableList<UploadUIEntity>?) {
        realData.clear()
        if (list != null) {
            val listItem = UploadUIEntity()
            listItem.itemType = UploadUIEntity.TYPE_ADD
            // With maxCount 9, a list of 12 keeps only the first 9 and gets no add tile. A list of
            // 9 is kept whole with no add tile. A list of 5 becomes 5 items plus the add tile, 6
            // rows in all.
            if (list.size > maxCount) {
                realData += list.subList(0, maxCount)
                super.setList(realData)
            } else if (list.size == maxCount) {
                realData += list
                super.setList(realData)
            } else if (list.size < maxCount) {
                realData += list
                realData += listItem
                super.setList(realData)
            }
        } else {
            // A null list empties the adapter through the base class, so realData stays empty and
            // the add tile is dropped too.
            super.setNewInstance(null)
        }
    }
}
