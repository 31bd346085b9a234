/*
 * Data class of two required, non-null strings, oauth_id and oauth_token, with structural
 * equality.
 */
package com.jalvetec.tea.entity.login

data class LoginFailData(
        val oauth_id: String,
        val oauth_token: String
)
