package com.jalvetec.tea.entity.home

/**
 * 列表中的 sign 对象的实体
 */
data class SignData(
    val score: String,
    val complete: Int,
    val num: String,
    val status: Int
)
