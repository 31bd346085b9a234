/*
 * Immutable data class pairing name and ratio strings with two integer values.
 */
package com.jalvetec.tea.entity.home

data class Today(
        val name: String,
        val ratio: String,
        val type: Int,
        val value: Int
)
