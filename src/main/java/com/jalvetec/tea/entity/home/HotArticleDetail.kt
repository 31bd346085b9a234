/*
 * Holds article fields as read-only values; only cover_type and is_favorites have defaults, so
 * every other argument must be passed.
 */
package com.jalvetec.tea.entity.home

class HotArticleDetail(
    val admin_id: Int,
    val cover: String,
    val cover_type: Int = 0,
    val cover_video: String,
    val create_time: String,
    val details: String,
    val favorites_num: Int,
    val id: Int,
    val is_favorites: Int = 0,
    val name: String,
    val share_num: Int,
    val status: Int,
    val user: User,
    val views_num: Int
)
