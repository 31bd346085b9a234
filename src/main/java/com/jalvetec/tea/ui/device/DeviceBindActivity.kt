/*
 * Screen that shows the user's bound devices and the nearby BLE devices found by a scan, and
 * binds, selects or deletes them through DeviceInfoViewModel. Scan and connection events arrive as
 * RxBLEBean objects in BusEvent, which is an EventBus subscriber on the main thread. BusEvent
 * merges found devices into the nearby list by mac and marks the bound entry that matches the
 * saved mac as selected. The view model's userMachineList LiveData fills the bound list and
 * decides whether to reuse CustomApplication.deviceList or start a new scan. A device reply passed
 * to the companion's addDeviceInfo is parsed as JSON and sent to addMachine. Connection state is
 * shared with other code through CustomApplication and AccountManager.
 */
package com.jalvetec.tea.ui.device

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.google.gson.Gson
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.DeviceBindAdapter
import com.jalvetec.tea.adapter.DeviceIsBindAdapter
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.entity.device.BlueToothInfo
import com.jalvetec.tea.entity.device.RxBLEBean
import com.jalvetec.tea.entity.device.UserMachine
import com.jalvetec.tea.popup.CommonPopup
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.DeviceInfoViewModel

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceBindActivity : ViewModelActivity<DeviceInfoViewModel>(R.layout.activity_device_bind), View.OnClickListener {

    /**
     * The bound entry picked for deletion. onCancel sets it before the popup opens, and both the
     * popup's confirm action and the userMachineDelete observer read it.
     */
    var userMachine: UserMachine? = null

    /**
     * Called when a scan starts or when a scan already in progress is picked up. It shows the
     * loading image and starts the shared rotation on it.
     */
    private fun startRotate() {
        findViewById<ImageView>(R.id.img_device_loading)?.apply {
            this.animation = rotate
            this.visibility = View.VISIBLE
            this.startAnimation(rotate)
        }
    }

    /**
     * Called on each scan or connection event that ends the waiting state. It hides the image and
     * clears its animation.
     */
    private fun stopRotate() {
        findViewById<ImageView>(R.id.img_device_loading).visibility = View.GONE
        findViewById<ImageView>(R.id.img_device_loading)?.apply {
            clearAnimation()
        }
    }

    /**
     * Created lazily because it needs the Activity and viewModel. Confirming the popup deletes the
     * entry held in userMachine by its id.
     */
    private val commonPopup by lazy {
        CommonPopup(this, getString(R.string.device_bind_delete)) {
            viewModel.value.deleteMachine(userMachine?.id.toString())
        }
    }

    companion object {
        /**
         * Set in initUI so static callers can reach this instance, and cleared in onDestroy.
         * addDeviceInfo does nothing while it is null.
         */
        var aActivity: DeviceBindActivity? = null

        /**
         * Defined in the companion, so every instance of the screen shares this one animation
         * object. It turns a full circle around the image centre every 1500 ms at constant speed
         * and repeats without end.
         */
        val rotate = RotateAnimation(
            0f,
            359f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            this.interpolator = LinearInterpolator()
            this.duration = 1500
            this.repeatCount = Animation.INFINITE
            this.fillAfter = false
        }

        fun setActivity(ac: DeviceBindActivity) {
            aActivity = ac
        }

        /**
         * Starts the screen for a result with request code COMMON_INTENT. initUI sets RESULT_OK at
         * the start.
         */
        fun startActivity(context: Activity) {
            context.startActivityForResult(
                Intent(context, DeviceBindActivity::class.java).singleTop(),
                COMMON_INTENT
            )
        }

        /**
         * Forwards the reply to the registered screen. It does nothing when no screen is
         * registered.
         */
        fun addDeviceInfo(reply: String) {
            aActivity?.addDeviceInfo(reply)
        }
    }

    /**
     * Adapter for the bound-device list. Tapping a row connects and binds that row's mac only
     * after CustomApplication.deviceLiveData holds a value, which getBleDeviceList sets on the
     * first scan result. Before that, the tap only shows a toast.
     */
    private val mAdapter = DeviceIsBindAdapter().apply {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (CustomApplication.deviceLiveData.value != null) {
                    val data = data[position]
                    viewModel.value.connectBind(data.mac!!, true)
                } else {
                    toast(R.string.device_no_bluetooth)
                }
            }
        })
        setOnClickListener(object : DeviceIsBindAdapter.OnClickListener {
            override fun onCancel(item: UserMachine) {
                userMachine = item
                commonPopup.showPopupWindow()
            }
        })
    }

    /**
     * Adapter for the nearby list. Only the state text on each row reacts to clicks, and a click
     * connects to that device's mac.
     */
    private val nearByAdapter = DeviceBindAdapter().apply {
        addChildClickViewIds(R.id.tv_device_state)
        setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (data.isNotEmpty()) {
                    val deviceMacItem = data[position]
                    viewModel.value.connectBind(deviceMacItem.mac, true)
                }
            }
        })
    }

    override val viewModel = viewModels<DeviceInfoViewModel>()

    /**
     * Adds one scan result to the nearby list unless its mac is already shown. For example, if the
     * bound list holds A and the nearby list holds B, a result for A or B is dropped and a result
     * for C is appended. When the bound list is empty, only the nearby list is checked. The whole
     * nearby list is then published to deviceLiveData.
     */
    private fun getBleDeviceList(it: BleDevice) {
        LogUtils.d("XIAOMAx   BleDevice : ${it.mac}")
        if (mAdapter.data.isNotEmpty()) {
            //绑定设备和附近设备中都没有该设备时，添加附近设备
            if (mAdapter.data.none { deviceData -> deviceData.mac == it.mac }
                && nearByAdapter.data.none { list -> list.mac == it.mac }
            ) {
                nearByAdapter.addData(it)
            }
        } else {
            if (nearByAdapter.data.isEmpty()) {
                nearByAdapter.addData(it)
            } else if (nearByAdapter.data.none { list -> list.mac == it.mac }) {
                nearByAdapter.addData(it)
            }

        }

        nearByAdapter.notifyDataSetChanged()
        CustomApplication.deviceLiveData.value = nearByAdapter.data
    }

    /**
     * Removes entries that are equal under BleDevice equality and keeps the first of each.
     */
    fun uniqList(list: List<BleDevice>): List<BleDevice> {
        return list.distinct()
    }

    /**
     *  接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BusEvent(bean: RxBLEBean) {
        LogUtils.d("XIAOMAX", "执行 bean ${bean.type}")
        // Event types not listed below are ignored.
        when (bean.type) {
            //搜索结果
            "rx_ble_search_result" -> {
                val deviceData = bean.device!!
                //搜索设备
                getBleDeviceList(deviceData)

            }
            "rx_ble_start_connect" -> {
                stopRotate()
            }
            "rx_ble_on_dis_connected" -> {
                stopRotate()
            }
            "rx_ble_search_time_out" -> {
                toast("搜索超时，请重新搜索")
                stopRotate()
            }
            "rx_ble_search_complete" -> {//蓝牙搜索完成
                // Rebuilds the nearby list from CustomApplication.deviceList. With no bound
                // devices, or with an empty deviceList, the list is replaced outright. Otherwise
                // only devices whose mac appears in neither list are appended. The bound list is
                // then reloaded, and its observer reapplies the selection marks.
                if (mAdapter.data.isNotEmpty()) {//绑定设备不为空
                    if (CustomApplication.deviceList.isNullOrEmpty()) {//全部设备为空
                        nearByAdapter.setNewInstance(CustomApplication.deviceList)//添加附近设备列表
                    } else {
                        CustomApplication.deviceList.forEach { allDeviceList ->
                            //绑定设备和附近设备中都没有该设备时
                            if (mAdapter.data.none { it.mac == allDeviceList.mac } && nearByAdapter.data.none { it.mac == allDeviceList.mac }) {
                                nearByAdapter.addData(allDeviceList)//添加附近设备列表
                            }
                        }
                        nearByAdapter.notifyDataSetChanged()
                    }
                } else {
                    nearByAdapter.setNewInstance(CustomApplication.deviceList)
                }
                viewModel.value.userMachineList_()
                stopRotate()
            }
            "rx_ble_connect_success" -> {
                LogUtils.d("XIAOMA MAIN   RX_BLE_CONNECT_SUCCESS")
                stopRotate()
                // When the event carries a device, that device leaves the nearby list, its mac
                // becomes the saved mac, and bound entries are re-marked against it.
                bean.device?.let {
                    if (nearByAdapter.data.isNotEmpty()) {
                        // Walks the list backwards, so removing an item does not shift the indices
                        // still to be visited.
                        for (index in nearByAdapter.data.size - 1 downTo 0) {//远程设备列表
                            val item = nearByAdapter.data[index]
                            if (item.mac == it.mac) {
                                nearByAdapter.remove(item)
                            }
                        }
                    }
                    nearByAdapter.notifyDataSetChanged()
                    AccountManager.saveBlueMac(it.mac)
                    for (index in 0 until mAdapter.data.size) {
                        val item = mAdapter.data[index]
                        // Every bound entry whose mac equals the newly connected device gets
                        // select = 2, every other one 0.
                        item.isSelect = if (item.mac == AccountManager.getBlueMac()) 2 else 0
                    }
                    mAdapter.notifyDataSetChanged()
                    CustomApplication.currentDevice = it//当前设备
                } ?: kotlin.run {
                    for (index in 0 until mAdapter.data.size) {
                        val item = mAdapter.data[index]
                        if (item.mac == AccountManager.getBlueMac()) {
                            item.isSelect = 0
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        this.viewModel.value.userMachineList.observe(this, { data ->
            if (BleManager.getInstance().scanSate != BleScanState.STATE_SCANNING) {
                CustomApplication.deviceList?.let { deviceList ->
                    if (deviceList.size == 0) {//附近设备为空且有当前设备时开始搜索
                        if (CustomApplication.currentDevice != null) {
                            startRotate()//开始转圈
                            viewModel.value.openBLE()

                        }
                    } else {
                        nearByAdapter.setNewInstance(CustomApplication.deviceList)
                    }
                }
            } else {//扫描中
                // When a scan is running, cached results are shown if there are any. Otherwise the
                // scan is opened again.
                if (CustomApplication.deviceList.isNotEmpty()) {//有附近设备
                    startRotate()
                    nearByAdapter.setNewInstance(CustomApplication.deviceList)
                } else {//无搜索中的实时数据，从头开始搜
                    startRotate()
                    viewModel.value.openBLE()
                }
            }
            // An entry is marked 2 only while the current device is connected and the entry's mac
            // equals the saved mac. That entry's name is then saved. All other entries keep the
            // isSelect value they arrived with.
            data.forEach {
                //判断当前设备和数据中的mac是否相同
                CustomApplication.currentDevice?.let { device ->
                    if (viewModel.value.getConnectState(device) && it.mac == AccountManager.getBlueMac()) {
                        it.isSelect = 2
                        AccountManager.saveDeviceName(it.name ?: "")
                    }
                }
            }
            // Copies the data into a mutable list, which setNewInstance stores.
            mAdapter.setNewInstance(data.toMutableList())
        })
        // Any emission of deviceInfoData closes the screen.
        this.viewModel.value.deviceInfoData.observe(this, {
            finish()
        })
        // After a delete, the current device is always disconnected and isConnect is reset, even
        // when a different machine was deleted. The current device and the saved mac are cleared
        // only when the deleted mac equals the saved mac. After that, the bound list is fetched
        // again.
        this.viewModel.value.userMachineDelete.observe(this, {
            //断开蓝牙
            CustomApplication.currentDevice?.apply {
                //断开当前链接的设备
                viewModel.value.disconnect(this)
            }
            CustomApplication.isConnect = 0
            //如果当前设备与删除的设备一样，清空缓存
            CustomApplication.currentDevice?.apply {
                if (userMachine?.mac == AccountManager.getBlueMac()) {
                    //断开当前链接的设备
                    CustomApplication.currentDevice?.let { viewModel.value.disconnect(it) }
                    CustomApplication.currentDevice = null
                    AccountManager.saveBlueMac("")
                }
            }
            //重新获取数据
            initData()
        })
        // The spinner starts as soon as the observers are attached, before any data arrives. Later
        // scan events stop it.
        startRotate()
    }

    override fun initUI() {
        // Registers this instance so the companion's addDeviceInfo can reach it.
        setActivity(this@DeviceBindActivity)
        setResult(Activity.RESULT_OK)
        findViewById<RecyclerView>(R.id.rv_device_bind).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }
        findViewById<RecyclerView>(R.id.rv_device_nearby).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = nearByAdapter
        }
        findViewById<TextView>(R.id.tv_device_scan).setOnClickListener(this@DeviceBindActivity)
    }

    /**
     * Requests the bound list. Its observer then fills both lists.
     */
    override fun initData() {
        viewModel.value.userMachineList_()
    }

    /**
     * Checks only the outer characters after trimming. For example, " {a} " gives true, while
     * "abc" and "" give false. Text that passes can still fail Gson parsing later.
     */
    fun getJSONType(str: String): Boolean {
        if (str.isNotEmpty()) {
            val jsonstr = str.trim()
            if (jsonstr.startsWith("{") && jsonstr.endsWith("}")) {
                return true
            }
            if (jsonstr.startsWith("[") && jsonstr.endsWith("]")) {
                return true
            }
        }
        return false
    }

    /**
     * Strips the first 12 and the last 2 characters, passes the rest through hex162Str and binds
     * using fields p, v and m plus the current device's name. For example, a 40-character reply
     * keeps characters 12 through 37, which is 26 characters.
     */
    fun addDeviceInfo(reply: String) {
        LogUtils.e("resultLiveData  deviceBind " + reply)
        //获取设备信息json数据
        if (reply.length > 12) {
            val jsonData = reply.subSequence(12, reply.length - 2).toString()
            val resultStr = CommonUtils.hex162Str(jsonData)
            LogUtils.e("resultStr  $resultStr")

            //判断是否是标准json
            //如果是json格式就走绑定设备接口数据回传
            if (getJSONType(resultStr)) {
                // Parse or binding errors are printed and otherwise ignored, so no binding request
                // is made.
                try {
                    val deviceName = CustomApplication.currentDevice?.name ?: ""
                    val info = Gson().fromJson(resultStr, BlueToothInfo::class.java)
                    viewModel.value.addMachine(
                        info.p,
                        deviceName,
                        info.v,
                        info.m
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The scan button always empties the nearby list first. It then starts a scan only if the
     * default Bluetooth adapter is enabled, and shows a toast otherwise.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //搜索按钮
            R.id.tv_device_scan -> {
                val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
                nearByAdapter.setNewInstance(mutableListOf())
                bluetoothAdapter!!.let {
                    if (it.isEnabled) {
                        startRotate()//开始转圈
                        viewModel.value.openBLE()
                    } else {
                        toast(R.string.device_bluetooth)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference only if it still points to this instance, so a newer screen
        // registered in initUI stays reachable.
        if (aActivity === this) aActivity = null
        // Stops a scan that is still running, so later results are not delivered after the screen
        // is gone.
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan()
        }
    }

}
