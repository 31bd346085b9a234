/*
 * Holds an id, a telephone string and an integer type.
 */
package com.jalvetec.tea.entity.mine

data class ServiceInfo(
    val id: Int,
    val telephone: String,
    val type: Int
)
