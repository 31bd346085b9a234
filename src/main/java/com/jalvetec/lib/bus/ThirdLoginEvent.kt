package com.jalvetec.lib.bus

/*******
 * 描述：第三方登录结果都总线事件
 */
data class ThirdLoginEvent(val success: Boolean, val code :String)
