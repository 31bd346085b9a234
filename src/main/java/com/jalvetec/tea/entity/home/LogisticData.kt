package com.jalvetec.tea.entity.home

/**
 * 物流的详情信息
 */
data class LogisticData(
    val context: String = "",
    val time: String = ""
)
