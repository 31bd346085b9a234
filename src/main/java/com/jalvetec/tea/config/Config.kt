/*
 * Defines string constants used as event keys, so senders and receivers spell them the same; their
 * names cover a device tab and Bluetooth scan, connection, refresh and disconnect.
 */
package com.jalvetec.tea.config

object Config {
    const val RX_TAB_DEVICE = "rx_tab_device"
    const val RX_BLE_UPDATE_MAIN = "rx_ble_update_main"
    const val RX_BLE_REFRESH = "rx_ble_refresh"
    const val RX_BLE_START_CONNECT = "rx_ble_start_connect"
    const val RX_BLE_SEARCH_COMPLETE = "rx_ble_search_complete"
    const val RX_BLE_ON_DIS_CONNECTED = "rx_ble_on_dis_connected"
    const val RX_BLE_CONNECT_SUCCESS = "rx_ble_connect_success"
    const val RX_BLE_SEARCH_RESULT = "rx_ble_search_result"
    const val RX_BLE_SEARCH_TIME_OUT = "rx_ble_search_time_out"

}
