/*
 * Holds one mutable selection flag, which is false by default.
 */
package com.jalvetec.tea.entity

data class PrivacyOrNot(
    var isSelect: Boolean = false
)
