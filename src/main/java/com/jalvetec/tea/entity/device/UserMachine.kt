/*
 * Describes a machine tied to a user_id. Its nullable text fields default to empty strings and its
 * integer fields default to zero.
 */
package com.jalvetec.tea.entity.device

data class UserMachine(var isSelect: Int = 0, var id: String? = "", var user_id: Int = 0, var machine_id: String? = "", var name: String? = "", var mac: String? = "",
                       var create_time: Int = 0, var last_time: Int = 0, var version: String? = "")
