/*
 * Runs the app's startup setup. It creates the storage directories, turns on a crash-log writer
 * when the document path is usable, makes a token-invalid event log the user out, and sets fixed
 * timeouts and a scan filter on the BLE manager. The companion holds shared Bluetooth state in
 * static fields: a connection flag, the current device, a device list and its LiveData. Its init
 * block sets the pull-to-refresh header and footer defaults once. StorageManager.init must run
 * before the crash log path is read from it.
 */
package com.jalvetec.tea.base

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.scan.BleScanRuleConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.bus.TokenInvalidEvent
import com.jalvetec.tea.R
import com.jalvetec.tea.ui.login.LoginActivity
import com.jalvetec.tea.utils.StorageManager
import java.io.File
import me.jessyan.autosize.AutoSizeConfig
import xcrash.XCrash

class CustomApplication : BaseApplication() {
    companion object {
        //是否连接设备
        var isConnect: Long = 0L

        var currentDevice: BleDevice? = null

        var deviceLiveData: MutableLiveData<MutableList<BleDevice>> = MutableLiveData()

        var deviceList: ArrayList<BleDevice> = arrayListOf()
        /**
         * Runs once, when the companion class is first initialised, so refresh layouts created
         * after that point pick up these defaults.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout?.setPrimaryColorsId(R.color.BL31, R.color.white)
                ClassicsHeader(context)
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                //指定为经典Footer
                ClassicsFooter(context).setDrawableSize(20F)
            }
        }
    }
    override fun prepareOnMainThread() {
        // 初始化存储目录
        StorageManager.init(this)

        // XCrash starts only when the document path is usable, because its log directory is
        // "errorLog" under that path; otherwise this setup writes no crash logs.
        if (StorageManager.isDocPathAvailable()) {
            LogUtils.i("DemoApp", "init XCrash")
            val parameters = XCrash.InitParameters()
            parameters.setLogDir(StorageManager.getDocPath() + File.separator + "errorLog")
            XCrash.init(this, parameters)
        }
        // Each TokenInvalidEvent calls exit() and then opens LoginActivity. The subscription is
        // never disposed. Under RxJava rules an error ends the stream after it is logged, so later
        // events would no longer be handled.
        RxBus.toObservable(TokenInvalidEvent::class.java)
            .subscribe(
                {
                    exit()
                    LoginActivity.startActivity(this)
                },
                {
                    LogUtils.e("RxBus", it.toString())
                }
            )
    }

    override fun prepareOnAllThread() {
        AutoSizeConfig.getInstance().setExcludeFontScale(true)
        // init must run before the calls below, which configure the same singleton.
        BleManager.getInstance().init(this)
        val manager = BleManager.getInstance()
            .enableLog(true)
            .setSplitWriteNum(256)
            .setReConnectCount(1, 5000)
            .setConnectOverTime(15000)
        manager.setOperateTimeout(5000)

        // Scanning keeps only devices whose broadcast name matches the given name, and stops after
        // 15000 ms.
        val scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
            .setDeviceName(true, "XIAOMA TEA")  // 只扫描指定广播名的设备，可选
            .setAutoConnect(true)      // 连接时的autoConnect参数，可选
            .setScanTimeOut(15000)              // 扫描超时时间，可选
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }
}
