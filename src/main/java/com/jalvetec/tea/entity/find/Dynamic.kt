/*
 * Immutable record of one dynamic, with its text, author, image list and counters; flags such as
 * is_like and is_self are stored as Int rather than Boolean.
 */
package com.jalvetec.tea.entity.find

data class Dynamic(
        val comments: Int,
        val content: String,
        val create: String,
        val create_time: Int,
        val create_time_info: String,
        val flowers: Int,
        val id: Int,
        val images: ArrayList<String> = ArrayList(),
        val is_like: Int,
        val is_self: Int,
        val type: Int,
        val user:CommentUser,
        val user_id: Int,
        val views: Int
)
