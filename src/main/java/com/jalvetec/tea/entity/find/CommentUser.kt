/*
 * Minimal user profile of id, nickname and avatar string, reused as the author of both Comment and
 * Dynamic.
 */
package com.jalvetec.tea.entity.find

data class CommentUser(
    val avatar:String,
    val id:Int,
    val nickname:String
)
