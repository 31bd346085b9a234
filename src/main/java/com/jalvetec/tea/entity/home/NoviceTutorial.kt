/*
 * Holds video and graphic strings; both default to empty strings.
 */
package com.jalvetec.tea.entity.home

data class NoviceTutorial(
    val video: String = "",
    val graphic: String = ""
)
