/*
 * Pairs a type string with an optional fastble BleDevice, null by default.
 */
package com.jalvetec.tea.entity.device

import com.clj.fastble.data.BleDevice

data class RxBLEBean(var type: String, var device: BleDevice? = null)
