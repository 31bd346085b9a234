/*
 * Names an order by its id, and the new status is optional.
 */
package com.jalvetec.lib.bus

/**
 * The change2Status field defaults to null when it is not supplied.
 */
data class OrderStatusChangeEvent(val orderId: String, val change2Status: String? = null)
