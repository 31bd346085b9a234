/*
 * Data class wrapping a single share URL string.
 */
package com.jalvetec.tea.entity.find

data class PictureData(
    val share_url: String

)
