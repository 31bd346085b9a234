/*
 * Drives a Bluetooth LE tea device from a single test screen. Scanning fills a list, and a tap on
 * a row or a saved MAC picks currentDevice. Each button or popup then builds a command frame and
 * hands it to DeviceViewModel.write for that device. Replies come back through LiveData, where the
 * written bytes, the raw reply and a decoded text are shown, and the reply's hex string picks a
 * follow-up action. A firmware update is paced by the device: the update button sends only the
 * size, and each 55AA010A or 55AA010B reply calls requestUpdate for one more frame.
 */
package com.jalvetec.tea.ui.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.device.RxBLEBean
import com.jalvetec.tea.popup.CheckSurePopup
import com.jalvetec.tea.popup.SetNowPopup
import com.jalvetec.tea.popup.SetPopup
import com.jalvetec.tea.popup.SetUUIDPopup
import com.jalvetec.tea.popup.ShowDevInfoPopup
import com.jalvetec.tea.utils.BluetoothStateBroadcastReceive
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.CheckSureData
import com.jalvetec.tea.utils.OTAData
import com.jalvetec.tea.utils.TeaCheckData
import com.jalvetec.tea.utils.TeaSetAllData
import com.jalvetec.tea.utils.TeaSetData
import com.jalvetec.tea.utils.UUIDData
import com.jalvetec.tea.utils.CheckBrewingData
import com.jalvetec.tea.utils.DeviceData
import com.jalvetec.tea.utils.productData
import com.jalvetec.tea.utils.TeaEndData
import com.jalvetec.tea.utils.TeaStarData
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.DeviceViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException
import java.io.InputStream

/**
 * 快速测试蓝牙
 */
class FastDeviceActivity : ViewModelActivity<DeviceViewModel>(R.layout.activity_device_fast) {

    /**
     * Target of every write and notify here; set by a tap on a row's connect view or by a scan
     * result whose MAC matches the saved one. While it is null, every write call site does
     * nothing.
     */
    private var currentDevice: BleDevice? = null

    /**
     * Empty list given to the adapter at setup; the first deviceLiveData emission replaces it with
     * the scanned list.
     */
    private val mutableList: MutableList<BleDevice> = mutableListOf()

    /**
     * Null while no receiver is registered; unregisterBluetoothReceiver resets it, so a second
     * call does nothing.
     */
    private var mReceive: BluetoothStateBroadcastReceive? = null
    /**
     * Firmware image as one hex string; frame n carries characters n*256 up to (n+1)*256.
     */
    private lateinit var dates: String
    /**
     * Characters left after the full 256-character chunks, e.g. 88 for a 600-character image.
     */
    private var dataRemain = 0
    /**
     * Number of full 256-character chunks, e.g. 2 for a 600-character image.
     */
    private var dataLength = 0
    /**
     * Index of the next update frame; only lengthNum advances it, once per frame, and the update
     * click resets it to 0.
     */
    private var isPosition = 0
    /**
     * Raised when the connected device's row is bound, and checked by the 55AA010F and 55AA0101
     * reply branches, so each acts only after that bind.
     */
    private var isFirst = false

    /**
     * Replaced by a new popup on each 55AA010E0009 reply.
     */
    private var showDevInfoDialog: ShowDevInfoPopup? = null


    /**
     * 设置蓝牙名称
     */
    private val setUUIDDialog: SetUUIDPopup by lazy {
        // Built on first show, which the tv_set_username handler allows only after
        // READ_PHONE_STATE is granted, since the frame includes CommonUtils.getIMEI. An empty name
        // shows a hint and sends nothing. Otherwise the name is saved first, so later 55AA0101
        // replies can resend it through setUUID.
        SetUUIDPopup(this, getString(R.string.set_user_hint)) {
            if (TextUtils.isEmpty(it)) {
                toast(getString(R.string.hint_user_name))
                return@SetUUIDPopup
            }

            AccountManager.saveBlueName(it)
            val s = "${CommonUtils.getIMEI(this)}:$it"
            val stringToAscii = CommonUtils.byte2hex(s.toByteArray())
            var strV = byteArrayOf()
            // Pads the converted text with zero bytes up to 52; e.g. 40 bytes gain 12 zeros. At 52
            // or more nothing is added and nothing is cut.
            if (stringToAscii.size < 52) {
                val ling: Int = 52 - stringToAscii.size
                for (i in 0 until ling) {
                    strV = CommonUtils.addBytes(strV, byteArrayOf(0))
                }
            }
            //补充到52个字节
            val strVal = CommonUtils.addBytes(stringToAscii, strV)
            // The frame is the UUIDData bytes followed by the padded text, passed whole through
            // totalResult before the write.
            val texts = CommonUtils.stringToByte16(UUIDData)
            val frame = CommonUtils.addBytes(texts, strVal)
            val result = CommonUtils.totalResult(frame)
            currentDevice?.apply {
                viewModel.value.write(this, result)
            }
            // Dismisses on every non-empty name, even when no device is selected and nothing was
            // written.
            setUUIDDialog.dismiss()
        }
    }

    /**
     * 等待检测茶叶结果
     */
    private val checkSureDialog: CheckSurePopup by lazy {
        // The popup's input is appended as text to the CheckSureData hex string, and the whole
        // string then goes through stringToByte16 and totalResult.
        CheckSurePopup(this, getString(R.string.check_tea_hint)) {
            val frameHex = "$CheckSureData$it"
            val bToBytes = CommonUtils.stringToByte16(frameHex)
            val result = CommonUtils.totalResult(bToBytes)
            currentDevice?.apply {
                viewModel.value.write(this, result)
            }
        }
    }

    /**
     * 设置茶杯中的茶叶数量
     */
    private val setDialog: SetPopup by lazy {
        // Same frame path as checkSureDialog, with TeaSetAllData as the prefix.
        SetPopup(this, getString(R.string.all_tea_hint)) {
            val frameHex = "$TeaSetAllData$it"
            val bToBytes = CommonUtils.stringToByte16(frameHex)
            val result = CommonUtils.totalResult(bToBytes)
            currentDevice?.apply {
                viewModel.value.write(this, result)
            }
        }
    }

    /**
     * 设置当前现象
     */
    private val setNowDialog: SetNowPopup by lazy {
        // Same frame path as checkSureDialog, with TeaSetData as the prefix.
        SetNowPopup(this, getString(R.string.now_tea_hint)) {
            val frameHex = "$TeaSetData$it"
            val bToBytes = CommonUtils.stringToByte16(frameHex)
            val result = CommonUtils.totalResult(bToBytes)
            currentDevice?.apply {
                viewModel.value.write(this, result)
            }
        }
    }


    override fun initViewModel() {
        super.initViewModel()
        // Each scan emission replaces the adapter's data. If a MAC was saved by an earlier
        // connection, a matching device is selected and connected again with notify enabled. If
        // several entries match, each is connected in turn and the last stays as currentDevice.
        viewModel.value.deviceLiveData.observe(this, Observer {
            mAdapter.setNewInstance(it)
            if (!TextUtils.isEmpty(AccountManager.blueMac)) {
                it.forEach { device ->
                    if (AccountManager.blueMac == device.mac) {
                        currentDevice = device
                        viewModel.value.connectBind(device.mac)
                        viewModel.value.notify(device)
                    }
                }
            }

        })
        viewModel.value.resultLiveData.observe(this, Observer {
            LogUtils.e("resultLiveData  fast")
            // Drops the first 12 and last 2 characters before decoding; e.g. a 20-character reply
            // keeps characters 12 to 17. Replies of 12 characters or fewer leave the text
            // unchanged.
            if (it.length > 12) {
                val datas: String = it.subSequence(12, it.length - 2).toString()
                val hex162Str = CommonUtils.hex162Str(datas)
                findViewById<TextView>(R.id.tv_content).text = hex162Str
            }
        })
        viewModel.value.writeLiveData.observe(this, Observer {
            val datas: String = CommonUtils.byte2hexString(it)
            findViewById<TextView>(R.id.tv_write_send).text = getString(R.string.dev_info_write, datas)
        })
        viewModel.value.allResultLiveData.observe(this, Observer {
            val datas: String = CommonUtils.byte2hexString(it)
            findViewById<TextView>(R.id.tv_result).text = getString(R.string.dev_info_result, datas)
            // The first branch whose pattern occurs anywhere in the hex string wins, not only at
            // its start, so a reply carrying several patterns follows the earliest one listed
            // here.
            when {
                // Both upgrade replies send the frame at isPosition; the first reply after the
                // update click sends frame 0.
                datas.contains("55AA010A") -> {//升级请求回复 执行第一次升级
                    requestUpdate()
                }
                datas.contains("55AA010B") -> {//中间升级
                    requestUpdate()
                }
                datas.contains("55AA010C") -> {//升级成功
                    toast("升级成功!!升级成功!!")
                }
                datas.contains("55AA0103") -> {//溯源信息跳转
                    DeviceInfoActivity.start(this@FastDeviceActivity, datas)
                }

                datas.contains("55AA010F") -> {//烧录数据中的,界面操作
                    // Clearing the flag means only the first such reply after a connection shows
                    // the toast.
                    if (isFirst) {
                        isFirst = false
                        toast("执行完了")
                    }
                }
                datas.contains("55AA0101") -> {//判断是不是需要设置蓝牙名称,
                    if (isFirst) {
                        // With no saved name the flag is cleared and nothing is sent. With a saved
                        // name setUUID writes it and the flag stays set, so a later 55AA0101 reply
                        // writes it again.
                        if (TextUtils.isEmpty(AccountManager.blueName)) {
                            isFirst = false
                        } else {//已有蓝牙名称,写入设备
                            setUUID()
                        }
                    }
                }
                datas.contains("55AA010E0009") -> {//彩页信息
                    showDevInfoDialog = ShowDevInfoPopup(this, datas)
                    showDevInfoDialog?.showPopupWindow()
                }
            }
        })
    }


    /**
     * Registers the state receiver, wires the buttons and starts a scan; the list stays empty
     * until deviceLiveData emits.
     */
    override fun initUI() {
        registerBluetoothReceiver()
        initOnclick()
        scanDevice()

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            mAdapter.setNewInstance(mutableList)
            mAdapter.addChildClickViewIds(R.id.tv_connect)

            // A plain row tap only shows the MAC; connecting needs the tv_connect child view.
            mAdapter.setOnItemClickListener { adapter, _, position ->
                val data = adapter.data[position] as BleDevice
                ToastUtils.showLong("连接:${data.mac}")
            }

            mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    //这里做连接操作
                    when (view.id) {
                        R.id.tv_connect -> {
                            val device = adapter.data[position] as BleDevice
                            currentDevice = device
                            // Connects by MAC and enables notify; the row label and the saved MAC
                            // change only after the connect-success event redraws the list.
                            viewModel.value.connectBind(device.mac)
                            viewModel.value.notify(device)
                        }
                    }

                }
            })
            adapter = mAdapter
        }
    }

    private var mAdapter =
        object : BaseQuickAdapter<BleDevice, BaseViewHolder>(R.layout.item_device) {
            // This runs for every row bound while a connection exists. Each bind of the connected
            // device's row saves its MAC, sets isFirst, re-enables notify and schedules another
            // product-info write.
            override fun convert(holder: BaseViewHolder, item: BleDevice) {
                holder.setText(R.id.tv_name, item.name)
                    .setText(R.id.tv_connect, if (viewModel.value.isConnect) "已连接" else "连接")
                if (viewModel.value.isConnect && item.mac == currentDevice?.mac) {
                    AccountManager.saveBlueMac(item.mac)
                    isFirst = true
                    currentDevice?.apply {
                        viewModel.value.notify(this)
                    }
                    runOnUiThread {
                        // Waits 3000 ms before asking for product data and reads currentDevice at
                        // that moment, so a device chosen during the wait gets the write.
                        Handler().postDelayed({
                            currentDevice?.apply {
                                viewModel.value.write(this, productData)
                            }
                        }, 3000)
                    }
                }
            }
        }

    override val viewModel: Lazy<DeviceViewModel> = viewModels()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BusEvent(bean: RxBLEBean) {
        if (bean.type == "rx_ble_connect_success") {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Most buttons write a fixed constant as is, while the tea-check button and the popups pass
     * their frame through totalResult first.
     */
    private fun initOnclick() {
        findViewById<TextView>(R.id.tv_device_delete).setOnClickListener {//断开
            viewModel.value.closeBluetooth()
        }

        findViewById<TextView>(R.id.tv_device).setOnClickListener {//获取连接的设备
            scanDevice()
        }
        findViewById<TextView>(R.id.tv_write_brewing).setOnClickListener {//冲泡信息
            currentDevice?.apply {
                viewModel.value.write(this, CheckBrewingData)
            }
        }

        findViewById<TextView>(R.id.tv_product).setOnClickListener {//产品信息
            currentDevice?.apply {
                viewModel.value.write(this, productData)
            }
        }

        findViewById<TextView>(R.id.tv_device_info).setOnClickListener {//设备信息
            currentDevice?.apply {
                viewModel.value.write(this, DeviceData)
            }
        }

        findViewById<TextView>(R.id.tv_write).setOnClickListener {//茶叶初始状态
            currentDevice?.apply {
                viewModel.value.write(this, TeaStarData)
            }
        }
        findViewById<TextView>(R.id.tv_write_end).setOnClickListener {//茶叶结束状态
            currentDevice?.apply {
                viewModel.value.write(this, TeaEndData)
            }
        }
        findViewById<TextView>(R.id.tv_tea_all).setOnClickListener {//设置茶叶数量
            setDialog.showPopupWindow()
        }

        findViewById<TextView>(R.id.tv_write_setinfo).setOnClickListener {//当前状态更新
            setNowDialog.showPopupWindow()
        }

        // Reads the firmware file from assets, splits its hex string into 256-character chunks and
        // sends the size frame. E.g. a 600-character string gives dataLength 2 and dataRemain 88,
        // so frames 0 and 1 carry full chunks, frame 2 the last 88 characters and frame 3 none. An
        // IOException only prints its trace and sends nothing.
        findViewById<TextView>(R.id.tv_update).setOnClickListener {//更新

            val am = resources.assets
            try {
                val ana: InputStream = am.open("MakeTea1.0.9.bin")
                val readAllBytes = ana.use { it.readBytes() }
                dates = CommonUtils.byte2hexString(readAllBytes)
                LogUtils.e("<--dates-->${dates}")
                dataLength = dates.length / 256
                dataRemain = dates.length % 256
                isPosition = 0
                LogUtils.e("<--dataLength-->${dataLength}<--dataRemain-->${dataRemain}")
                // Only the total size goes out here. The chunks follow one per device reply,
                // through the 55AA010A and 55AA010B branches below. dates, dataLength,
                // dataRemain and isPosition must be set here before those replies arrive, because
                // setUpdateData slices dates from isPosition.
                val mcuData = CommonUtils.setMCUData(readAllBytes.size)
                currentDevice?.apply {
                    viewModel.value.write(this, mcuData)
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        findViewById<TextView>(R.id.tv_tea_check).setOnClickListener {//检测茶叶
            //检测茶叶数量  55aa00070004
            val teaCheck = TeaCheckData
            val bToBytes = CommonUtils.stringToByte16(teaCheck)
            val result = CommonUtils.totalResult(bToBytes)
            currentDevice?.apply {
                viewModel.value.write(this, result)
            }
        }
        findViewById<TextView>(R.id.tv_tea_check_sure).setOnClickListener {//确定的检测
            checkSureDialog.showPopupWindow()
        }

        findViewById<TextView>(R.id.tv_set_username).setOnClickListener {//设置蓝牙名称
            // The name popup needs READ_PHONE_STATE because its frame uses CommonUtils.getIMEI; a
            // denial only shows a toast.
            getPermission(arrayOf(Manifest.permission.READ_PHONE_STATE), {
                setUUIDDialog.showPopupWindow()
            }, {
                toast(getString(R.string.permission_fail))
            })
        }

    }


    /**
     * Requests BLUETOOTH_ADMIN and only then calls openBLE; results arrive later through
     * deviceLiveData.
     */
    private fun scanDevice() {
        getPermission(arrayOf(Manifest.permission.BLUETOOTH_ADMIN), {
            viewModel.value.openBLE()
        }, {
            toast(getString(R.string.permission_fail))
        })

    }


    private fun registerBluetoothReceiver() {
        // The receiver object is built once. Of its callbacks only onStateOn acts, by scanning
        // again.
        if (mReceive == null) {
            mReceive = BluetoothStateBroadcastReceive()
            mReceive?.setOnStateChangeListener(object : BluetoothStateBroadcastReceive.OnStateChangeListener {
                override fun onConnect() {
                }

                override fun onDisConnect() {
                }

                override fun onStateOff() {
                }

                override fun onStateOn() {
                    scanDevice()
                }

            })
        }
        // One receiver hears the adapter state change, the ACL connect and disconnect broadcasts,
        // and two more action strings.
        val intent = IntentFilter()
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intent.addAction("android.bluetooth.device.action.ACL_CONNECTED")
        intent.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
        registerReceiver(mReceive, intent)
    }


    /**
     * Builds the same padded frame as setUUIDDialog from the saved name, without asking for a name
     * or a permission; called from the 55AA0101 reply branch.
     */
    private fun setUUID() {
        val s = "${CommonUtils.getIMEI(this)}:${AccountManager.blueName}"
        val stringToAscii = CommonUtils.byte2hex(s.toByteArray())
        var strV = byteArrayOf()
        if (stringToAscii.size < 52) {
            val ling: Int = 52 - stringToAscii.size
            for (i in 0 until ling) {
                strV = CommonUtils.addBytes(strV, byteArrayOf(0))
            }
        }
        //补充到52个字节
        val strVal = CommonUtils.addBytes(stringToAscii, strV)
        val texts = CommonUtils.stringToByte16(UUIDData)
        val frame = CommonUtils.addBytes(texts, strVal)
        val result = CommonUtils.totalResult(frame)
        currentDevice?.apply {
            viewModel.value.write(this, result)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterBluetoothReceiver()
    }


    private fun unregisterBluetoothReceiver() {
        mReceive?.run {
            unregisterReceiver(this)
            mReceive = null
        }
    }

    //需要查看当前的四个字节的
    private fun lengthNum(): String {
        // Returns the length field for the frame at isPosition and then advances it. Full chunks
        // get 132, which is 4 plus half of 256. The last data frame gets 4 plus half of
        // dataRemain, e.g. 4 + 88/2 = 48, and the frame after it gets 4.
        val dataLen: Int
        dataLen = if (isPosition == dataLength + 1) {
            4
        } else if (isPosition == dataLength) {
            4 + dataRemain / 2
        } else {
            132
        }
        isPosition++
        val byteToHex = CommonUtils.byteToHex(dataLen)
        val polish4Str = CommonUtils.polish4Str(byteToHex)
        LogUtils.e("<--dataLen-->${byteToHex}")
        return polish4Str
    }

    private fun setUpdateData(): String {
        var text_add_data = ""
        var datapath = ""
        // For frames up to the last data frame, the address field is isPosition*128. Past it, the
        // address is the previous position times 128 plus half of dataRemain. With dataLength 2
        // and dataRemain 88, frame 1 gets 128, frame 2 gets 256 and frame 3 gets 2*128+44 = 300.
        if (isPosition > dataLength) {
            val dataByte = isPosition - 1
            val toHexString: String = CommonUtils.toHexString(dataByte * 128 + dataRemain / 2)
            datapath = CommonUtils.polishStr(toHexString)
        } else {
            val toHexString = CommonUtils.toHexString(isPosition * 128)
            datapath = CommonUtils.polishStr(toHexString)
        }
        // lengthNum() advances isPosition, so the chunk bounds use the position read before it
        val position = isPosition
        // When dataRemain is 0 the last data frame takes an empty slice, so it carries only its
        // header, length 4 and address.
        if (position < dataLength) {
            text_add_data = "$OTAData${lengthNum()}${datapath}${dates.subSequence(position * 256, (position + 1) * 256)}"
        } else if (position == dataLength) {
            text_add_data = "$OTAData${lengthNum()}${datapath}${dates.subSequence(position * 256, position * 256 + dataRemain)}"
        } else {
            // Frames past the last data frame carry header, length and address with no data.
            text_add_data = "$OTAData${lengthNum()}${datapath}"
        }
        return text_add_data
    }

    /**
     * Builds the next frame, converts it, passes it through totalResult and writes it. Each call
     * uses up one position through lengthNum, even when no device is selected.
     */
    private fun requestUpdate() {
        LogUtils.e("isPosition" + isPosition)
        val setUpdateData = setUpdateData()
        val stringToBytes: ByteArray = CommonUtils.stringToByte16(setUpdateData)
        val setMCUData = CommonUtils.totalResult(stringToBytes)
        currentDevice?.apply {
            viewModel.value.write(this, setMCUData)
        }
    }

    companion object {
        /**
         * Entry point for other screens; the intent passes through singleTop before starting.
         */
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, FastDeviceActivity::class.java).singleTop()
            )
        }
    }


}
