/*
 * Wraps one Int type; as a data class, equal types make equal events.
 */
package com.jalvetec.lib.bus

data class WithdrawEvent(val type: Int)
