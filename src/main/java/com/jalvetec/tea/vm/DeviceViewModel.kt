/*
 * Wraps the FastBle BleManager singleton to scan, connect, write, read and subscribe to
 * notifications on service ff00, and reports results through LiveData fields and EventBus
 * RxBLEBean events. A typical flow is openBLE to scan, then connectBind with a MAC, then notify to
 * subscribe to characteristic ff01, then write or write_ to send bytes to characteristic ff02.
 * Notification payloads arrive in allResultLiveData and, when they match a fixed marker, in
 * resultLiveData. The GATT and write callbacks update the isConnect and isWake flags. Scan results
 * are also shared through CustomApplication's deviceList and deviceLiveData.
 */
package com.jalvetec.tea.vm

import android.bluetooth.BluetoothGatt
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException
import com.jalvetec.lib.base.BaseViewModel
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.entity.device.RxBLEBean
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.DeviceNotify
import com.jalvetec.tea.utils.DeviceData
import java.util.Arrays
import org.greenrobot.eventbus.EventBus

/**
 * Every method calls BleManager.getInstance() directly, so all instances of this class and its
 * subclasses act on the same library state.
 */
open class DeviceViewModel : BaseViewModel() {

    /**
     * Set to the full result list in onScanFinished only when the scan found devices;
     * onScanStarted clears the list it already holds in place.
     */
    val deviceLiveData = MutableLiveData<MutableList<BleDevice>>()
    /**
     * Receives a notification's hex string only when that string contains 55AA0101, and only from
     * notify(bleDevice, isSleep).
     */
    var resultLiveData = MutableLiveData<String>()
    /**
     * Receives every non-null payload from notify(bleDevice, isSleep) before the 55AA0101 filter
     * is applied.
     */
    var allResultLiveData = MutableLiveData<ByteArray>()
    /**
     * Holds the bytes the library reports as just written after each successful write or write_.
     */
    var writeLiveData = MutableLiveData<ByteArray>()
    /**
     * Posted true once notify(bleDevice, isSleep) has subscribed; postValue is used here rather
     * than setValue, so it can be set from a background thread.
     */
    var readLiveData = MutableLiveData<Boolean>()

    /**
     * Becomes true in onConnectSuccess and false in onDisConnected; a failed connect leaves it
     * unchanged.
     */
    var isConnect: Boolean = false
    var isWake: Boolean = false

    /**
     * Starts a fresh scan. Each device found is posted as rx_ble_search_result, and the end of the
     * scan is posted as rx_ble_search_time_out when the list is null or empty, or as
     * rx_ble_search_complete otherwise.
     */
    fun openBLE() {
        CustomApplication.deviceLiveData.value?.clear()
        val bleManager = BleManager.getInstance()
        // Any running scan is cancelled first so that the scan call below starts from an idle
        // scanner.
        if (bleManager.scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan()
        }
        BleManager.getInstance()
            .scan(object : BleScanCallback() {
                override fun onScanning(bleDevice: BleDevice?) {
                    bleDevice?.let {
                        LogUtils.d("DEVLOG : onScanning :{${bleDevice.name}} ")
                        EventBus.getDefault().post(RxBLEBean("rx_ble_search_result", bleDevice))
                    }
                }

                override fun onScanStarted(success: Boolean) {
                    deviceLiveData.value?.clear()
                    LogUtils.d("DEVLOG : onScanStarted : ")
                }

                override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                    // The list is cleared before the branch, so an empty scan leaves deviceList
                    // empty instead of keeping the previous results.
                    CustomApplication.deviceList.clear()
                    if (scanResultList.isNullOrEmpty()) {
                        EventBus.getDefault().post(RxBLEBean("rx_ble_search_time_out"))
                    } else {
                        // The list cannot be null here, because isNullOrEmpty returned false.
                        CustomApplication.deviceList.addAll(scanResultList!!)
                        CustomApplication.deviceLiveData.value = scanResultList
                        deviceLiveData.value = scanResultList
                        EventBus.getDefault().post(RxBLEBean("rx_ble_search_complete"))
                    }
                    LogUtils.d("DEVLOG : onScanFinished : ${scanResultList?.size}")
                }
            })
    }

    /**
     * Disconnects the current device and stops scanning, then connects to mac. When isShow is
     * true, loadingLiveData holds a text during the connect and is reset to null on success,
     * failure or disconnect. Both a failed connect and a later disconnect post
     * rx_ble_on_dis_connected.
     */
    fun connectBind(mac: String, isShow: Boolean = false) {
        CustomApplication.currentDevice?.let {
            BleManager.getInstance().disconnect(it)
        }
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan()
        }
        try {
            if (isShow)
                loadingLiveData.value = "连接中..."

            BleManager.getInstance()
                .connect(mac, object : BleGattCallback() {
                    override fun onStartConnect() {
                        EventBus.getDefault().post(RxBLEBean("rx_ble_start_connect"))
                        LogUtils.d("DEVLOG : onStartConnect : ")
                    }

                    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                        LogUtils.d("DEVLOG : onConnectFail : ")
                        if (isShow)
                            loadingLiveData.value = null
                        toast("蓝牙连接失败！")
                        EventBus.getDefault().post(RxBLEBean("rx_ble_on_dis_connected"))
                    }

                    override fun onConnectSuccess(
                        bleDevice: BleDevice,
                        gatt: BluetoothGatt,
                        status: Int
                    ) {
                        // Asks the GATT for a 512-byte MTU right after connecting; nothing here
                        // observes the outcome.
                        gatt.requestMtu(512)
                        EventBus.getDefault().post(RxBLEBean("rx_ble_connect_success", bleDevice))
                        LogUtils.d("DEVLOG : onConnectSuccess : ")
                        isConnect = true
                        if (isShow)
                            loadingLiveData.value = null

                    }

                    override fun onDisConnected(
                        isActiveDisConnected: Boolean, bleDevice: BleDevice,
                        gatt: BluetoothGatt, status: Int
                    ) {
                        // Releases the GATT handle on every disconnect, whether or not the
                        // disconnect was requested.
                        gatt.close()
                        LogUtils.d("DEVLOG : onDisConnected : ")
                        isConnect = false
                        if (isShow)
                            loadingLiveData.value = null
                        EventBus.getDefault().post(RxBLEBean("rx_ble_on_dis_connected"))
                    }
                })
        } catch (e: Exception) {
            // Any exception thrown while starting the connect ends here with a toast only; no
            // EventBus event is posted.
            toast("尚未找到该设备!")
        }
    }

    //判断蓝牙连接状态
    fun getConnectState(bleDevice: BleDevice): Boolean {
        // Returns true only when the library reports state 2 for the device; every other state
        // gives false.
        return BleManager.getInstance().getConnectState(bleDevice) == 2
    }

    /**
     * Blocks the calling thread for 500 ms and then writes data to characteristic ff02 of service
     * ff00. Back-to-back calls from one thread are therefore at least that far apart.
     */
    fun write(bleDevice: BleDevice, data: ByteArray) {
        LogUtils.d("DEVLOG : write: data ${CommonUtils.byte2hexString(data)} ")
        Thread.sleep(500)
        BleManager.getInstance().write(
            bleDevice,
            "0000ff00-0000-1000-8000-00805f9b34fb",
            "0000ff02-0000-1000-8000-00805f9b34fb",
            data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray
                ) {
                    // isWake becomes true only when the payload just written matches DeviceData
                    // byte for byte; any other successful write resets it to false, and a failed
                    // write leaves it unchanged.
                    isWake = Arrays.equals(data, DeviceData)
                    writeLiveData.value = justWrite
                    LogUtils.d("DEVLOG : onWriteSuccess: current< $current >total< $total>")
                    LogUtils.d("DEVLOG : onWriteSuccess write: testStr< ${CommonUtils.byte2hexString(justWrite)} >")
                }

                // Failures are only logged, so writeLiveData and isWake keep their previous
                // values.
                override fun onWriteFailure(exception: BleException?) {
                    LogUtils.d("DEVLOG : onWriteFailure :< $exception >")
                }
            })
    }

    /**
     * Performs the same write as write, but pauses 30 ms instead of 500 ms before handing the data
     * to BleManager.
     */
    fun write_(bleDevice: BleDevice, data: ByteArray) {
        LogUtils.d("DEVLOG : write: data ${CommonUtils.byte2hexString(data)} ")
        Thread.sleep(30)
        BleManager.getInstance().write(
            bleDevice,
            "0000ff00-0000-1000-8000-00805f9b34fb",
            "0000ff02-0000-1000-8000-00805f9b34fb",
            data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray
                ) {
                    // Same rule as in write: only a successful write of exactly DeviceData leaves
                    // isWake true.
                    isWake = Arrays.equals(data, DeviceData)
                    writeLiveData.value = justWrite
                    LogUtils.d("DEVLOG : onWriteSuccess: current< $current >total< $total>")
                    LogUtils.d("DEVLOG : onWriteSuccess write: testStr< ${CommonUtils.byte2hexString(justWrite)} >")
                }

                override fun onWriteFailure(exception: BleException?) {
                    LogUtils.d("DEVLOG : onWriteFailure :< ${exception} >")
                }
            })
    }

    /**
     * Requests an MTU of 200 for the device. Success and failure are only logged and do not affect
     * any field.
     */
    fun setMtuWrite(bleDevice: BleDevice) {
        BleManager.getInstance()
            .setMtu(bleDevice, 200, object : BleMtuChangedCallback() {
                override fun onSetMTUFailure(exception: BleException?) {
                    LogUtils.d("DEVLOG : onSetMTUFailure :< $exception >")
                }

                override fun onMtuChanged(mtu: Int) {
                    LogUtils.d("DEVLOG : onMtuChanged :< $mtu >")
                }

            })
    }

    /**
     * Reads characteristic ff01 once. The bytes are only logged, as an array and as hex; nothing
     * goes to LiveData or EventBus.
     */
    fun readBLE(bleDevice: BleDevice) {
        BleManager.getInstance().read(
            bleDevice,
            "0000ff00-0000-1000-8000-00805f9b34fb",
            "0000ff01-0000-1000-8000-00805f9b34fb",
            object : BleReadCallback() {
                override fun onReadSuccess(data: ByteArray?) {
                    LogUtils.d("DEVLOG : onReadSuccess  ByteArray :${data == null}")
                    data?.let {
                        LogUtils.d("DEVLOG :onReadSuccess   write: notify ByteArray ${Arrays.toString(data)} ")
                        val testStr = CommonUtils.byte2hexString(data)
                        LogUtils.d("DEVLOG :onReadSuccess   write: notify testStr $testStr ")
                    }
                }

                override fun onReadFailure(exception: BleException?) {
                    LogUtils.d("DEVLOG : onReadFailure : $exception")
                }
            }
        )
    }

    //启用数据接收
    fun notify(bleDevice: BleDevice, isSleep: Boolean = false) {
        // Blocks the calling thread for 600 ms before subscribing to ff01.
        Thread.sleep(600)
        BleManager.getInstance().notify(
            bleDevice,
            "0000ff00-0000-1000-8000-00805f9b34fb",
            "0000ff01-0000-1000-8000-00805f9b34fb",
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    readLiveData.postValue(true)
                    LogUtils.d("DEVLOG : onNotifySuccess : ")
                }

                override fun onNotifyFailure(exception: BleException?) {
                    LogUtils.d("DEVLOG : onNotifyFailure : $exception")
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    LogUtils.d("DEVLOG : ByteArray :${data == null}")
                    data?.let {
                        // Every payload is set here first, so observers see it even when the
                        // filter below rejects it.
                        allResultLiveData.value = data
                        LogUtils.d("DEVLOG : write: notify ByteArray ${Arrays.toString(data)} ")
                        val testStr = CommonUtils.byte2hexString(data)
                        LogUtils.d("DEVLOG : write: notify testStr $testStr ")
                        //包含 55AA0101 的数据才作为结果上报
                        if (testStr.contains("55AA0101")) {
                            resultLiveData.value = testStr
                        }
                    }
                }
            }
        )
    }

    //启用数据接收
    fun notify(bleDevice: BleDevice, deviceNotify: DeviceNotify) {
        // Subscribes to the same ff01 characteristic without any delay and forwards each callback
        // unchanged to deviceNotify, null data included. No LiveData field is touched.
        BleManager.getInstance().notify(
            bleDevice,
            "0000ff00-0000-1000-8000-00805f9b34fb",
            "0000ff01-0000-1000-8000-00805f9b34fb",
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    deviceNotify.onNotifySuccess()
                }

                override fun onNotifyFailure(exception: BleException?) {
                    deviceNotify.onNotifyFailure(exception)
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    deviceNotify.onCharacteristicChanged(data)
                }
            }
        )
    }

    //断开设备
    fun disconnect(bleDevice: BleDevice) {
        // Calls disconnect on the device's BluetoothGatt directly, and only when the library
        // reports the device connected; otherwise nothing happens.
        if (BleManager.getInstance().isConnected(bleDevice))
            BleManager.getInstance().getBluetoothGatt(bleDevice).disconnect()
    }

    //关闭蓝牙
    fun closeBluetooth() {
        // Disconnects every device the library tracks; this call does not switch off the Bluetooth
        // adapter.
        BleManager.getInstance().disconnectAllDevice()
    }

    override fun onCleared() {
        super.onCleared()
    }

}
