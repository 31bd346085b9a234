/*
 * A data class for one item with counts, an author, images and flags; only images has a default.
 */
package com.jalvetec.lib.entity

data class DynamicData(val comments: Int
        , val content: String
        , val create: String
        , val create_time: Int
        , val create_time_info: String
        , val flowers: Int
        , val id: Int
        , val images: ArrayList<String> = ArrayList<String>()
        , val is_like: Int
        , val is_self: Int
        , val type: Int
        , val user: User
        , val user_id: Int
        , val views: Int)
