package com.jalvetec.tea.utils

/**
 * Result callback for a device download, one method per outcome.
 */
interface DeviceDownLoad {
    fun downLoadSuccess()
    fun downLoadFail()
}
