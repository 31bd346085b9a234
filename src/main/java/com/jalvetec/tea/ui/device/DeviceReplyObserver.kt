/*
 * Handles byte replies from the tea device, matching their hex form against fixed markers and
 * updating the DeviceFragment it was built with. One marker triggers a delayed connection check,
 * one resets the stored device type, and one toggles brewing: it bumps the shown count, snapshots
 * water, time and temperature into the fragment and sends the start or end command. A status reply
 * drives a state machine on the fragment's flags (teaFirst, teaPreheat, teaState, teaClean). One
 * status records the brew through makingTeaAdd using the snapshot taken earlier. Other statuses
 * show a SurePopup describing the state.
 */
package com.jalvetec.tea.ui.device

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.popup.SurePopup
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.TeaEndData
import com.jalvetec.tea.utils.TeaStarData

//处理设备返回的数据
class DeviceReplyObserver(val deviceFragment: DeviceFragment) : DeviceFragmentInitViewModelCallback(deviceFragment), Observer<ByteArray> {

    /**
     * The reply is turned into a hex string and the when branches are tried in order, so a reply
     * containing several markers is handled only by the first match.
     */
    override fun onChanged(response: ByteArray) {
        val result = CommonUtils.byte2hexString(response)

        LogUtils.d("XIAOMA   result : $result")
        when {
            result.contains("55AA0103") -> {
                try {
                    // The reply is handled one second later by ConnectStateRunnable on a Handler
                    // tied to the calling thread's looper; any exception while posting is only
                    // printed.
                    Handler().postDelayed(ConnectStateRunnable(this, result), 1000)

                } catch (e: Exception) {
                    e.printStackTrace()

                }

            }

            result.contains("55AA0105") -> {
                // A stored device type above 1 is reset to 0; 0 and 1 are left as they are.
                if(AccountManager.getDeviceType() > 1) {
                    AccountManager.saveDeviceType(0)
                }
            }

            result.contains("55AA0106") -> {
                toast(R.string.tv_tea_set)
                // The count view is made visible only when teaSum parses to 0.
                deviceFragment.takeIf { deviceFragment.teaSum?.toInt() == 0 }?.let {
                    deviceFragment.requireView().findViewById<TextView>(R.id.tv_device_sum).visibility =
                        View.VISIBLE
                }

                // Shows teaSum + 1 (3 becomes 4); the next lines snapshot water ((progress + 8) ×
                // 10), time (time seek bar plus setTimeSmall) and temperature into the fragment
                // for the later makingTeaAdd call.
                deviceFragment.requireView().findViewById<TextView>(R.id.tv_device_sum).text =
                    deviceFragment.getString(
                        R.string.unit_tea,
                        (deviceFragment.teaSum?.toInt()?.plus(1)).toString()
                    )

                //2 水量
                deviceFragment.mWater =
                    ((deviceFragment.requireView().findViewById<SeekBar>(R.id.sensor_device_water).progress.plus(
                        8
                    )).times(10)).toString()


                //3 浸泡时间
                deviceFragment.mTime =
                    (deviceFragment.requireView().findViewById<SeekBar>(R.id.sensor_device_time).progress + deviceFragment.setTimeSmall).toString()

                //4 温度
                if (deviceFragment.deviceState == 0) {
                    // In deviceState 0 the last selected mWaterList entry gives the temperature;
                    // if none is selected, mTemperature keeps its earlier value.
                    deviceFragment.mWaterList.forEach {
                        if (it.selected) {
                            deviceFragment.mTemperature = it.value.toString()
                        }
                    }
                } else {
                    deviceFragment.mTemperature =
                        ((deviceFragment.requireView().findViewById<SeekBar>(R.id.sensor_device_temperature).progress.plus(
                            8
                        )).times(5)).toString()
                }

                //5 发送开始或结束泡茶指令
                CustomApplication.currentDevice?.let {
                    var cmd: ByteArray

                    // When teaState is false it becomes true and TeaStarData is sent; otherwise
                    // deviceNormal() runs and TeaEndData is sent.
                    if (!deviceFragment.teaState) {
                        deviceFragment.teaState = true
                        cmd = TeaStarData
                    } else {
                        deviceFragment.deviceNormal()
                        cmd = TeaEndData
                    }

                    // write
                    CustomApplication.currentDevice?.let {
                        deviceFragment.viewModel.value.write(
                            it, cmd
                        )

                    }

                    // The clean icon follows teaState only once a cleaning command has set
                    // teaClean.
                    if (deviceFragment.teaClean) {
                        deviceFragment.requireView().findViewById<ImageView>(R.id.img_device_clean).isSelected =
                            deviceFragment.teaState
                    }

                }
            }

            // The state is read from hex characters 22–23 (the twelfth byte) through hexStr2Str; a
            // null result falls through to the else branch.
            result.contains("55AA010E0009") -> {
                val state: Int? =
                    CommonUtils.hexStr2Str(result.substring(22, 24))?.toInt()

                LogUtils.d("XIAOMA   state : $state")
                when (state) {
                    // States 0 and 1 deselect the clean icon and return the fragment to normal.
                    0, 1 -> {
                        deviceFragment.requireView().findViewById<ImageView>(R.id.img_device_clean).isSelected =
                            false
                        deviceFragment.deviceNormal()

                    }

                    // State 2 starts the countdown only once, guarded by teaFirst, and clears
                    // teaPreheat so that state 8 can act again.
                    2 -> {
                        if (!deviceFragment.teaFirst) {
                            deviceFragment.teaPreheat = false

                            deviceFragment.teaFirst = true
                            deviceFragment.startCountDown()
                        }
                    }

                    // State 8 acts once per teaPreheat cycle and only in deviceState 1: it
                    // re-enables the seek bars, restores the start label, records the brew with
                    // count teaSum + 1 and the snapshot values, then stores that count back into
                    // teaSum.
                    8 -> {
                        if (!deviceFragment.teaPreheat) {

                            if (deviceFragment.deviceState == 1) {
                                deviceFragment.teaPreheat = true
                                deviceFragment.setSeekBarClickable()
                                deviceFragment.requireView().findViewById<TextView>(R.id.tv_device_start).text =
                                    deviceFragment.getString(R.string.tv_tea_start)

                                deviceFragment.viewModel.value.makingTeaAdd(
                                    (deviceFragment.teaSum?.toInt()?.plus(1)).toString(),
                                    deviceFragment.teaColor.toString(),
                                    deviceFragment.mWater,
                                    deviceFragment.mThickness.toString(),
                                    deviceFragment.mTemperature,
                                    deviceFragment.mTime
                                )

                                deviceFragment.teaSum = (deviceFragment.teaSum?.toInt()?.plus(1)).toString()
                            }
                        }
                    }

                    //异常信息
                    else -> {
                        // The error code comes from hex characters 28–29 (the fifteenth byte); if
                        // reading it throws, info stays empty.
                        var errorCode: Int? = 0
                        var info = ""
                        try {
                            errorCode =
                                CommonUtils.hexStr2Str(result.substring(28, 30))?.toInt()

                            // Each single code 0, 1, 2, 4, 8, 16 or 32 has its own text; any other
                            // value, including a combination such as 3, maps to the no-fault text.
                            info = when (errorCode) {
                                0 -> {
                                    "入水NTC异常"

                                }

                                1 -> {
                                    "入水温度高报警"

                                }

                                2 -> {
                                    "出水NTC异常"

                                }

                                4 -> {
                                    "出水温度高报警"

                                }

                                8 -> {
                                    "颜色传感器异常"

                                }

                                16 -> {
                                    "无水"

                                }
                                32 -> {
                                    "加热温度异常"

                                }
                                else -> {
                                    "无故障"
                                }


                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Only state 6 appends the error info; state 9 and any unlisted state
                        // share device_state_f.
                        val message = when (state) {
                            3 -> {
                                deviceFragment.getString(R.string.device_state_a)
                            }
                            4 -> {
                                deviceFragment.getString(R.string.device_state_b)
                            }
                            5 -> {
                                deviceFragment.getString(R.string.device_state_c)
                            }

                            6 -> {
                                deviceFragment.getString(R.string.device_state_d) + "\n" + info
                            }

                            7 -> {
                                deviceFragment.getString(R.string.device_state_e)
                            }

                            9 -> {
                                deviceFragment.getString(R.string.device_state_f)
                            }

                            else -> {
                                deviceFragment.getString(R.string.device_state_f)
                            }
                        }

                        // The previous popup is dismissed before being replaced, so the fragment
                        // holds at most one status popup.
                        deviceFragment.surePopup?.dismiss()
                        deviceFragment.surePopup = SurePopup(
                            deviceFragment.requireContext(),
                            message, StatusPopupEmptyAction
                        )
                        // A state 9 popup is shown only while brewing (teaState); the other states
                        // always show theirs.
                        if (state == 9) {
                            if (deviceFragment.teaState) {
                                deviceFragment.surePopup?.let {
                                    it.showPopupWindow()
                                }
                            }
                        } else {
                            deviceFragment.surePopup?.let {
                                it.showPopupWindow()
                            }
                        }

                        // checkInfo(false) runs after every status handled by this else branch.
                        deviceFragment.checkInfo(false)
                    }

                }

            }

        }

    }
}
