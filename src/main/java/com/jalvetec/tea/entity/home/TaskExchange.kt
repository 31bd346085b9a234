/*
 * Wraps a single required order string in a data class.
 */
package com.jalvetec.tea.entity.home

data class TaskExchange(
    val order: String
)
