/*
 * Holds the task fields as required read-only values with no defaults.
 */
package com.jalvetec.tea.entity.home

data class TaskData(
    val complete: Int,
    val num: String,
    val score: String,
    val status: Int,
    val task_key: String,
    val title: String
)
