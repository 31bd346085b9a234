/*
 * Holds image, second and url as strings; none has a default.
 */
package com.jalvetec.tea.entity.home

data class OpenAd(
    val image: String,
    val second: String,
    val url: String
)
