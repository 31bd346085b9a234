/*
 * Plain class wrapping one secret_key string, which takes its default when no argument is passed.
 */
package com.jalvetec.tea.entity.login

class ForgetResponse(
    val secret_key: String = ""
)
