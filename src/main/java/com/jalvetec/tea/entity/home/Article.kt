/*
 * An immutable article entry; HomeInfo carries a list of these.
 */
package com.jalvetec.tea.entity.home

data class Article(
    val details: String,
    val id: Int,
    val name: String
)
