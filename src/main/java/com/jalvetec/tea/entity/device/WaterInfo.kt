/*
 * Pairs a selected flag, off by default, with a nullable name and value.
 */
package com.jalvetec.tea.entity.device

data class WaterInfo(var selected: Boolean = false, var name: String? = "", var value: String? = "")
