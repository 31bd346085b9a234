/*
 * Collects five calibration rows, each with a temperature, a water amount and a time, and turns
 * them into one string for the caller. The content view comes from popup_calibration_second;
 * onViewCreated finds the fifteen fields and gives each a range filter. The confirm handler then
 * reads every field, encodes each number through CommonUtils and passes the joined result to
 * onConfirm before closing. Cancel closes without calling onConfirm, and nothing is kept on the
 * popup between opens apart from the views themselves.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.InputFilterMinMax

import razerdp.basepopup.BasePopupWindow

/**
 * onConfirm is called once per confirm tap with the full encoded string. It is never called when
 * the popup closes through Cancel or an outside tap.
 */
class CalibrationNextPopup(context: Context?, private val onConfirm: (String) -> Unit) :
    BasePopupWindow(context) {
    init {
        setPopupGravity(Gravity.CENTER)
        // A tap outside the card closes the popup the same way Cancel does, so onConfirm is
        // skipped.
        setOutSideDismiss(true)
        // context must be non-null here; the !! throws NullPointerException otherwise, before any
        // view is created.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_calibration_second)

    override fun onViewCreated(contentView: View) {
        val etTimeA = contentView.findViewById<EditText>(R.id.et_time_a)
        val etTimeB = contentView.findViewById<EditText>(R.id.et_time_b)
        val etTimeC = contentView.findViewById<EditText>(R.id.et_time_c)
        val etTimeD = contentView.findViewById<EditText>(R.id.et_time_d)
        val etTimeE = contentView.findViewById<EditText>(R.id.et_time_e)

        // Time fields get filters built with bounds 0 and 60, water fields with 0 and 300, and
        // temperature fields with 0 and 100. These filters are all this popup applies before the
        // values are encoded.
        etTimeA.setFilters(arrayOf(InputFilterMinMax(0, 60)))
        etTimeB.setFilters(arrayOf(InputFilterMinMax(0, 60)))
        etTimeC.setFilters(arrayOf(InputFilterMinMax(0, 60)))
        etTimeD.setFilters(arrayOf(InputFilterMinMax(0, 60)))
        etTimeE.setFilters(arrayOf(InputFilterMinMax(0, 60)))

        val etWaterA = contentView.findViewById<EditText>(R.id.et_water_a)
        val etWaterB = contentView.findViewById<EditText>(R.id.et_water_b)
        val etWaterC = contentView.findViewById<EditText>(R.id.et_water_c)
        val etWaterD = contentView.findViewById<EditText>(R.id.et_water_d)
        val etWaterE = contentView.findViewById<EditText>(R.id.et_water_e)
        etWaterA.setFilters(arrayOf(InputFilterMinMax(0, 300)))
        etWaterB.setFilters(arrayOf(InputFilterMinMax(0, 300)))
        etWaterC.setFilters(arrayOf(InputFilterMinMax(0, 300)))
        etWaterD.setFilters(arrayOf(InputFilterMinMax(0, 300)))
        etWaterE.setFilters(arrayOf(InputFilterMinMax(0, 300)))

        val etTemperatureA = contentView.findViewById<EditText>(R.id.et_temperature_a)
        val etTemperatureB = contentView.findViewById<EditText>(R.id.et_temperature_b)
        val etTemperatureC = contentView.findViewById<EditText>(R.id.et_temperature_c)
        val etTemperatureD = contentView.findViewById<EditText>(R.id.et_temperature_d)
        val etTemperatureE = contentView.findViewById<EditText>(R.id.et_temperature_e)
        etTemperatureA.setFilters(arrayOf(InputFilterMinMax(0, 100)))
        etTemperatureB.setFilters(arrayOf(InputFilterMinMax(0, 100)))
        etTemperatureC.setFilters(arrayOf(InputFilterMinMax(0, 100)))
        etTemperatureD.setFilters(arrayOf(InputFilterMinMax(0, 100)))
        etTemperatureE.setFilters(arrayOf(InputFilterMinMax(0, 100)))

        contentView.findViewById<TextView>(R.id.tv_common_cancel).setOnClickListener {
            dismiss()
        }

        // Every field is read when confirm is tapped rather than as it changes, so the text
        // showing at that moment is what gets sent.
        contentView.findViewById<TextView>(R.id.tv_common_confirm).setOnClickListener {
            // Empty fields count as zero
            val temperatureA = if (!TextUtils.isEmpty(etTemperatureA.text.toString())) {
                etTemperatureA.text.toString()
            } else {
                "0000"
            }
            val temperatureB = if (!TextUtils.isEmpty(etTemperatureB.text.toString())) {
                etTemperatureB.text.toString()
            } else {
                "0000"
            }
            val temperatureC = if (!TextUtils.isEmpty(etTemperatureC.text.toString())) {
                etTemperatureC.text.toString()
            } else {
                "0000"
            }
            val temperatureD = if (!TextUtils.isEmpty(etTemperatureD.text.toString())) {
                etTemperatureD.text.toString()
            } else {
                "0000"
            }
            val temperatureE = if (!TextUtils.isEmpty(etTemperatureE.text.toString())) {
                etTemperatureE.text.toString()
            } else {
                "0000"
            }

            // Water fields use the same rule as temperature, where empty text becomes "0000" and
            // so encodes as 0.
            val waterA = if (!TextUtils.isEmpty(etWaterA.text.toString())) {
                etWaterA.text.toString()
            } else {
                "0000"
            }
            val waterB = if (!TextUtils.isEmpty(etWaterB.text.toString())) {
                etWaterB.text.toString()
            } else {
                "0000"
            }
            val waterC = if (!TextUtils.isEmpty(etWaterC.text.toString())) {
                etWaterC.text.toString()
            } else {
                "0000"
            }
            val waterD = if (!TextUtils.isEmpty(etWaterD.text.toString())) {
                etWaterD.text.toString()
            } else {
                "0000"
            }
            val waterE = if (!TextUtils.isEmpty(etWaterE.text.toString())) {
                etWaterE.text.toString()
            } else {
                "0000"
            }

            // Time fields follow the same empty-to-"0000" rule.
            val timeA = if (!TextUtils.isEmpty(etTimeA.text.toString())) {
                etTimeA.text.toString()
            } else {
                "0000"
            }
            val timeB = if (!TextUtils.isEmpty(etTimeB.text.toString())) {
                etTimeB.text.toString()
            } else {
                "0000"
            }
            val timeC = if (!TextUtils.isEmpty(etTimeC.text.toString())) {
                etTimeC.text.toString()
            } else {
                "0000"
            }
            val timeD = if (!TextUtils.isEmpty(etTimeD.text.toString())) {
                etTimeD.text.toString()
            } else {
                "0000"
            }
            val timeE = if (!TextUtils.isEmpty(etTimeE.text.toString())) {
                etTimeE.text.toString()
            } else {
                "0000"
            }

            // Values are hex-encoded and joined as temperature, water, then time
            val temperatureStr = CommonUtils.polish4Str(CommonUtils.toHexString(temperatureA.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(temperatureB.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(temperatureC.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(temperatureD.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(temperatureE.toInt()))

            // Water values go through the same toInt, toHexString and polish4Str chain as
            // temperature, giving five more segments that follow the temperature ones.
            val waterStr = CommonUtils.polish4Str(CommonUtils.toHexString(waterA.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(waterB.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(waterC.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(waterD.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(waterE.toInt()))

            // toInt throws NumberFormatException on text that isn't a decimal integer, which ends
            // this handler before onConfirm or dismiss run.
            val timeStr = CommonUtils.polish4Str(CommonUtils.toHexString(timeA.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(timeB.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(timeC.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(timeD.toInt())) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(timeE.toInt()))
            // The callback receives fifteen segments in a fixed order: temperature A–E, water A–E,
            // then time A–E. Reordering any group or field changes what each position in the
            // string means to the receiver.
            onConfirm.invoke(temperatureStr + waterStr + timeStr)
            // dismiss comes after the callback, so onConfirm runs while the popup is still
            // showing.
            dismiss()
        }
    }
}
