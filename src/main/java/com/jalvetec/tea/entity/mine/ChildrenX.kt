/*
 * Leaf tier of the region tree, with no children list below it.
 */
package com.jalvetec.tea.entity.mine

import com.contrarywind.interfaces.IPickerViewData

/**
 * @description: 地区第三级bean
 */
data class ChildrenX(
    val id: Int,
    val name: String,
    val pid: Int,
    val pinyin: String,
    val zip: String
) : IPickerViewData {
    /**
     * Returns name as the picker label.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
