/*
 * A plain holder of three strings, each defaulting to empty, without data-class equality.
 */
package com.jalvetec.lib.entity

class MessageData(val requestId: String = "", val callId: String = "", val ticket: String = "")
