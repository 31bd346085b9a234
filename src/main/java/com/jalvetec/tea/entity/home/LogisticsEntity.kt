/*
 * Pairs express name and number with LogisticData entries; every field defaults to empty.
 */
package com.jalvetec.tea.entity.home

data class LogisticsEntity(
    val cover: String = "",
    val express_name: String = "",
    val express_number: String = "",
    val logistics: MutableList<LogisticData> = ArrayList(),
    val name: String = ""
)
