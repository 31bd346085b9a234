/*
 * Shows the tea types in a two-column grid, sends calibration commands for the chosen tea to the
 * current device, and reacts to the device's replies with popups. Tapping a grid item selects it
 * and stores its index plus 2 in mPosition. The calibrate button then adds that value to the frame
 * the first popup sends. Replies from allResultLiveData open calibrationPopup in state 0 or 2, or
 * show a success toast. A two-minute timer started after the confirm step shows state 3 unless a
 * reply cancels it first.
 */
package com.jalvetec.tea.ui.device

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.ConfigureAdapter
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.entity.mine.TeaEntity
import com.jalvetec.tea.popup.CalibrationFirPopup
import com.jalvetec.tea.popup.CalibrationNextPopup
import com.jalvetec.tea.popup.CalibrationPopup
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.CheckBackData
import com.jalvetec.tea.utils.CheckSureData
import com.jalvetec.tea.utils.TeaCheckData
import com.jalvetec.tea.utils.TEA_RES
import com.jalvetec.tea.utils.TEA_VALUE
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

/**
 * 茶配置类
 */
class ConfigureActivity : ViewModelActivity<MineViewModel>(R.layout.activity_configure) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, ConfigureActivity::class.java)))
        }
    }

    internal var calibrationNextPopup: CalibrationNextPopup? = null
    internal var calibrationFirPopup: CalibrationFirPopup? = null
    internal var mTeaList: MutableList<TeaEntity> = mutableListOf()
    /**
     * Command index for the selected tea: the adapter position plus 2, and 0 until an item is
     * tapped.
     */
    internal var mPosition = 0
    private var timer: CountDownTimer? = null

    private val mAdapter = ConfigureAdapter().apply {
        setOnItemClickListener { _, _, position ->
            mPosition = position + 2
            // Clearing every item before the toggle means the tapped item always becomes selected.
            // When the adapter holds mTeaList, as initData arranges, at most one tea is selected
            // at a time.
            mTeaList.forEach { it.selected = false }
            val entity = data[position]
            entity.selected = !entity.selected
            notifyDataSetChanged()
        }
    }

    /**
     * Created lazily, on the first device reply, countdown finish or popup callback that refers to
     * it.
     */
    private val calibrationPopup: CalibrationPopup by lazy {
        CalibrationPopup(this, object : CalibrationPopup.OnClickListener {
            override fun onFirst(position: Int) {
                //第一步点击下一步
                calibrationNextPopup = CalibrationNextPopup(this@ConfigureActivity, {
                    // Appends the popup's input to CheckSureData, converts the string to bytes,
                    // then applies totalResult before writing. With no current device nothing is
                    // sent, but the countdown still starts.
                    var teaCalibration = CheckSureData
                    teaCalibration += it
                    val calibrationTotalData = CommonUtils.stringToByte16(teaCalibration)
                    val totalResult = CommonUtils.totalResult(calibrationTotalData)
                    CustomApplication.currentDevice?.let { viewModel.value.write(it, totalResult) }
                    //开启两分钟倒计时
                    startCountDown()
                })
                calibrationNextPopup?.showPopupWindow()
            }

            override fun onSecond(position: Int) {
                //第二步再次校准
                calibrationPopup.setCalibrationState(2)
            }

            override fun onThird(position: Int) {
                //第三步直接使用
                val str = CheckBackData
                val calibrationTotalData = CommonUtils.stringToByte16(str)
                val totalResult = CommonUtils.totalResult(calibrationTotalData)
                CustomApplication.currentDevice?.let { viewModel.value.write(it, totalResult) }
            }
        })
    }

    //初始化viewmodel
    override val viewModel: Lazy<MineViewModel> = viewModels()

    /**
     * A Kotlin property named viewModel already produces a JVM getter called getViewModel, so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("viewModelOf") fun getViewModel(): Lazy<MineViewModel> = viewModel

    override fun initViewModel() {
        super.initViewModel()

        //返回数据
        viewModel.value.allResultLiveData.observe(this, Observer<ByteArray> {
            // Replies are matched by substring on the hex text in the order listed. Only the first
            // matching branch runs, and replies that match none are ignored.
            val result = CommonUtils.byte2hexString(it)
            when {
                //开始校准
                result.contains("55AA0107") -> {
                    calibrationPopup.setCalibrationState(0)
                    calibrationPopup.showPopupWindow()
                }
                //结束校准
                result.contains("55AA0108") -> {
                    //停止两分钟计时
                    timer?.cancel()
                    // Stopping the timer here keeps onFinish from replacing state 2 with state 3
                    // later.
                    timer = null
                    calibrationPopup.setCalibrationState(2)
                    calibrationPopup.showPopupWindow()
                }
                //完成校准
                result.contains("55AA0109") -> {
                    toast(R.string.tv_calibration_success)
                }
            }
        })
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter
        }

        //茶类校准
        findViewById<TextView>(R.id.tv_device_calibration).setOnClickListener {
            // True if any tea is selected. An empty list leads to the tea_color_choose toast.
            var isChecked = false
            mTeaList.forEach {
                if (it.selected) {
                    isChecked = true
                }
            }
            if (isChecked) {
                calibrationFirPopup =
                    CalibrationFirPopup(this@ConfigureActivity, {
                        var eCalibration = TeaCheckData
                        eCalibration += CommonUtils.polish2Str(CommonUtils.toHexString(mPosition))
                        eCalibration += it
                        val calibrationTotalData = CommonUtils.stringToByte16(eCalibration)
                        val totalResult = CommonUtils.totalResult(calibrationTotalData)
                        // Checks that the device is connected before writing. If there is no
                        // device or it is disconnected, the user gets a toast and the frame is
                        // dropped.
                        if (CustomApplication.currentDevice != null && viewModel.value.getConnectState(CustomApplication.currentDevice!!)) {
                            CustomApplication.currentDevice?.let { viewModel.value.write(it, totalResult) }
                        } else {
                            toast(R.string.device_no_line)
                        }
                    })
                calibrationFirPopup?.showPopupWindow()
            } else {
                toast(R.string.tea_color_choose)
            }
        }
    }


    override fun initData() {
        // Asks the view model to notify on the current device before the list is built, so replies
        // can reach allResultLiveData.
        CustomApplication.currentDevice?.let { viewModel.value.notify(it) }
        // TEA_RES is read by the same index as TEA_VALUE, so it must have at least as many
        // entries.
        for (i in TEA_VALUE.indices) {
            val entity = TeaEntity()
            entity.name = TEA_VALUE[i]
            entity.position = i
            entity.value = TEA_RES[i]
            mTeaList.add(entity)
        }
        mAdapter.setNewInstance(mTeaList)
    }

    /**
     * 开始计时两次校准
     */
    internal fun startCountDown() {
        // Cancelling first makes a repeat call restart the two minutes instead of running two
        // timers.
        timer?.cancel()
        timer = null
        // Runs for 120000 ms with 1000 ms ticks. The ticks do nothing, so only onFinish matters.
        timer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                calibrationPopup.setCalibrationState(3)
                calibrationPopup.showPopupWindow()
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onFinish from showing a popup after the activity is destroyed.
        timer?.cancel()
        timer = null
    }

}
