/*
 * MainActivity hosts five root fragments switched by a bottom tab bar and drives the Bluetooth LE
 * flow for the account's bound device. initData registers a Bluetooth state receiver and starts
 * scanning through the view model. EventBus search results collect into
 * CustomApplication.deviceList, and the device whose MAC equals AccountManager.blueMac becomes
 * currentDevice and is connected. On connect success it enables notifications, then writes
 * productData after 500 ms; device replies in allResultLiveData schedule the UUID write or show
 * the bind-error popup. mHandler runs these delayed steps in order on one thread, and onDestroy
 * clears its messages, the forever observer and the receiver.
 */
package com.jalvetec.tea.ui.home

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.google.android.material.tabs.TabLayout
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.base.ViewModelDeviceActivity
import com.jalvetec.tea.entity.device.RxBLEBean
import com.jalvetec.tea.popup.BindErrorPopup
import com.jalvetec.tea.popup.VersionPopup
import com.jalvetec.tea.ui.device.DeviceBindActivity
import com.jalvetec.tea.ui.device.DeviceFragment
import com.jalvetec.tea.ui.find.FindFragment
import com.jalvetec.tea.ui.mall.MallFragment
import com.jalvetec.tea.ui.mine.MineFragment
import com.jalvetec.tea.utils.BluetoothStateBroadcastReceive
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.INTENT_CONNECT
import com.jalvetec.tea.utils.INTENT_ERROR
import com.jalvetec.tea.utils.INTENT_TEA
import com.jalvetec.tea.utils.UUIDData
import com.jalvetec.tea.utils.productData
import com.jalvetec.tea.utils.single
import com.jalvetec.tea.utils.newTask
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : ViewModelDeviceActivity<HomeViewModel>(R.layout.activity_main) {

    /**
     * Index into mFragments that also equals a tab position, because initUI adds the tabs in the
     * same order as the array.
     */
    val FIRST = 0
    private var lastBackPressMillis = 0L

    private var mReceive: BluetoothStateBroadcastReceive? = null


    private val QUERY_DEVICE = 0x9
    private val ADD_DEVICE = 0x5

    /**
     * One slot per tab, filled in initUI before loadMultipleRootFragment reads them.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(5)

    /**
     * Built on first use with the application context, so it is created only if a bind error is
     * actually reported.
     */
    private val bindErrorPopup by lazy {
        BindErrorPopup(applicationContext) {
        }
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler uses the main
     * looper and every BLE step below runs there in message order.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Records the last ACL connect time in whole seconds for the check on disconnect.
                INTENT_CONNECT -> CustomApplication.isConnect = System.currentTimeMillis() / 1000
                INTENT_ERROR -> {
                    EventBus.getDefault().post(RxBLEBean("rx_ble_on_dis_connected"))
                    // Shows the popup only for a drop soon after a connect: connected at 100 s and
                    // dropped at 103 s gives 3 < 5 and a popup; a drop at 106 s shows none.
                    if ((System.currentTimeMillis() / 1000) - CustomApplication.isConnect < 5) {
                        bindErrorPopup.showPopupWindow()
                    }
                }
                QUERY_DEVICE -> {
                    // The cast fails if obj is null, so only connectSuccess, which always sets
                    // obj, may post this code.
                    val tempDevice = msg.obj as BleDevice
                    tempDevice?.let {
                        LogUtils.d("TEA_LOG currentDevice")
                        viewModel.value.write(tempDevice, productData)
                    }
                }
                ADD_DEVICE -> {
                    // The MAC comes from resultLiveData through addDeviceObserver.
                    val mac = msg.obj as String
                    DeviceBindActivity.addDeviceInfo(mac)
                }
                SEND_UUID -> setUUID()
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Not tied to the activity lifecycle, so it keeps receiving results after the activity stops
     * (the bind screen on top); onDestroy removes it.
     */
    private val addDeviceObserver = Observer<String> {
        val msg = Message()
        msg.what = ADD_DEVICE
        msg.obj = it
        // The 500 ms delay defers DeviceBindActivity.addDeviceInfo instead of calling it inside
        // the LiveData callback.
        mHandler.sendMessageDelayed(msg, 500)
    }

    val SECOND = 1

    val THREE = 2

    val FOUR = 3
    val FIVE = 4
    override val viewModel: Lazy<HomeViewModel> = viewModels()
    var deviceLiveData: MutableLiveData<List<BleDevice>> = MutableLiveData()

    var versionPopup: VersionPopup? = null

    /**
     * Message code handled by mHandler; posted from the allResultLiveData observer.
     */
    private var SEND_UUID: Int = 0x07

    /**
     * The JvmName avoids a clash with the JVM getter that the viewModel property already generates
     * under the name getViewModel.
     */
    @JvmName("viewModelOf") fun getViewModel() = viewModel

    /**
     * Builds the payload from the IMEI and user id, pads it to 52 bytes, prefixes it with the
     * bytes from UUIDData, passes the whole frame through totalResult and writes it to
     * currentDevice.
     */
    fun setUUID() {
        val id = CommonUtils.getIMEI(this) + ":" + AccountManager.userId ?: "0000"
        val idHex = CommonUtils.byte2hex(id.toByteArray())
        var emp = ByteArray(0)
        // pad the payload with zero bytes up to 52 bytes
        if (idHex.size < 52) {
            // For example, a 30-byte idHex gets 22 zero bytes; one of 52 or more is left as is,
            // making the frame longer.
            for (i in 0 until 52 - idHex.size) {
                emp =
                    CommonUtils.addBytes(emp, byteArrayOf(0x00))
            }
        }
        val allData = CommonUtils.addBytes(idHex, emp)
        var inst = CommonUtils.stringToByte16(UUIDData)
        val full = CommonUtils.addBytes(inst, allData)
        val result = CommonUtils.totalResult(full)
        // With no currentDevice set, nothing is written.
        CustomApplication.currentDevice?.let {
            viewModel.value.write(it, result)
        }
    }

    fun connectSuccess(it: BleDevice) {
        LogUtils.d("TEA_LOG MAIN   connectSuccess")
        // Notifications are enabled first so the reply to the delayed productData write can arrive
        // through allResultLiveData.
        viewModel.value.notify(it)
        val message = Message()
        message.what = QUERY_DEVICE
        message.obj = it
        mHandler.sendMessageDelayed(message, 500)
    }

    override fun initUI() {

        // Empties the shared device list so that a scan started from initData fills it fresh.
        CustomApplication.deviceLiveData.value?.clear()


        mFragments[FIRST] = HomeFragment.newInstance()
        mFragments[SECOND] = DeviceFragment.newInstance()
        mFragments[THREE] = FindFragment.newInstance()
        mFragments[FOUR] = MallFragment.newInstance()
        mFragments[FIVE] = MineFragment.newInstance()
        // FIRST is the fragment shown at start; the other four are loaded hidden.
        loadMultipleRootFragment(
            R.id.container, FIRST, mFragments[FIRST],
            mFragments[SECOND], mFragments[THREE], mFragments[FOUR],
            mFragments[FIVE]
        )
        // Assigned only here, so instance is usable only after initUI has run.
        instance = this

        //底部菜单
        with(findViewById<TabLayout>(R.id.tabHome)) {
            addTab(
                newTab().setCustomView(
                    R.layout.item_tab_home
                )
            )
            addTab(
                newTab().setCustomView(
                    R.layout.item_tab_device
                )
            )
            addTab(
                newTab().setCustomView(
                    R.layout.item_tab_find
                )
            )
            addTab(
                newTab().setCustomView(
                    R.layout.item_tab_mall
                )
            )
            addTab(
                newTab().setCustomView(
                    R.layout.item_tab_mine
                )
            )
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Tab position indexes mFragments directly, which relies on the tabs being
                    // added in array order.
                    showHideFragment(mFragments[tab!!.position])
                    // Position 1 is the device tab; fragments listening for rx_tab_device react to
                    // it being shown.
                    if (tab.position == 1) {
                        EventBus.getDefault().post(
                            RxBLEBean(
                                "rx_tab_device"
                            )
                        )
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })
        }

        //底部菜单 end
    }

    override fun initData() {
        registerBluetoothReceiver()
        // The receiver is registered before scanning so the adapter state changes that follow are
        // seen.
        scanDevice()
        getViewModel().value.getVersion()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending QUERY_DEVICE, ADD_DEVICE and SEND_UUID messages so none run against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
        // Needed because observeForever is not lifecycle-aware.
        viewModel.value.resultLiveData.removeObserver(addDeviceObserver)
        CustomApplication.deviceLiveData.value?.let {

            // BLE teardown happens only when the shared device list is not empty.
            if (it.isNotEmpty()) {
                BleManager.getInstance().cancelScan()
                BleManager.getInstance().disableBluetooth()
                BleManager.getInstance().destroy()

            }
        }
        // The receiver registered in initData goes whatever the list holds.
        unregisterBluetoothReceiver()

    }


    /**
     * 注册广播接收者
     */
    private fun registerBluetoothReceiver() {
        // The receiver and its listener are created once and reused.
        if (mReceive == null) {
            mReceive = BluetoothStateBroadcastReceive()
            mReceive?.setOnStateChangeListener(object : BluetoothStateBroadcastReceive.OnStateChangeListener {
                override fun onConnect() {
                    mHandler.sendEmptyMessage(INTENT_CONNECT)
                }

                override fun onDisConnect() {
                    mHandler.sendEmptyMessage(INTENT_ERROR)
                }

                override fun onStateOn() {
                    // Turning the adapter on starts a new scan.
                    scanDevice()
                }

                override fun onStateOff() {
                    mHandler.sendEmptyMessage(666)
                }
            })
        }
        val intent = IntentFilter()
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
        // The ACL actions drive INTENT_CONNECT and INTENT_ERROR through the listener; the adapter
        // state action drives onStateOn and onStateOff.
        registerReceiver(mReceive, intent)
    }

    fun scanDevice() {
        getViewModel().value.openBLE()

    }

    private fun unregisterBluetoothReceiver() {
        mReceive?.let {
            unregisterReceiver(mReceive)
            // Clearing the field makes a second call do nothing.
            mReceive = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)///订阅者回调
    fun BusEvent(bean: RxBLEBean) {
        LogUtils.d("TEA_LOG Mian  even :${bean.type}")
        when (bean.type) {
            "rx_ble_search_result" -> {
                // Keeps deviceList free of duplicate MACs, adding a device only when none with the
                // same MAC exists.
                if (CustomApplication.deviceList.size > 0) {
                    if (CustomApplication.deviceList.none { it.mac == bean.device!!.mac }) {
                        CustomApplication.deviceList.add(bean.device!!)
                    }
                } else {
                    CustomApplication.deviceList.add(bean.device!!)
                }

                // Only the device matching the bound MAC is connected; its connect-success event
                // returns here and reaches connectSuccess.
                if (bean.device!!.mac == AccountManager.blueMac) {
                    CustomApplication.currentDevice = bean.device!!
                    viewModel.value.connectBind(bean.device!!.mac)
                }
            }
            "rx_ble_connect_success" -> {
                bean.device?.let { connectSuccess(it) }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful return from the request coded INTENT_TEA selects the device tab, which runs
        // onTabSelected if that tab was not already selected.
        if (requestCode == INTENT_TEA && resultCode == RESULT_OK) findViewById<TabLayout>(R.id.tabHome).getTabAt(1)?.select()
    }

    override fun onBackPressedSupport() {
        // Two presses within 2.5 s exit: pressing at 0 and again at 2000 ms leaves, while a second
        // press at 3000 ms only resets the timer and shows the hint again.
        if (System.currentTimeMillis() - lastBackPressMillis < 2500) {
            super.onBackPressedSupport()
        } else {
            lastBackPressMillis = System.currentTimeMillis()
            toast(getString(R.string.exit_hint))
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.getVersionData.observe(this, Observer {
            // The popup appears only when the server version code exceeds the installed one;
            // enforce equal to 1 makes it forced.
            if (it.version_code > CommonUtils.getVersionCode(this)) {
                versionPopup = VersionPopup(
                    this,
                    it.content ?: "",
                    if (it.enforce == 1) true else false
                ) {
                    CommonUtils.updateVersion(
                        this,
                        it.download_url
                    )
                }
                versionPopup?.showPopupWindow()
            }
        })

        // Observed forever so bind results are still handled while the bind screen covers this
        // activity.
        viewModel.value.resultLiveData.observeForever(addDeviceObserver)

        viewModel.value.allResultLiveData.observe(this, Observer {
            val allResult = CommonUtils.byte2hexString(it)
            LogUtils.d("TEA_LOG  allResultLiveData :$allResult")
            // Checks run in order and the first match wins, so a reply containing several of these
            // sequences is handled by the earliest branch.
            when {
                allResult.contains("55AA0103") -> {

                }
                allResult.contains("55AA010F") -> {
                    LogUtils.e("下发UUID 完成")
                    // Any value other than "01" in the two characters at offsets 14 and 15 of the
                    // reply is treated as a failed bind.
                    if (allResult.subSequence(14, 16) != "01") {
                        bindErrorPopup.showPopupWindow()
                    }
                }
                allResult.contains("55AA0101") -> {
                    // The UUID frame goes out 500 ms after this reply, through SEND_UUID and
                    // setUUID.
                    mHandler.sendEmptyMessageDelayed(SEND_UUID, 500)
                }
            }

        })

    }

    companion object {
        fun tabSelect(context: Context, index: Int) {
            context.startActivity(
                Intent(context, MainActivity::class.java).putExtra("index", index).single().apply {
                    // A non-Activity context needs newTask to start an activity; single supplies
                    // the launch flags used for an Activity caller.
                    if (context !is Activity) {
                        newTask()
                    }
                })
        }

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).singleTop())
        }

        /**
         * Reading it before any MainActivity has run initUI throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MainActivity

    }
}
