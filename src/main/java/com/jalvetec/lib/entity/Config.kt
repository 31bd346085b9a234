/*
 * A data class that pairs a title with its content text.
 */
package com.jalvetec.lib.entity

data class Config(val title: String, val content: String)
