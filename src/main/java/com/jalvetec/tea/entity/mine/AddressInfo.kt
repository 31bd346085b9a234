package com.jalvetec.tea.entity.mine

import java.io.Serializable

/**
 * @description: 收货地址model
 */
data class AddressInfo(
    var address: String = "",
    var area: MutableList<String> = mutableListOf(),
    var area_zip:String = "",
    val create_time: Int = 0,
    var gender: Int = 0,
    val id: Int = 0,
    var is_default: Int = 0,
    var mobile: String = "",
    val user_id: Int = 0,
    var user_name: String = ""
) : Serializable
