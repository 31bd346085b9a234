/*
 * Mutable holder of a selection flag, position, nullable name and value, all defaulted.
 */
package com.jalvetec.tea.entity.mine

data class TeaEntity(
    var selected: Boolean = false,
    var position: Int = 0,
    var name: String? = "",
    var value: Int = 0,
)
