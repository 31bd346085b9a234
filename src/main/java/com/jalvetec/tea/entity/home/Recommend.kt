/*
 * Pairs a name that defaults to empty with a required Int type.
 */
package com.jalvetec.tea.entity.home

data class Recommend(
    val name: String = "",
    val type: Int
)
