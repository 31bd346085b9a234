package com.jalvetec.tea.utils

import com.clj.fastble.exception.BleException

/**
 * Notification callbacks; onCharacteristicChanged receives the raw bytes of each update.
 */
interface DeviceNotify {
    fun onNotifySuccess()
    fun onCharacteristicChanged(data: ByteArray?)
    fun onNotifyFailure(exception: BleException?)
}
