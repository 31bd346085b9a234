/*
 * Combines a score string, one SignData value and mutable GoodData and TaskData lists.
 */
package com.jalvetec.tea.entity.home

class TaskList(
    val score: String,
    val goods: MutableList<GoodData>,
    val sign: SignData,
    val task: MutableList<TaskData>
)
