package com.jalvetec.tea.entity.mine

import java.io.Serializable

/**
 * @description: 通知model
 */
data class MessageInfo(
    val article_hot_id: Int,
    val create: String,
    val create_time: Int,
    val id: Int,
    val name: String,
    val status: Int,
    val short_details: String
) : Serializable
