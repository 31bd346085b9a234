/*
 * Top tier of a region tree; its children list holds second-tier Children entries.
 */
package com.jalvetec.tea.entity.mine

import com.contrarywind.interfaces.IPickerViewData

/**
 * @description: 地区bean1
 */
class AreaAddress(
    val children: List<Children>,
    val id: Int,
    val name: String,
    val pid: Int,
    val pinyin: String,
    val zip: String
) : IPickerViewData {
    /**
     * A picker wheel shows this entry by its name.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
