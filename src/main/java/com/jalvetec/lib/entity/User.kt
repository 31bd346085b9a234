/*
 * Data holder for a user's nickname and an avatar that may be null.
 */
package com.jalvetec.lib.entity

data class User(val avatar: String?, val nickname: String)
