/*
 * Reads water, soak time and temperature from the DeviceFragment reached through popupFactory,
 * encodes them as hex into one command and writes it to CustomApplication.currentDevice through
 * the fragment's view model. Water and temperature come from seek bars with an offset. In
 * deviceState 0, soak time is derived from water and temperature comes from the selected
 * mWaterList entry. After a write, teaClean is set on the fragment, and DeviceReplyObserver checks
 * that flag before its start/stop handling updates the clean icon. Without a current device
 * nothing is built and only a toast is shown.
 */
package com.jalvetec.tea.ui.device

import android.text.TextUtils
import android.widget.SeekBar
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.R
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.utils.CommonUtils

class CleanConfirmAction(val popupFactory: CleanPopupFactory) : () -> Unit{

    override fun invoke() {
        // Water is (progress + 8) × 10, so progress 2 gives 100; in deviceState 0 the soak time is
        // that value / 5, here 20.
        if (CustomApplication.currentDevice != null) {
            //1 水量
            val mDeviceWater = (popupFactory.deviceFragment.requireView().findViewById<SeekBar>(R.id.sensor_device_water).progress.plus(8)).times(10).toString()
            //2 浸泡时间
            val mDeviceTime: String = if (popupFactory.deviceFragment.deviceState == 0) {
                ((popupFactory.deviceFragment.requireView().findViewById<SeekBar>(R.id.sensor_device_water).progress.plus(8)).times(10).div(5)).toString()
            } else {
                if (popupFactory.deviceFragment.deviceState == 0) {
                    popupFactory.deviceFragment.setTime.toString()
                } else {
                    // Outside state 0, seniorState picks the time seek bar progress plus
                    // setTimeSmall; otherwise the fixed setTime is used.
                    if (popupFactory.deviceFragment.seniorState) {
                        (popupFactory.deviceFragment.requireView().findViewById<SeekBar>(R.id.sensor_device_time).progress + popupFactory.deviceFragment.setTimeSmall).toString()
                    } else {
                        popupFactory.deviceFragment.setTime.toString()
                    }
                }

            }
            //3 温度
            var mDeviceTemperature: String = ""
            if (popupFactory.deviceFragment.deviceState == 0) {
                popupFactory.deviceFragment.mWaterList.forEach {
                    // If several entries are selected the last one wins; if none is selected the
                    // temperature stays empty.
                    if (it.selected) {
                        mDeviceTemperature = it.value.toString()
                    }
                }
            } else {
                // Temperature is (progress + 8) × 5, so progress 4 gives 60.
                mDeviceTemperature =
                    (popupFactory.deviceFragment.requireView().findViewById<SeekBar>(R.id.sensor_device_temperature).progress.plus(8)).times(5)
                        .toString()
            }

            // An empty temperature aborts before anything is encoded or written.
            if (TextUtils.isEmpty(mDeviceTemperature)) {
                toast(R.string.device_temperature_hint)
                return
            }

            // Field order is temperature, water, then time; temperature goes through polish2Str
            // and the other two through polish4Str.
            val result =
                CommonUtils.polish2Str(CommonUtils.toHexString(mDeviceTemperature.toInt())) +
                        CommonUtils.polish4Str(CommonUtils.toHexString(mDeviceWater.toInt())) +
                        CommonUtils.polish4Str(CommonUtils.toHexString(mDeviceTime.toInt()))

            val head = "55aa00060005$result"

            val mDeviceByte = CommonUtils.stringToByte16(head)

            // The fixed prefix plus fields are turned into bytes, and totalResult then builds the
            // frame that is written.
            val frame = CommonUtils.totalResult(mDeviceByte)

            // write
            if (CustomApplication.currentDevice != null) {
                CustomApplication.currentDevice?.let {
                    popupFactory.deviceFragment.viewModel.value.write(
                        it, frame
                    )
                }

                // DeviceReplyObserver reads this flag when it handles start/stop replies.
                popupFactory.deviceFragment.teaClean = true
            }

        } else {

            // No device selected, so nothing is sent.
            toast(popupFactory.deviceFragment.getString(R.string.device_not_line))

        }

    }


}
