/*
 * Plain, non-data class holding ten read-only login properties, including a token string; none has
 * a default, so every value must be supplied at construction.
 */
package com.jalvetec.tea.entity.login

class AppLoginResponse(
        val avatar: String,
        val create_time: Int,
        val gender: Int,
        val id: Int,
        val is_new_member: Int,
        val mobile: String,
        val nickname: String,
        val score: Int,
        val token: String,
        val update_time: Int
)
