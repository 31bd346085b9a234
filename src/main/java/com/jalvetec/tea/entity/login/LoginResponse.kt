/*
 * Plain, non-data class of 22 read-only properties, all non-null and without defaults, so each
 * must be given when constructing it.
 */
package com.jalvetec.tea.entity.login

/**
 * jointime and logintime are typed Any, so code reading them must check or cast the runtime type
 * before using either value.
 */
class LoginResponse(
        val age: Int,
        val avatar: String,
        val create_time: Int,
        val equipment: Int,
        val gender: Int,
        val id: Int,
        val inviter: Int,
        val joinip: String,
        val jointime: Any,
        val loginfailure: Int,
        val loginip: String,
        val logintime: Any,
        val mobile: String,
        val nickname: String,
        val password: String,
        val salt: String,
        val score: Int,
        val status: Int,
        val tea_plant_water: Int,
        val token: String,
        val update_time: Int,
        val verification: String
)
