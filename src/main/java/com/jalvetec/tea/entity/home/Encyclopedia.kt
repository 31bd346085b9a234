/*
 * A serializable encyclopedia category with its EncyclopediaData entries, usable as a multi-type
 * adapter item.
 */
package com.jalvetec.tea.entity.home

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class Encyclopedia(
        var class_type: Int,
        val id: Int,
        val list: MutableList<EncyclopediaData>,
        val name: String
) : Serializable,MultiItemEntity{
    /**
     * The adapter view type follows class_type, which is mutable.
     */
    override val itemType: Int
        get() = class_type
}
