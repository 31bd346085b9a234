/*
 * Callback that receives BLE characteristic changes as a String message.
 */
package com.jalvetec.tea.base

interface OnDeviceNotityCallback {
    fun onCharacteristicChanged(msg: String)
}
