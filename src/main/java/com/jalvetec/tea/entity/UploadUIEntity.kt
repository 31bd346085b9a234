/*
 * Describes a list item that holds either a file path or an add slot.
 */
package com.jalvetec.tea.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UploadUIEntity(var filePath: String? = null) : MultiItemEntity {

    /**
     * Defaults to TYPE_DATA (0); set it to TYPE_ADD (1) for the add item.
     */
    override var itemType: Int = 0

    companion object {
        const val TYPE_DATA = 0
        const val TYPE_ADD = 1
    }
}
