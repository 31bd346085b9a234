/*
 * Receives Bluetooth broadcasts and forwards ACL connect and disconnect events and adapter on/off
 * changes to one optional listener. It also shows a toast for each of these events. The listener
 * is set through setOnStateChangeListener and may be replaced or cleared with null at any time.
 * Without a listener, only the toasts happen.
 */
package com.jalvetec.tea.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalvetec.lib.extension.toast

class BluetoothStateBroadcastReceive: BroadcastReceiver() {
    private var onStateChangeListener: OnStateChangeListener? = null
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // If the device extra is absent, the string template prints null in place of a name.
        val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        when (action) {
            BluetoothDevice.ACTION_ACL_CONNECTED ->{
                onStateChangeListener?.run { onConnect() }
                toast("蓝牙设备:${device?.name}已连接")
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED ->{
                onStateChangeListener?.run { onDisConnect() }
                toast("蓝牙设备:${device?.name}已断开")
            }
            BluetoothAdapter.ACTION_STATE_CHANGED ->{
                // A missing state extra falls back to 0, which matches neither branch.
                // Intermediate states such as turning on or turning off are also ignored.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0)) {
                    BluetoothAdapter.STATE_OFF ->{
                        onStateChangeListener?.run { onStateOff() }
                        toast("蓝牙已关闭")
                    }
                    BluetoothAdapter.STATE_ON ->{
                        onStateChangeListener?.run { onStateOn() }
                        toast("蓝牙已开启")
                    }
                }

            }
        }
    }

    fun setOnStateChangeListener(onStateChangeListener: OnStateChangeListener?) {
        this.onStateChangeListener = onStateChangeListener
    }

    interface OnStateChangeListener{
        fun onConnect()
        fun onDisConnect()
        fun onStateOn()
        fun onStateOff()
    }
}
