/*
 * Shows a centered popup where the user enters a tea color value and five stages (A to E) of
 * temperature, water and time, then turns those entries into one hex string for the caller. The
 * init block sets gravity and outside-tap dismissal. onViewCreated looks up every input in the
 * inflated popup_set layout and wires cancel and confirm. On confirm, each field is read, blank
 * ones are defaulted, every number is converted to padded hex, and the pieces are joined in a
 * fixed order. The popup is then closed and the result goes to onConfirm.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import razerdp.basepopup.BasePopupWindow

/**
 * title is read only during construction, while onConfirm runs once per confirm tap and gets the
 * finished hex string.
 */
class SetPopup(
    context: Context,
    title: String,
    private val onConfirm: (String) -> Unit
) : BasePopupWindow(context) {

    /**
     * These are assigned from the inflated layout in onViewCreated, so they hold null until that
     * runs.
     */
    private var tvTitle: TextView? = null
    private var tvConfirm: TextView? = null

    init {

        tvTitle?.text = title
        popupGravity = Gravity.CENTER
        setOutSideDismiss(true)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_set)
    }

    /**
     * The sixteen inputs are captured as locals by the confirm lambda, so each tap reads whatever
     * text the fields hold at that moment.
     */
    override fun onViewCreated(contentView: View) {
        val teaColor = contentView.findViewById<EditText>(R.id.tv_tea_color)
        val timeA = contentView.findViewById<EditText>(R.id.tv_time_a)
        val timeB = contentView.findViewById<EditText>(R.id.tv_time_b)
        val timeC = contentView.findViewById<EditText>(R.id.tv_time_c)
        val timeD = contentView.findViewById<EditText>(R.id.tv_time_d)
        val timeE = contentView.findViewById<EditText>(R.id.tv_time_e)
        val waterA = contentView.findViewById<EditText>(R.id.tv_water_a)
        val waterB = contentView.findViewById<EditText>(R.id.tv_water_b)
        val waterC = contentView.findViewById<EditText>(R.id.tv_water_c)
        val waterD = contentView.findViewById<EditText>(R.id.tv_water_d)
        val waterE = contentView.findViewById<EditText>(R.id.tv_water_e)
        val temperatureA = contentView.findViewById<EditText>(R.id.tv_temperature_a)
        val temperatureB = contentView.findViewById<EditText>(R.id.tv_temperature_b)
        val temperatureC = contentView.findViewById<EditText>(R.id.tv_temperature_c)
        val temperatureD = contentView.findViewById<EditText>(R.id.tv_temperature_d)
        val temperatureE = contentView.findViewById<EditText>(R.id.tv_temperature_e)
        tvTitle = contentView.findViewById(R.id.tvTitle)
        contentView.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        tvConfirm?.setOnClickListener {
            // A blank field falls back to a zero string, so an untouched stage encodes as all
            // zeros. toInt reads "00" and "0000" simply as 0. Text that isn't a decimal integer
            // makes toInt throw NumberFormatException, and then nothing below runs.
            val teaColorText = if (!TextUtils.isEmpty(teaColor.text.toString())) teaColor.text.toString() else "00";
            val stageATemperatureText =
                if (!TextUtils.isEmpty(temperatureA.text.toString())) temperatureA.text.toString() else "00";
            val stageAWaterText = if (!TextUtils.isEmpty(waterA.text.toString())) waterA.text.toString() else "0000";
            val stageATimeText = if (!TextUtils.isEmpty(timeA.text.toString())) timeA.text.toString() else "0000";
            val stageBTemperatureText =
                if (!TextUtils.isEmpty(temperatureB.text.toString())) temperatureB.text.toString() else "00";
            val stageBWaterText = if (!TextUtils.isEmpty(waterB.text.toString())) waterB.text.toString() else "0000";
            val stageBTimeText = if (!TextUtils.isEmpty(timeB.text.toString())) timeB.text.toString() else "0000";
            val stageCTemperatureText =
                if (!TextUtils.isEmpty(temperatureC.text.toString())) temperatureC.text.toString() else "00";
            val stageCWaterText = if (!TextUtils.isEmpty(waterC.text.toString())) waterC.text.toString() else "0000";
            val stageCTimeText = if (!TextUtils.isEmpty(timeC.text.toString())) timeC.text.toString() else "0000";
            val stageDTemperatureText =
                if (!TextUtils.isEmpty(temperatureD.text.toString())) temperatureD.text.toString() else "00";
            val stageDWaterText = if (!TextUtils.isEmpty(waterD.text.toString())) waterD.text.toString() else "0000";
            val stageDTimeText = if (!TextUtils.isEmpty(timeD.text.toString())) timeD.text.toString() else "0000";
            val stageETemperatureText =
                if (!TextUtils.isEmpty(temperatureE.text.toString())) temperatureE.text.toString() else "00";
            val stageEWaterText = if (!TextUtils.isEmpty(waterE.text.toString())) waterE.text.toString() else "0000";
            val stageETimeText = if (!TextUtils.isEmpty(timeE.text.toString())) timeE.text.toString() else "0000";

            // Each stage: temperature, water and time as hex, padded to 2, 4 and 4 digits
            var stageAStr = CommonUtils.polish2Str(CommonUtils.toHexString(stageATemperatureText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageAWaterText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageATimeText.toInt()))

            // Stages B to E repeat stage A's layout. For temperature 90, water 200 and time 30,
            // the pieces are the hex digits of 0x5A, 0x00C8 and 0x001E. That gives a 10-digit
            // stage such as 5A00C8001E, with letter case set by toHexString.
            var stageBStr = CommonUtils.polish2Str(CommonUtils.toHexString(stageBTemperatureText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageBWaterText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageBTimeText.toInt()))

            var stageCStr = CommonUtils.polish2Str(CommonUtils.toHexString(stageCTemperatureText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageCWaterText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageCTimeText.toInt()))

            var stageDStr = CommonUtils.polish2Str(CommonUtils.toHexString(stageDTemperatureText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageDWaterText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageDTimeText.toInt()))

            var stageEStr = CommonUtils.polish2Str(CommonUtils.toHexString(stageETemperatureText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageEWaterText.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(stageETimeText.toInt()))
            // The tea color leads, followed by stages A to E in that order. When every value fits
            // its width, the string is 2 + 5 × 10 = 52 hex digits, so reordering these terms
            // changes every offset after them.
            var settingStr = CommonUtils.polish2Str(CommonUtils.toHexString(teaColorText.toInt())) +
                    stageAStr +
                    stageBStr +
                    stageCStr +
                    stageDStr +
                    stageEStr
            // The popup closes before the callback runs. If any parse above threw, neither step
            // happens.
            dismiss()
            onConfirm(settingStr)
        }
    }
}
