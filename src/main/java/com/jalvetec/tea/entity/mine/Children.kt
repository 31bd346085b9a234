/*
 * Middle tier of the region tree, listed under AreaAddress and holding third-tier ChildrenX
 * entries.
 */
package com.jalvetec.tea.entity.mine

import com.contrarywind.interfaces.IPickerViewData

/**
 * @description: 地区第二级bean
 */
data class Children(
    val children: List<ChildrenX>,
    val id: Int,
    val name: String,
    val pid: Int,
    val pinyin: String,
    val zip: String
) : IPickerViewData {
    /**
     * Picker wheels label this tier by name only.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
