/*
 * Immutable record of one comment, holding its author as a nested CommentUser plus the ids that
 * link it to a dynamic.
 */
package com.jalvetec.tea.entity.find

data class Comment(
    val content: String,
    val create: String,
    val create_time: Int,
    val create_time_info: String,
    val dynamic_id: Int,
    val dynamic_user_id: Int,
    val id: Int,
    val user:CommentUser,
    val user_id: Int
)
