/*
 * Runs the tea-brewing device screen. It shows whether a device is empty, connecting or connected,
 * turns the device's hex status reply into brew settings (temperature, water, time, strength gear,
 * tea colour, serving count) and sends start and stop frames through DeviceInfoViewModel. Control
 * enters from EventBus BLE events, the lifecycle methods and taps; these call checkInfo or
 * deviceSuccess, which queue mHandler messages that enable notifications, request status or wake
 * the device. The view model answers through LiveData observers that fill the seek bars. The
 * mutable fields mTemperature, mWater, mTime, mThickness, teaColor, teaSum and
 * setTimeSmall/setTimeLarger are shared by the observers, the seek-bar listeners, setConnectState
 * and deviceStart, so each writer must leave them as numeric strings and ranges the others can
 * parse.
 */
package com.jalvetec.tea.ui.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.tea.utils.setSingleClickListener
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.DeviceRecordAdapter
import com.jalvetec.tea.adapter.WaterAdapter
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.entity.device.Favorites
import com.jalvetec.tea.entity.device.RxBLEBean
import com.jalvetec.tea.entity.device.WaterInfo
import com.jalvetec.tea.popup.CommonPopup
import com.jalvetec.tea.popup.SurePopup
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.WATER_NAME
import com.jalvetec.tea.utils.WATER_VALUE
import com.jalvetec.tea.utils.TEA_RES
import com.jalvetec.tea.utils.TEA_VALUE
import com.jalvetec.tea.utils.THICKNESS_RES
import com.jalvetec.tea.utils.THICKNESS_TWO_VALUE
import com.jalvetec.tea.utils.THICKNESS_VALUE
import com.jalvetec.tea.utils.TeaWakeData
import com.jalvetec.tea.utils.DeviceData
import com.jalvetec.tea.utils.TeaEndData
import com.jalvetec.tea.utils.TeaStarData
import com.jalvetec.tea.vm.DeviceInfoViewModel
import com.jalvetec.tea.widget.WaveView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceFragment : ViewModelFragment<DeviceInfoViewModel>(R.layout.fragment_device),
    View.OnClickListener {

    /**
     * Advanced-mode flag. When true, the temperature and time rows replace the strength row
     * (setSeniorState), startCountDown times the brew from mTime, and setConnectState leaves
     * setTime untouched.
     */
    internal var seniorState = false
    /**
     * True while a brew is running. Every seek-bar listener rejects changes while it is set,
     * setSeekBarClickable disables the bars, and deviceStart uses it to choose between sending a
     * start frame and stopping.
     */
    internal var teaState = false
    /**
     * Read only by deviceNormal. If it is set when a tea-loaded device returns to idle, the
     * recommended parameters for the next serving are reloaded; deviceNormal always clears it
     * afterwards.
     */
    internal var teaFirst = false
    internal var teaPreheat = false
    /**
     * When deviceNormal runs with this set, the clean icon's selection is copied from teaState
     * before teaState is cleared, then this flag is reset.
     */
    internal var teaClean = false
    /**
     * Set by setConnectState: 0 when teaColor is 0 or 1, otherwise 1. A value of 0 shows the
     * water-preset grid and makes deviceStart take its temperature from mWaterList and its time
     * from water / 5.
     */
    internal var deviceState = 0
    /**
     * Strength value from CommonUtils.getThicknessValue; it feeds CommonUtils.getTime when the
     * normal-mode brew time is computed.
     */
    private var mThicknessQ = 0.0
    /**
     * Built on first use because requireContext() needs the fragment to be attached; shown when
     * tv_device_star is tapped.
     */
    private val commonPopup: CommonPopup by lazy {
        CommonPopup(
            requireContext(),
            getString(R.string.device_cover_param),
            { }
        )
    }

    //建议更换茶泡单
    private val mSurePopup: SurePopup by lazy {
        // Shown by setConnectState whenever the serving count read from the device is 5 or more.
        SurePopup(requireContext(), "建议更换茶泡单", { })
    }

    /**
     * Created lazily by CleanPopupFactory from this fragment and shown when the clean icon is
     * tapped.
     */
    private val teaPopup: CommonPopup by lazy(CleanPopupFactory(this))
    /**
     * At most one countdown at a time: startCountDown, deviceNormal and onDestroyView each cancel
     * it and set it to null before anything else.
     */
    private var timer: CountDownTimer? = null
    internal var favoritesId = 0
    internal var surePopup: SurePopup? = null
    private var favoritesList: List<Favorites> = ArrayList()
    /**
     * Brew-record list. Taps on an item's tv_device_state child go to
     * DeviceRecordChildClickListener, which gets both the adapter and this fragment. The
     * teaLogListData observer replaces its contents.
     */
    private val mAdapter = DeviceRecordAdapter().apply {
        addChildClickViewIds(R.id.tv_device_state)
        setOnItemChildClickListener(DeviceRecordChildClickListener(this, this@DeviceFragment))
    }
    /**
     * Water-preset grid backed by mWaterList (filled in initData); item taps are handled by
     * WaterItemClickListener with access to this fragment.
     */
    private val waterAdapter = WaterAdapter().apply {
        setOnItemClickListener(WaterItemClickListener(this, this@DeviceFragment))
    }
    internal var replaceData: CommonPopup? = null
    /**
     * Temperature, water and time are kept as decimal strings because they come from parsed hex
     * and are read back with toInt(); any non-numeric value makes those toInt() calls throw
     * NumberFormatException.
     */
    internal var mTemperature = "95"//温度
    internal var mWater = "150"//水量
    internal var mTime = "30"//冲泡时间


    /**
     * Upper and lower strength gears allowed for the current temperature, water, colour and count,
     * from CommonUtils.getGear(true/false, ...). The strength bar's listener clamps to these
     * bounds.
     */
    private var mGearMax = 1//档位最大值
    private var mGearMin = 1//档位最小值
    /**
     * Strength gear. setConnectState indexes the label arrays with mThickness - 1, so it is
     * expected to be at least 1 there.
     */
    internal var mThickness = 1//浓度
    internal var teaColor: Int? = 0//茶叶颜色
    internal var teaSum: String? = "0"//茶叶数量
    /**
     * Allowed brew-time range in seconds: water / 6 up to water / 2.5, with integer division for
     * the minimum. The defaults match 80 ml (water bar progress 0): 80 / 6 = 13 and 80 / 2.5 = 32.
     * For 150 ml the range is 25..60.
     */
    internal var setTimeSmall = 13//初始化时间设置最小值
    private var setTimeLarger = 32//初始化时间设置最大值
    /**
     * Normal-mode brew time in seconds. setConnectState computes it with CommonUtils.getTime and
     * falls back to setTimeSmall when the result is outside the allowed range; deviceStart and
     * startCountDown use it when seniorState is false.
     */
    internal var setTime = 5//时间
    /**
     * Last list from either recommendData or favoritesList. deviceNormal reuses it to reload
     * parameters for the next serving.
     */
    private var recommendParams: List<Favorites> = ArrayList()
    internal var mWaterList: MutableList<WaterInfo> = ArrayList()//温度列表
    /**
     * Last time picked on the time bar. The water bar's listener clamps it into the new range
     * whenever the water amount changes.
     */
    private var teaSelectTime = 25//设置时间
    /**
     * Kept as a Lazy delegate, so every use goes through viewModel.value.
     */
    override val viewModel: Lazy<DeviceInfoViewModel> = viewModels()

    /**
     * Registers every LiveData observer with this fragment as lifecycle owner, so callbacks stop
     * when the fragment is destroyed.
     */
    override fun initViewModel() {
        super.initViewModel()
        // Each read result schedules handler message 3 after 500 ms, which writes DeviceData to
        // the current device and so polls for the next status reply.
        viewModel.value.readLiveData.observe(this@DeviceFragment, Observer {
            mHandler.sendEmptyMessageDelayed(3, 500)
        })
        viewModel.value.allResultLiveData.observe(this@DeviceFragment, DeviceReplyObserver(this))
        // One-tap recommendation. Picks the entry whose type equals teaColor, then the item whose
        // number equals teaSum + 1 (teaSum "2" selects number 3), and copies its values into the
        // fields and the bars.
        viewModel.value.recommendData.observe(this@DeviceFragment, Observer {
            recommendParams = it
            LogUtils.d("DEVLOGDEVLOGXXX   teaColor :" + teaColor.toString())
            LogUtils.d("DEVLOGDEVLOGXXX    teaSum :" + teaSum)
            if (recommendParams.size > 0) {
                for (i in recommendParams) {
                    LogUtils.d("DEVLOGDEVLOGXXX     teaColor__ :" + i.type)
                    if (teaColor != null && teaColor == i.type) {
                        for (j in i.list) {
                            if (teaSum!!.toInt() + 1 == j.number.toInt()) {
                                LogUtils.d("DEVLOGDEVLOGXXX     number :" + j.number)
                                try {
                                    mTemperature = j.temperature.toString()
                                    mWater = j.water.toString()
                                    mTime = j.duration.toString()
                                    // Empty concentration gives gear 1. Values above 5 are
                                    // converted with CommonUtils.getTeaValue; smaller ones are
                                    // used as they are, so "3" becomes gear 3.
                                    mThickness = if (TextUtils.isEmpty(j.concentration)) {
                                        "1"
                                    } else {
                                        if (j.concentration.toDouble() > 5) {
                                            CommonUtils.getTeaValue(j.concentration).toString()
                                        } else
                                            j.concentration
                                    }.toInt()
                                    LogUtils.d("DEVLOGDEVLOGXXX  mThickness:" + mThickness)
                                    // The time range follows the new water amount: 150 ml gives
                                    // 150 / 6 = 25 and 150 / 2.5 = 60.
                                    setTimeSmall = mWater.toInt() / 6
                                    setTimeLarger = (mWater.toInt() / 2.5).toInt()
                                    val seekBarThickness =
                                        view!!.findViewById<SeekBar>(R.id.sensor_device_consistence)
                                    seekBarThickness.progress = mThickness - 1

                                    // Gear bounds are recomputed so the strength listener clamps
                                    // against the new temperature and water.
                                    mGearMax = CommonUtils.getGear(
                                        true,
                                        mTemperature.toInt(),
                                        mWater.toInt(),
                                        teaColor ?: 0,
                                        teaSum?.toInt() ?: 0
                                    )
                                    mGearMin = CommonUtils.getGear(
                                        false,
                                        mTemperature.toInt(),
                                        mWater.toInt(),
                                        teaColor ?: 0,
                                        teaSum?.toInt() ?: 0
                                    )
                                    val deviceWater =
                                        view!!.findViewById<TextView>(R.id.tv_device_water)
                                    deviceWater.text =
                                        getString(
                                            R.string.device_water_format,
                                            j.water.toInt().toString()
                                        )
                                    val sensorWater =
                                        view!!.findViewById<SeekBar>(R.id.sensor_device_water)
                                    // Inverse of the water listener's (8 + progress) * 10 mapping:
                                    // 150 ml gives 15 - 8 = progress 7. Changing progress fires
                                    // that listener, which also recomputes the time range and
                                    // gears.
                                    sensorWater.progress = (j.water.toInt() / 10) - 8


                                    val deviceTemperature =
                                        view!!.findViewById<TextView>(R.id.tv_device_temperature)
                                    deviceTemperature.text =
                                        getString(
                                            R.string.temperature_format,
                                            j.temperature.toInt().toString()
                                        )
                                    val sensorTemperature =
                                        view!!.findViewById<SeekBar>(R.id.sensor_device_temperature)
                                    // Inverse of (8 + progress) * 5: 95 °C gives 19 - 8 = progress
                                    // 11.
                                    sensorTemperature.progress = (j.temperature.toInt() / 5) - 8

                                    val seekBarTime =
                                        view!!.findViewById<SeekBar>(R.id.sensor_device_time)
                                    // The time bar covers only the allowed range, and progress is
                                    // the offset from the minimum: 150 ml and 30 s give max 35 and
                                    // progress 5.
                                    seekBarTime.max = (setTimeLarger - setTimeSmall)
                                    seekBarTime.progress = (j.duration.toInt() - setTimeSmall)

                                    val deviceTime =
                                        view!!.findViewById<TextView>(R.id.tv_device_time)
                                    deviceTime.text =
                                        getString(
                                            R.string.time_format,
                                            j.duration.toInt().toString()
                                        )


                                    val tvDeviceConsistence =
                                        view!!.findViewById<TextView>(R.id.tv_device_consistence)
                                    tvDeviceConsistence.text = "(${mThickness}挡)"
                                    LogUtils.e(
                                        " info.water " + j.water +
                                                " info.temperature " + j.temperature +
                                                " info.duration " + j.duration +
                                                "  setTimeSmall" + setTimeSmall
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        })
        // Marks the collect star selected when the log reports is_favorites == 1, and replaces the
        // record list with a new list built from the data.
        viewModel.value.teaLogListData.observe(this@DeviceFragment, Observer {
            view!!.findViewById<TextView>(R.id.tv_device_collect).isSelected = it.is_favorites == 1
            mAdapter.setNewInstance(it.data.toMutableList())
        })
        // A new device-info result triggers a reload of the brew log.
        viewModel.value.deviceInfoData.observe(this@DeviceFragment, Observer {
            makingTeaLogList()
        })
        // Favourites for the loaded tea. Entries whose type differs from teaColor are skipped; for
        // a match, list index min(teaSum + 1, 5) - 1 is used.
        viewModel.value.favoritesList.observe(this@DeviceFragment, Observer {
            recommendParams = it
            if (recommendParams.size > 0) {
                for (i in recommendParams) {
                    if (teaColor == null || teaColor != i.type) continue
                    try {
                        //份数达到5及以上时取第5组参数
                        val court =
                            if (teaSum?.toInt()!! < 5) teaSum?.toInt()?.let { it + 1 } else 5//次数
                        val fbean = court?.let { i.list[it - 1] }
                        mTemperature = fbean?.temperature.toString()
                        mWater = fbean?.water.toString()
                        mTime = fbean?.duration.toString()
                        // Concentrations above 5 go through the two-argument getTeaValue, which
                        // also receives the tea type.
                        mThickness =
                            if (fbean?.concentration?.toDouble()!! > 5) {
                                CommonUtils.getTeaValue(i.type, fbean.concentration)
                            } else fbean.concentration.toInt()
                        setTimeSmall = mWater.toInt() / 6
                        setTimeLarger = (mWater.toInt() / 2.5).toInt()
                        val seekBarThickness =
                            view!!.findViewById<SeekBar>(R.id.sensor_device_consistence)
                        seekBarThickness.progress = mThickness

                        mGearMax = CommonUtils.getGear(
                            true,
                            mTemperature.toInt(),
                            mWater.toInt(),
                            teaColor ?: 0,
                            teaSum?.toInt() ?: 0
                        )
                        mGearMin = CommonUtils.getGear(
                            false,
                            mTemperature.toInt(),
                            mWater.toInt(),
                            teaColor ?: 0,
                            teaSum?.toInt() ?: 0
                        )

                        val deviceWater =
                            view!!.findViewById<TextView>(R.id.tv_device_water)
                        deviceWater.text =
                            getString(
                                R.string.device_water_format,
                                fbean.water.toInt().toString()
                            )
                        val sensorWater =
                            view!!.findViewById<SeekBar>(R.id.sensor_device_water)
                        sensorWater.progress = (fbean.water.toInt() / 10) - 8


                        val deviceTemperature =
                            view!!.findViewById<TextView>(R.id.tv_device_temperature)
                        deviceTemperature.text =
                            getString(
                                R.string.temperature_format,
                                fbean.temperature.toInt().toString()
                            )
                        val sensorTemperature =
                            view!!.findViewById<SeekBar>(R.id.sensor_device_temperature)
                        sensorTemperature.progress = (fbean.temperature.toInt() / 5) - 8

                        val seekBarTime =
                            view!!.findViewById<SeekBar>(R.id.sensor_device_time)
                        seekBarTime.max = setTimeLarger - setTimeSmall
                        seekBarTime.progress = (fbean.duration.toInt() - setTimeSmall)

                        val deviceTime =
                            view!!.findViewById<TextView>(R.id.tv_device_time)
                        deviceTime.text =
                            getString(
                                R.string.time_format,
                                fbean.duration.toInt().toString()
                            )


                        val tvDeviceConsistence =
                            view!!.findViewById<TextView>(R.id.tv_device_consistence)
                        tvDeviceConsistence.text = "(${mThickness}挡)"
                        LogUtils.d("DEVLOG  样例档位：" + mThickness)
                        LogUtils.e(
                            " info.water " + fbean.water +
                                    " info.temperature " + fbean.temperature +
                                    " info.duration " + fbean.duration +
                                    "  setTimeSmall" + setTimeSmall
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        // Results of the making-tea-log request go to ReplaceFavoriteObserver, which has access to
        // this fragment.
        viewModel.value.makingTeaLogData.observe(this@DeviceFragment, ReplaceFavoriteObserver(this))
    }

    /**
     * Returns the screen to idle after a brew. It cancels the countdown, fills the progress bar
     * (max 100, progress 100) and restores the start label. On a tea-loaded device whose teaFirst
     * flag is set, it reloads recommended parameters for the next serving. It then clears teaFirst
     * and re-enables the bars.
     */
    internal fun deviceNormal() {
        timer?.let {
            timer!!.cancel()
            timer = null
        }
        // The clean icon must be set before teaState is cleared on the next line, so that it
        // reflects the brewing state at the time of the call.
        if (teaClean) {
            teaClean = false
            view!!.findViewById<ImageView>(R.id.img_device_clean).isSelected =
                teaState
        }
        teaState = false
        view!!.findViewById<TextView>(R.id.tv_device_start)
            .text = getString(R.string.tv_start)
        view!!.findViewById<ProgressBar>(R.id.progress_device_tea)
            .max = 100
        view!!.findViewById<ProgressBar>(R.id.progress_device_tea)
            .progress = 100
        // Runs only after the first brew of a session (teaFirst), only with tea loaded
        // (deviceState 1) and only when recommendations exist; the same min(teaSum + 1, 5) rule as
        // the favourites observer picks the serving.
        if (teaFirst && deviceState == 1 && recommendParams.size > 0) {
            for (i in recommendParams) {
                if (teaColor == null || teaColor != i.type) continue
                try {
                    //份数达到5及以上时取第5组参数
                    val court =
                        if (teaSum?.toInt()!! < 5) teaSum?.toInt()?.let { it + 1 } else 5//次数
                    val fbean = court?.let { i.list[it - 1] }
                    mTemperature = fbean?.temperature.toString()
                    mWater = fbean?.water.toString()
                    mTime = fbean?.duration.toString()
                    mThickness = if (fbean!!.concentration.toDouble() > 5) {
                        CommonUtils.getTeaValue(
                            i.type,
                            fbean.concentration
                        )
                    } else fbean.concentration.toInt()
                    // The time range is recomputed from the reloaded water amount before the time
                    // bar is rescaled below.
                    setTimeSmall = mWater.toInt() / 6
                    setTimeLarger = (mWater.toInt() / 2.5).toInt()
                    LogUtils.d("DEVLOGXXXXX  Thickness.minus(1) : " + (mThickness - 1))
                    mGearMax = CommonUtils.getGear(
                        true,
                        mTemperature.toInt(),
                        mWater.toInt(),
                        teaColor ?: 0,
                        teaSum?.toInt() ?: 0
                    )
                    mGearMin = CommonUtils.getGear(
                        false,
                        mTemperature.toInt(),
                        mWater.toInt(),
                        teaColor ?: 0,
                        teaSum?.toInt() ?: 0
                    )

                    val deviceWater =
                        view!!.findViewById<TextView>(R.id.tv_device_water)
                    deviceWater.text =
                        getString(
                            R.string.device_water_format,
                            fbean.water.toInt().toString()
                        )
                    val sensorWater =
                        view!!.findViewById<SeekBar>(R.id.sensor_device_water)
                    sensorWater.progress = (fbean.water.toInt() / 10) - 8


                    val deviceTemperature =
                        view!!.findViewById<TextView>(R.id.tv_device_temperature)
                    deviceTemperature.text =
                        getString(
                            R.string.temperature_format,
                            fbean.temperature.toInt().toString()
                        )
                    val sensorTemperature =
                        view!!.findViewById<SeekBar>(R.id.sensor_device_temperature)
                    sensorTemperature.progress = (fbean.temperature.toInt() / 5) - 8

                    val seekBarTime =
                        view!!.findViewById<SeekBar>(R.id.sensor_device_time)
                    // Rescales the time bar to the new range. With 150 ml and 30 s this gives max
                    // 35 and progress 5.
                    seekBarTime.max = setTimeLarger - setTimeSmall
                    seekBarTime.progress = (fbean.duration.toInt() - setTimeSmall)

                    val deviceTime =
                        view!!.findViewById<TextView>(R.id.tv_device_time)
                    deviceTime.text =
                        getString(
                            R.string.time_format,
                            fbean.duration.toInt().toString()
                        )


                    val tvDeviceConsistence =
                        view!!.findViewById<TextView>(R.id.tv_device_consistence)
                    tvDeviceConsistence.text = "(${mThickness}挡)"
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Cleared even when no parameters were reloaded, so the reload happens at most once per
        // setting of the flag.
        teaFirst = false
        // teaState is already false at this point, so this enables all four bars.
        setSeekBarClickable()
    }

    /**
     * Sets both clickable and enabled on the four parameter bars from teaState, so they can only
     * be moved while no brew is running.
     */
    internal fun setSeekBarClickable() {
        val sensorDeviceConsistence =
            view!!.findViewById<SeekBar>(R.id.sensor_device_consistence)
        sensorDeviceConsistence.isClickable = !teaState
        sensorDeviceConsistence.isEnabled = !teaState
        val sensorDeviceWater = view!!.findViewById<SeekBar>(R.id.sensor_device_water)
        sensorDeviceWater.isClickable = !teaState
        sensorDeviceWater.isEnabled = !teaState
        val sensorDeviceTemperature =
            view!!.findViewById<SeekBar>(R.id.sensor_device_temperature)
        sensorDeviceTemperature.isClickable = !teaState
        sensorDeviceTemperature.isEnabled = !teaState
        val sensorDeviceTime = view!!.findViewById<SeekBar>(R.id.sensor_device_time)
        sensorDeviceTime.isClickable = !teaState
        sensorDeviceTime.isEnabled = !teaState
    }

    //kotlin  event-bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BusEvent(bean: RxBLEBean) {
        // Events arrive on the main thread (ThreadMode.MAIN). Unlisted type strings are ignored.
        when (bean.type) {
            "rx_tab_device" -> {
                checkInfo(false)
            }
            "rx_ble_connect_success" -> {
                // Pauses the main thread for 600 ms before showing the connected state and
                // queueing the notify request.
                Thread.sleep(600)
                deviceSuccess(true)
            }
            "rx_ble_on_dis_connected" -> {
                deviceEmpty()
            }
            "rx_ble_start_connect" -> {
                deviceConnecting()
            }
            "rx_ble_refresh" -> {
                //获取优选列表
                viewModel.value.favoritesList(false)
            }
        }
    }

    /**
     * Message 0 sets both wave views to 50 after 500 ms. Each button goes through
     * setSingleClickListener with its own minimum interval, and the start button has the longest
     * window at 5000 ms.
     */
    override fun initUI() {
        mHandler.sendEmptyMessageDelayed(0, 500)
        view!!.findViewById<TextView>(R.id.tv_device_star).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.img_device_clean)
            .setOnClickListener(this)
        //一键推荐
        val recommend = view!!.findViewById<TextView>(R.id.tv_device_recommend)
        recommend.setSingleClickListener(1000L) { onClick(it) }
        //开始
        val start = view!!.findViewById<TextView>(R.id.tv_device_start)
        start.setSingleClickListener(5000L) { onClick(it) }
        val change = view!!.findViewById<TextView>(R.id.tv_device_change)
        change.setSingleClickListener(1000L) { onClick(it) }
        //高级模式
        val senior = view!!.findViewById<TextView>(R.id.tv_device_senior)
        senior.setSingleClickListener(1000L) { onClick(it) }
        //绑定设备
        val bind = view!!.findViewById<TextView>(R.id.tv_device_bind)
        bind.setSingleClickListener(1000L) { onClick(it) }
        //收藏
        val collect = view!!.findViewById<TextView>(R.id.tv_device_collect)
        // The collect view uses CollectionClickListener with a 1000 ms window instead of onClick.
        collect.setOnClickListener(CollectionClickListener(collect, 1000L, this))
        // Water bar: progress p means (8 + p) * 10 ml. For p = 7 this is 150 ml, the waves show
        // 150 / 3 = 50, and the time range becomes 25..60.
        view!!.findViewById<SeekBar>(R.id.sensor_device_water)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // While brewing, only a toast is shown; no field or label changes.
                    if (teaState) {
                        toast(R.string.device_make_tea)
                        return;
                    }
                    view!!.findViewById<WaveView>(R.id.wave_tea_progressbar)
                        .setProgress(((8 + progress) * 10 / 3))
                    view!!.findViewById<WaveView>(R.id.wave_no_tea_progressbar)
                        .setProgress(((8 + progress) * 10 / 3))
                    view!!.findViewById<TextView>(R.id.tv_device_water)
                        .text = getString(
                        R.string.device_water_format,
                        ((8 + progress) * 10).toString()
                    )
                    setTimeSmall = ((8 + progress) * 10) / 6
                    setTimeLarger = (((8 + progress) * 10) / 2.5).toInt()
                    view!!.findViewById<TextView>(R.id.tv_time_small).text =
                        getString(R.string.time_no_format, setTimeSmall.toString())
                    view!!.findViewById<TextView>(R.id.tv_time_large).text =
                        getString(R.string.time_no_format, setTimeLarger.toString())
                    val step: Int
                    LogUtils.e(
                        " teaSelectTime" + teaSelectTime +
                                " setTimeSmall" + setTimeSmall +
                                " setTimeLarger" + setTimeLarger
                    )
                    // Keeps the chosen time inside the new range. With teaSelectTime 25 and a
                    // range of 13..32 the step is 12; moving to 150 ml (25..60) gives step 0 and
                    // keeps 25.
                    if (teaSelectTime < setTimeSmall) {
                        step = 0
                        teaSelectTime = setTimeSmall
                        LogUtils.e("teaSelectTime 111 " + teaSelectTime)
                    } else if (teaSelectTime > setTimeLarger) {
                        step = setTimeLarger - setTimeSmall
                        teaSelectTime = setTimeLarger
                        LogUtils.e("teaSelectTime 222 " + teaSelectTime)
                    } else {
                        step = teaSelectTime - setTimeSmall
                        LogUtils.e("teaSelectTime 333 " + teaSelectTime)
                    }
                    // mTime and mWater must be updated before gearStatusUpdate, which reads both.
                    mTime = teaSelectTime.toString()
                    mWater = ((8 + progress) * 10).toString()
                    view!!.findViewById<SeekBar>(R.id.sensor_device_time).max =
                        setTimeLarger - setTimeSmall
                    view!!.findViewById<SeekBar>(R.id.sensor_device_time).progress =
                        step
                    view!!.findViewById<TextView>(R.id.tv_device_time).text =
                        getString(R.string.time_format, teaSelectTime.toString())
                    gearStatusUpdate()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

        view!!.findViewById<SeekBar>(R.id.sensor_device_temperature)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (teaState) {
                        toast(R.string.device_make_tea)
                        return;
                    }
                    // Temperature bar: progress p means (8 + p) * 5 °C, so p = 11 is 95 °C.
                    mTemperature = ((8 + progress) * 5).toString()
                    gearStatusUpdate()
                    view!!.findViewById<TextView>(R.id.tv_device_temperature)
                        .text = getString(
                        R.string.temperature_format,
                        ((8 + progress) * 5).toString()
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

        view!!.findViewById<SeekBar>(R.id.sensor_device_time)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (teaState) {
                        toast(R.string.device_make_tea)
                        return;
                    }
                    // Time bar: seconds = setTimeSmall + progress, so with a 25..60 range,
                    // progress 5 is 30 s.
                    teaSelectTime = setTimeSmall + progress
                    view!!.findViewById<TextView>(R.id.tv_device_time)
                        .text = getString(
                        R.string.time_format,
                        (setTimeSmall + progress).toString()
                    )
                    mTime = (progress + setTimeSmall).toString()
                    gearStatusUpdate()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

        view!!.findViewById<RecyclerView>(R.id.rv_device_record).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

        // Water presets are laid out in three columns.
        view!!.findViewById<RecyclerView>(R.id.rv_device_water).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = waterAdapter
        }
    }

    /**
     * Builds one WaterInfo per WATER_NAME entry, taking its value from WATER_VALUE at the same
     * index, so WATER_VALUE must be at least as long. Each call appends to mWaterList, so it
     * relies on running once per fragment. It then requests the favourites list.
     */
    override fun initData() {
        for ((index, item) in WATER_NAME.withIndex()) {
            mWaterList.add(WaterInfo().apply {
                name = item
                value = WATER_VALUE[index]
                // Index 4 is preselected, so deviceStart's no-tea path finds a selected
                // temperature until the user picks another preset.
                if (index == 4) {
                    selected = true
                }
            })
        }
        waterAdapter.setNewInstance(mWaterList)
        //获取优选列表
        viewModel.value.favoritesList(false)
    }

    /**
     * Recomputes strength gear, strength value and gear bounds from the current temperature, time,
     * water, colour and count strings. A null teaColor or teaSum counts as 0. The label shows the
     * strength bar's current progress, not the new mThickness.
     */
    fun gearStatusUpdate() {
        mThickness = CommonUtils.getThickness(
            mTemperature.toInt(),
            mTime.toInt(),
            mWater.toInt(),
            teaColor ?: 0,
            teaSum?.toInt() ?: 0
        )
        mThicknessQ = CommonUtils.getThicknessValue(
            mTemperature.toInt(),
            mTime.toInt(),
            mWater.toInt(),
            teaColor ?: 0,
            teaSum?.toInt() ?: 0
        )
        LogUtils.d("XXXXXXXXX mThickness:" + mThickness)

        mGearMax = CommonUtils.getGear(
            true,
            mTemperature.toInt(),
            mWater.toInt(),
            teaColor ?: 0,
            teaSum?.toInt() ?: 0
        )
        mGearMin = CommonUtils.getGear(
            false,
            mTemperature.toInt(),
            mWater.toInt(),
            teaColor ?: 0,
            teaSum?.toInt() ?: 0
        )
        val tvDeviceConsistence =
            view!!.findViewById<TextView>(R.id.tv_device_consistence)
        val seekBarThickness =
            view!!.findViewById<SeekBar>(R.id.sensor_device_consistence)
        tvDeviceConsistence.text = "(${seekBarThickness.progress} 档)"
    }

    /**
     * Applies one status reply. It reads temperature, water and time, then tea colour, which
     * decides deviceState and the tea image and name. It then reads the serving count, computes
     * strength and, in normal mode, brew time, switches the layout between the no-tea and
     * tea-loaded forms and re-attaches the strength listener.
     */
    internal fun setConnectState(result: String) {
        if (result.length < 28) return
        // Status reply as a hex string, two characters per byte: chars 12–13 temperature, 14–17
        // water, 18–21 brew time, 24–25 tea colour, 26–27 serving count. Replies shorter than 28
        // characters are ignored.
        LogUtils.d("DEVLOG   setConnectState : result:" + result)
        view!!.findViewById<TextView>(R.id.tv_device_name)
            .text = AccountManager.deviceName
        //温度
        mTemperature =
            CommonUtils.hexStr2Str(result.substring(12, 14))
        //出水量
        mWater =
            CommonUtils.hexStr2Str(result.substring(14, 18))
        //冲泡时间
        mTime =
            CommonUtils.hexStr2Str(result.substring(18, 22))
        //茶色
        teaColor = CommonUtils.hexStr2Str(result.substring(24, 26))?.toInt()
        // A zero water amount skips the wave update. Otherwise message 1 sets both waves to water
        // / 3 after 300 ms, for example 150 ml gives 50.
        if (mWater.toInt() != 0) {
            //延迟显示
            val msg = Message()
            msg.what = 1
            msg.obj = mWater
            mHandler.sendMessageDelayed(msg, 300)
        }
        LogUtils.e(
            "mTemperature " + mTemperature +
                    " mWater" + mWater +
                    "  mTime" + mTime +
                    " teaColor" + teaColor
        )
        deviceState =
            if (teaColor == 0 || teaColor == 1) {
                0
            } else {
                1
            }
        // Colours above 1 index TEA_RES and TEA_VALUE at teaColor - 2 (colour 4 gives index 2);
        // colours 0 and 1 use entry 0. A null colour makes teaColor!! throw.
        view!!.findViewById<ImageView>(R.id.img_device_tea_name)
            .setImageResource(
                if (teaColor!! > 1) {
                    TEA_RES[if (teaColor != null) teaColor!! - 2 else 0]
                } else TEA_RES[0]
            )
        view!!.findViewById<TextView>(R.id.tv_device_tea_name)
            .text = (if (teaColor!! > 1) {
            TEA_VALUE[if (teaColor != null) teaColor!! - 2 else 0]
        } else TEA_VALUE[0])
        //获取当前份数
        teaSum = CommonUtils.hexStr2Str(result.substring(26, 28))
        // The suggestion popup appears on every reply that reports 5 or more servings.
        if (teaSum!!.toInt() >= 5) {
            mSurePopup.showPopupWindow()
        }
        if (teaSum != null && teaSum!!.toInt() > 0) {
            view!!.findViewById<TextView>(R.id.tv_device_sum).text =
                getString(R.string.unit_tea, teaSum)
            view!!.findViewById<TextView>(R.id.tv_device_sum).visibility =
                View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tv_device_sum).visibility =
                View.INVISIBLE
        }


        // Strength is computed only after teaSum is read, because the serving count is one of its
        // inputs.
        mThickness = CommonUtils.getThickness(
            mTemperature.toInt(),
            mTime.toInt(),
            mWater.toInt(),
            teaColor ?: 0,
            teaSum?.toInt() ?: 0
        )

        mThicknessQ = CommonUtils.getThicknessValue(
            mTemperature.toInt(),
            mTime.toInt(),
            mWater.toInt(),
            teaColor ?: 0,
            teaSum?.toInt() ?: 0
        )

        // Rebuilds the strength icons: one per THICKNESS_RES entry, with the first min(mThickness,
        // 5) drawn in colour.
        view!!.findViewById<LinearLayout>(R.id.ll_device_thickness).removeAllViews()

        for (i in THICKNESS_RES.indices) {
            view!!.findViewById<LinearLayout>(R.id.ll_device_thickness)
                .addView(getLayout(i, mThickness))
        }
        // Colours 3 and 6 take labels from THICKNESS_VALUE, and all others from
        // THICKNESS_TWO_VALUE, both at index mThickness - 1.
        view!!.findViewById<TextView>(R.id.tv_device_consistence)
            .text =
            ("(" + (if (teaColor == 3 || teaColor == 6)
                THICKNESS_VALUE[mThickness - 1] else THICKNESS_TWO_VALUE[mThickness - 1]) + ")")
        LogUtils.d("DEVLOGDEVLOG   setConnectState: " + mThickness + " ")
        LogUtils.d(
            "DEVLOGDEVLOG   tv_device_consistence: " +
                    view!!.findViewById<TextView>(R.id.tv_device_consistence).text.toString() + " "
        )
        gearStatusUpdate()
        // Advanced mode keeps the user's own time. Otherwise getTime proposes one, and a proposal
        // outside the range falls back to the minimum: a range of 25..60 and a proposal of 70
        // gives 25.
        if (!seniorState) {
            setTime = CommonUtils.getTime(
                mTemperature.toInt(),
                mWater.toInt(),
                mThicknessQ,
                teaColor ?: 0,
                teaSum?.toInt() ?: 0
            )
            if (setTimeSmall > setTime || setTimeLarger < setTime) {
                setTime = setTimeSmall
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_device_notea).visibility =
            if (deviceState == 0)
                View.VISIBLE
            else
                View.GONE
        view!!.findViewById<RelativeLayout>(R.id.rl_device_record).visibility =
            if (deviceState == 0) {
                View.GONE
            } else
                View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.rv_device_record).visibility =
            if (deviceState == 0)
                View.GONE
            else
                View.VISIBLE
        // The time row is hidden first and shown again below only on a tea-loaded device in
        // advanced mode.
        view!!.findViewById<LinearLayout>(R.id.ll_device_time).visibility = View.GONE
        if (deviceState == 0) {
            view!!.findViewById<RecyclerView>(R.id.rv_device_water).visibility =
                View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rl_device_senior).visibility =
                View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_device_consistence).visibility =
                View.GONE
            view!!.findViewById<TextView>(R.id.tv_device_recommend).visibility =
                View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_device_clean).visibility =
                View.VISIBLE
        } else {
            view!!.findViewById<RecyclerView>(R.id.rv_device_water).visibility =
                View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rl_device_senior).visibility =
                View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_device_consistence).visibility =
                View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_device_recommend).visibility =
                View.VISIBLE
            // This second assignment to the consistence row decides its visibility: hidden when
            // the advanced toggle is selected.
            view!!.findViewById<LinearLayout>(R.id.ll_device_consistence).visibility =
                if (view!!.findViewById<TextView>(R.id.tv_device_senior).isSelected) View.GONE else View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_device_temperature).visibility =
                if (view!!.findViewById<TextView>(R.id.tv_device_senior).isSelected) View.VISIBLE else View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_device_time).visibility =
                if (view!!.findViewById<TextView>(R.id.tv_device_senior).isSelected) View.VISIBLE else View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_device_clean).visibility = View.GONE
            makingTeaLogList()
            // A stored device type above 1 is reset to 0 once and triggers a fresh favourites
            // request.
            if (AccountManager.deviceType > 1) {
                AccountManager.saveDeviceType(0)
                //获取优选列表
                viewModel.value.favoritesList(false)
            }
        }
        // Replaces the strength bar's listener on every status reply, so the newest mGearMin and
        // mGearMax are read when it fires.
        view!!.findViewById<SeekBar>(R.id.sensor_device_consistence)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (teaState) {
                        toast(R.string.device_make_tea)
                        return;
                    }
                    LogUtils.d("XXXXXXXXXXX mGearMax:$mGearMax ,mGearMin:$mGearMin  ,progress:$progress")
                    // The gear is clamped to mGearMin..mGearMax. Setting progress here fires this
                    // listener again with the clamped value.
                    if (mGearMax < progress) {
                        toast("不能超过最大值")
                        view!!.findViewById<SeekBar>(R.id.sensor_device_consistence).progress =
                            mGearMax
                        return;
                    }
                    if (progress < mGearMin) {
                        toast("不能超过最小值")
                        view!!.findViewById<SeekBar>(R.id.sensor_device_consistence).progress =
                            mGearMin
                        return;
                    }
                    // For the favourites entry matching teaColor, a teaSum of "0" is rewritten to
                    // "1" in the field itself. The item whose number string equals teaSum then
                    // supplies water, temperature and time; the match is a string comparison.
                    if (favoritesList.size > 0) {
                        for (i in favoritesList) {
                            if (teaColor == null || teaColor != i.type) continue
                            for (j in i.list) {
                                if (teaSum != null && teaSum!!.toInt() == 0) {
                                    teaSum = "1"
                                }
                                if (teaSum == j.number) {
                                    mWater = j.water
                                    mTemperature = j.temperature
                                    mTime = j.duration
                                }
                            }

                        }
                    }
                    view!!.findViewById<TextView>(R.id.tv_device_consistence)
                        .text =
                        ("(" + progress + " 档)")
                    // Redraws the icons with progress + 1 of them in colour, capped at 5 by
                    // getLayout.
                    view!!.findViewById<LinearLayout>(R.id.ll_device_thickness).removeAllViews()
                    for (i in THICKNESS_RES.indices) {
                        view!!.findViewById<LinearLayout>(R.id.ll_device_thickness)
                            .addView(getLayout(i, progress + 1))
                    }

                    // Only mThicknessQ is refreshed here; setTime keeps its earlier value.
                    mThicknessQ =  CommonUtils.getThicknessValue(
                        mTemperature.toInt(),
                        mTime.toInt(),
                        mWater.toInt(),
                        teaColor ?: 0,
                        teaSum?.toInt() ?: 0
                    )
                    LogUtils.e(
                        "getTime " + CommonUtils.getTime(
                            mTemperature.toInt(),
                            mWater.toInt(),
                            mThicknessQ,
                            teaColor ?: 0,
                            teaSum?.toInt() ?: 0
                        ) +
                                "  setTimeSmall " + setTimeSmall +
                                "  setTimeLarger " + setTimeLarger
                    )

                    LogUtils.e(
                        "mThicknessQ<------>" + mThicknessQ
                                + " setTime<------>" + setTime
                    )

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
    }

    /**
     * Delegates to the view model; its result comes back through teaLogListData.
     */
    private fun makingTeaLogList() {
        viewModel.value.makingTeaLogList()
    }

    /**
     * Inflates one strength icon. Positions below min(position, 5) use their THICKNESS_RES image,
     * and the rest use the grey image, so position 3 colours icons 0, 1 and 2.
     */
    private fun getLayout(nowPosition: Int, position: Int): View {
        val temp = if (position > 5) 5 else position
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.item_tea_thickness, null)
        val imgThickness = layout.findViewById<ImageView>(R.id.img_thickness)
        imgThickness.setImageResource(
            if (nowPosition < temp)
                THICKNESS_RES[nowPosition]
            else
                R.mipmap.ic_thickness_g
        )
        return layout
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_device_recommend -> {
                // Without a current device the recommendation request is not sent, and only a
                // toast is shown.
                if (CustomApplication.currentDevice == null) {
                    toast(R.string.device_no_line)
                    return
                }
                viewModel.value.recommendParams()
            }
            R.id.tv_device_start -> {
                deviceStart()
            }

            R.id.tv_device_senior -> {
                //高级模式
                seniorState = !seniorState
                // setSeniorState reads the toggled flag, so the flag has to change first.
                setSeniorState()
            }

            // Bind and change share one flow. After the permissions are granted, a disabled
            // Bluetooth adapter is only switched on and the bind screen stays closed until the
            // next tap; with Bluetooth already on, DeviceBindActivity opens. The denial callback
            // does nothing.
            R.id.tv_device_bind, R.id.tv_device_change -> {
                getPermission(
                    arrayOf(
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.BLUETOOTH,
                    ), {
                        //申请改权限成功
                        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                        if (!bluetoothAdapter.isEnabled) {
                            bluetoothAdapter.enable()
                        } else {
                            DeviceBindActivity.startActivity(requireActivity())
                        }
                    }, { }
                )

            }
            R.id.tv_device_star -> {
                commonPopup.showPopupWindow()
            }
            R.id.img_device_clean -> {
                teaPopup.showPopupWindow()
            }


        }
    }

    /**
     * When idle, builds and writes a start frame from the bars' current values. When brewing with
     * a device present, stops the brew.
     */
    internal fun deviceStart() {
        if (!teaState) {
            // Water in ml from the bar, read again here rather than taken from mWater: progress 7
            // gives 150.
            val deviceWater = ((8 + view!!.findViewById<SeekBar>(R.id.sensor_device_water).progress) * 10).toString()
            // deviceTime is the brew time in seconds. A device with no tea loaded sends water/5, so
            // 150 ml gives 30. Otherwise advanced mode takes the time bar value and normal mode takes
            // the computed setTime.
            var deviceTime = (if (deviceState == 0)
                ((8 + view!!.findViewById<SeekBar>(R.id.sensor_device_water).progress) * 10 / 5).toString()
            else {
                // In this branch deviceState is non-zero, so only seniorState chooses between the
                // time bar value and setTime.
                if (deviceState == 0 || seniorState) (setTimeSmall + view!!.findViewById<SeekBar>(
                    R.id.sensor_device_time
                ).progress).toString() else setTime.toString()
            })
            // A device with no tea uses the selected water preset's value as temperature, and a
            // tea-loaded device uses the temperature bar. An empty result means no preset is
            // selected, and then nothing is sent.
            val deviceTemperature = if (deviceState == 0) {
                var temperature = ""
                for (i in mWaterList) {
                    if (i.selected)
                        temperature = i.value.toString()
                }
                temperature
            } else {
                ((8 + view!!.findViewById<SeekBar>(R.id.sensor_device_temperature).progress) * 5).toString()
            }
            if (TextUtils.isEmpty(deviceTemperature)) {
                toast(R.string.device_temperature_hint)
                return
            }
            // Temperature goes through polish2Str, while water and time go through polish4Str, so
            // the payload is temperature, water and time in that order.
            val payload = CommonUtils.polish2Str(
                CommonUtils.toHexString(deviceTemperature.toInt())
            ) + CommonUtils.polish4Str(
                CommonUtils.toHexString(deviceWater.toInt())
            ) + CommonUtils.polish4Str(
                CommonUtils.toHexString(deviceTime.toInt())
            )
            // Fixed hex prefix strings are prepended to the payload. The string is converted with
            // stringToByte16 and finished by CommonUtils.totalResult before writing. Without a
            // current device nothing is written and no message is shown.
            val frameHex = StringBuilder()
            frameHex.append("55aa").append("0006").append("0005").append(payload)
            val data = frameHex.toString()
            val allResult = CommonUtils.stringToByte16(data)
            val totalResult = CommonUtils.totalResult(allResult)
            CustomApplication.currentDevice?.let {
                viewModel.value.write(it, totalResult)
            }
        } else if (CustomApplication.currentDevice != null) {
            // This branch runs only while teaState is true, so cmd is always TeaEndData.
            // deviceNormal resets the screen first, and teaState ends up false.
            var cmd = if (teaState) {
                deviceNormal()
                TeaEndData
            } else {
                TeaStarData
            }
            teaState = cmd === TeaStarData
            CustomApplication.currentDevice?.let {
                viewModel.value.write(it, cmd)
            }
        }
    }

    /**
     * Acts only when a current device exists and the view model reports it connected. It queues
     * the wake check (message 6) after 300 ms, optionally waits 600 ms on the calling thread, and
     * then shows the connected state.
     */
    fun checkInfo(isSuccess: Boolean) {
        if(CustomApplication.currentDevice!= null && viewModel.value.getConnectState(CustomApplication.currentDevice!!)){
            mHandler.sendEmptyMessageDelayed(6, 300)
            if (isSuccess) {
                Thread.sleep(600)
            }
            //信息请求一遍
            deviceSuccess(isSuccess)
        }

    }

    /**
     * Delays UI and BLE steps. The codes are 0 for both waves at 50, 1 for waves at water / 3, 2
     * to enable notifications, 3 to request status with DeviceData, and 6 to send TeaWakeData when
     * the view model's isWake flag is set. Handler() binds to the looper of the thread that
     * constructs the fragment.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    view!!.findViewById<WaveView>(R.id.wave_tea_progressbar)
                        .setProgress((msg.obj as String).toInt() / 3)
                    view!!.findViewById<WaveView>(R.id.wave_no_tea_progressbar)
                        .setProgress((msg.obj as String).toInt() / 3)
                }
                0 -> {
                    view!!.findViewById<WaveView>(R.id.wave_tea_progressbar)
                        .setProgress(50)
                    view!!.findViewById<WaveView>(R.id.wave_no_tea_progressbar)
                        .setProgress(50)
                }
                2 -> {
                    CustomApplication.currentDevice?.let {
                        viewModel.value.notify(it, true)
                    }
                }
                3 -> {
                    CustomApplication.currentDevice?.let {
                        viewModel.value.write(it, DeviceData)
                    }
                }
                6 -> {
                    //唤醒设备
                   if (viewModel.value.isWake) {
                       viewModel.value.write_(CustomApplication.currentDevice!!, TeaWakeData)
                   }
                }
            }
        }
    }


    companion object {
        /**
         * Returns a fragment with an empty arguments Bundle.
         */
        fun newInstance(): DeviceFragment {
            val args = Bundle()
            val fragment = DeviceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shows the main content and hides the empty and connecting panels. Unless a brew is running,
     * it queues the notify request (message 2) after 10 ms for a fresh connection and after 500 ms
     * otherwise.
     */
    fun deviceSuccess(isSuccess: Boolean) {
        LogUtils.d("DEVLOG deviceSuccess")
        if (!teaState)
            mHandler.sendEmptyMessageDelayed(2, if (isSuccess) 10 else 500)
        view!!.findViewById<View>(R.id.ic_device_empty)?.visibility = View.GONE
        view!!.findViewById<View>(R.id.ic_device_connecting)?.visibility = View.GONE
        view!!.findViewById<NestedScrollView>(R.id.ns_device_add)?.visibility =
            View.VISIBLE
    }


    /**
     * Disconnected state: only the empty panel is visible.
     */
    fun deviceEmpty() {
        view!!.findViewById<View>(R.id.ic_device_empty)?.visibility = View.VISIBLE
        view!!.findViewById<NestedScrollView>(R.id.ns_device_add)?.visibility = View.GONE
        view!!.findViewById<View>(R.id.ic_device_connecting)?.visibility = View.GONE
    }

    /**
     * Connecting state: starts the loading spin and shows only the connecting panel.
     */
    fun deviceConnecting() {
        startRotate()
        view!!.findViewById<View>(R.id.ic_device_empty)?.visibility = View.GONE
        view!!.findViewById<NestedScrollView>(R.id.ns_device_add)?.visibility = View.GONE
        view!!.findViewById<View>(R.id.ic_device_connecting)?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending message so no queued view or BLE step runs after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun startRotate() {
        view!!.findViewById<ImageView>(R.id.img_device_loading)?.let {
            // Reuses the rotate animation object from DeviceBindActivity's companion.
            it.animation = DeviceBindActivity.rotate
            it.startAnimation(DeviceBindActivity.rotate)
        }
    }

    override fun onResume() {
        super.onResume()
        // A status check is made on resume only when a device MAC has been saved and the fragment
        // reports itself visible.
        if (AccountManager.blueMac.isNotEmpty() && isSupportVisible()) {
            checkInfo(false)
        }
    }
    override fun onStart() {
        super.onStart()
        LogUtils.d("XXXXXXXXXX onStart: "+ isSupportVisible()+":")
         LogUtils.d("XXXXXXXXXX onStart: "+ isVisible()+":")
    }
    /**
     * Advanced mode always hides the water grid. When enabled it shows the temperature and time
     * rows and hides strength, and disabled does the reverse. The toggle's selection mirrors the
     * flag because setConnectState reads that selection.
     */
    internal fun setSeniorState() {
        //高级模式
        view!!.findViewById<RecyclerView>(R.id.rv_device_water).visibility =
            View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_device_consistence).visibility =
            if (seniorState) View.GONE else View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_device_temperature).visibility =
            if (seniorState) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_device_time).visibility =
            if (seniorState) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_device_senior).isSelected =
            seniorState
    }

    override fun onDestroyView() {
        // The timer is cancelled before the view goes away, because its callbacks use view!!.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        super.onDestroyView()
    }

    /**
     * 开始进度条
     */
    internal fun startCountDown() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        // In advanced mode, an empty mTime starts no countdown.
        if (seniorState && TextUtils.isEmpty(mTime)) {
            return
        }
        val totalTime = if (seniorState) mTime.toInt() else setTime
        view!!.findViewById<ProgressBar>(R.id.progress_device_tea).max =
            totalTime
        timer = object : CountDownTimer(
            if (seniorState) mTime.toLong() * 1000 else setTime.toLong() * 1000,
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress is elapsed whole seconds: with 30 s total and 18 000 ms left it is 12.
                // The final tick, with under one second left, leaves the bar unchanged.
                val progress = (totalTime - millisUntilFinished / 1000).toInt()
                view!!.findViewById<TextView>(R.id.tv_device_start)
                    .text = getString(R.string.tv_tea_end)
                if (millisUntilFinished / 1000 > 0) {
                    view!!.findViewById<ProgressBar>(R.id.progress_device_tea)
                        .progress =
                        progress
                }
            }

            override fun onFinish() {
                // The bar is reset and status is re-read only if the brew has already been marked
                // stopped; while teaState is true nothing happens here.
                if (!teaState) {
                    view!!.findViewById<ProgressBar>(R.id.progress_device_tea)
                        .max = 100
                    view!!.findViewById<ProgressBar>(R.id.progress_device_tea)
                        .progress = 100
                    view!!.findViewById<TextView>(R.id.tv_device_start)
                        .text = getString(R.string.tv_start)
                    checkInfo(false)
                }
            }
        }
        timer!!.start()
    }

}
