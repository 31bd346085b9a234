/*
 * Immutable user record in which every property has a default value.
 */
package com.jalvetec.tea.entity.home

/**
 * The defaults allow a no-argument User() call, giving id 0.
 */
data class User(
        val avatar: String = "",
        val id: Int = 0,
        val nickname: String = ""
)
