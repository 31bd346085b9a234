/*
 * Both fields are nullable, but they default to empty strings rather than null.
 */
package com.jalvetec.lib.entity

data class Upload(val path: String? = "", val url: String? = "")
