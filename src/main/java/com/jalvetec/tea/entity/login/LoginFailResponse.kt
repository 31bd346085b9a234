/*
 * Data holder wrapping one LoginFailData in a non-null data property.
 */
package com.jalvetec.tea.entity.login

data class LoginFailResponse(val data: LoginFailData)
