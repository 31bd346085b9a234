/*
 * Mutable user profile fields; not a data class, so no value-based equality or copy.
 */
package com.jalvetec.tea.entity.mine

class UserInfoResponse(
    var inPutAddress: String,
    var address: MutableList<String> = mutableListOf(),
    var age: String,
    var avatar: String,
    var user_id: String,
    var gender: Int,
    var mobile: String,
    var nickname: String,
)
