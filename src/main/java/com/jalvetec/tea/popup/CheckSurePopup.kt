/*
 * Shows a centred popup that dismisses on an outside tap, with a form for an RGB tea colour and
 * five paths A to E, each holding a temperature, water and time value, and turns the form into one
 * string for the caller. The base class builds the view through onCreateContentView and
 * onViewCreated, which binds the fields and buttons, and init then sets the title. On confirm,
 * each field is read and a blank one is replaced by a zero default. Each number then goes through
 * CommonUtils.toHexString and a polish call, and the pieces are joined in a fixed order. Finally
 * the popup is dismissed and onConfirm receives the string.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.widget.EditText
import android.widget.TextView
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.InputFilterMinMax
import razerdp.basepopup.BasePopupWindow

/**
 * onConfirm receives the joined string only when the confirm button is tapped; cancel or an
 * outside tap dismisses without calling it.
 */
class CheckSurePopup(context: Context, title: String, onConfirm: (String) -> Unit) :
    BasePopupWindow(context) {
    /**
     * Bound in onViewCreated. Init dereferences it with !!, so it must be non-null by then or
     * construction throws NullPointerException.
     */
    private var tvTitle: TextView? = null
    private var tvConfirm: TextView? = null

    /**
     * The confirm listener reads this field when it is clicked, not when it is attached, so
     * assigning it in init is early enough.
     */
    private val onConfirm: (String) -> Unit

    init {
        this.onConfirm = onConfirm
        // tvTitle is bound in onViewCreated, which the base constructor has already run
        tvTitle!!.text = title
        // Centres the popup, and setOutSideDismiss(true) lets a tap outside close it without
        // calling onConfirm.
        popupGravity = Gravity.CENTER
        setOutSideDismiss(true)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_check_sure)
    }

    /**
     * Looks up the three colour fields and the fifteen path fields and captures them in the
     * confirm listener, which reads their text only at tap time, so it always sees what the user
     * entered last.
     */
    override fun onViewCreated(contentView: View) {
        val teaColorR = contentView.findViewById<EditText>(R.id.tv_tea_color_r)
        val teaColorG = contentView.findViewById<EditText>(R.id.tv_tea_color_g)
        val teaColorB = contentView.findViewById<EditText>(R.id.tv_tea_color_b)
        // Only the three colour fields get an InputFilterMinMax(0, 255); the time, water and
        // temperature fields get no filter here.
        teaColorR.filters = arrayOf<InputFilter>(
            InputFilterMinMax(
                0,
                255
            )
        )
        teaColorG.filters = arrayOf<InputFilter>(
            InputFilterMinMax(
                0,
                255
            )
        )
        teaColorB.filters = arrayOf<InputFilter>(
            InputFilterMinMax(
                0,
                255
            )
        )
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

        // Assigned here so the init block can set the title once the base constructor returns.
        tvTitle = contentView.findViewById(R.id.tvTitle)
        // Cancel only closes the popup; nothing is read or sent.
        contentView.findViewById<View>(R.id.tvCancel).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        tvConfirm?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // An empty field falls back to a zero string, and toInt() below parses it to 0. A
                // filled field is used as typed, so any text that is not a decimal integer, such
                // as "12a", makes toInt() throw NumberFormatException out of this click handler.
                val teaRText =
                    if (!TextUtils.isEmpty(teaColorR.getText().toString())) teaColorR.getText()
                        .toString() else "0000"
                val teaGText =
                    if (!TextUtils.isEmpty(teaColorG.getText().toString())) teaColorG.getText()
                        .toString() else "0000"
                val teaBText =
                    if (!TextUtils.isEmpty(teaColorB.getText().toString())) teaColorB.getText()
                        .toString() else "0000"
                // Temperature defaults to "00" and is later passed through polish2Str, while water
                // and time default to "0000" and go through polish4Str.
                val pathATemperatureText =
                    if (!TextUtils.isEmpty(temperatureA.getText().toString())) temperatureA.getText()
                        .toString() else "00"
                val pathAWaterText =
                    if (!TextUtils.isEmpty(waterA.getText().toString())) waterA.getText()
                        .toString() else "0000"
                val pathATimeText =
                    if (!TextUtils.isEmpty(timeA.getText().toString())) timeA.getText()
                        .toString() else "0000"
                val pathBTemperatureText =
                    if (!TextUtils.isEmpty(temperatureB.getText().toString())) temperatureB.getText()
                        .toString() else "00"
                val pathBWaterText =
                    if (!TextUtils.isEmpty(waterB.getText().toString())) waterB.getText()
                        .toString() else "0000"
                val pathBTimeText =
                    if (!TextUtils.isEmpty(timeB.getText().toString())) timeB.getText()
                        .toString() else "0000"
                val pathCTemperatureText =
                    if (!TextUtils.isEmpty(temperatureC.getText().toString())) temperatureC.getText()
                        .toString() else "00"
                val pathCWaterText =
                    if (!TextUtils.isEmpty(waterC.getText().toString())) waterC.getText()
                        .toString() else "0000"
                val pathCTimeText =
                    if (!TextUtils.isEmpty(timeC.getText().toString())) timeC.getText()
                        .toString() else "0000"
                val pathDTemperatureText =
                    if (!TextUtils.isEmpty(temperatureD.getText().toString())) temperatureD.getText()
                        .toString() else "00"
                val pathDWaterText =
                    if (!TextUtils.isEmpty(waterD.getText().toString())) waterD.getText()
                        .toString() else "0000"
                val pathDTimeText =
                    if (!TextUtils.isEmpty(timeD.getText().toString())) timeD.getText()
                        .toString() else "0000"
                val pathETemperatureText =
                    if (!TextUtils.isEmpty(temperatureE.getText().toString())) temperatureE.getText()
                        .toString() else "00"
                val pathEWaterText =
                    if (!TextUtils.isEmpty(waterE.getText().toString())) waterE.getText()
                        .toString() else "0000"
                val pathETimeText =
                    if (!TextUtils.isEmpty(timeE.getText().toString())) timeE.getText()
                        .toString() else "0000"
                // The colour part is R, G and B in that order, each converted with toHexString and
                // then polish4Str. Example: R="255", G empty and B="10" reach toHexString as 255,
                // 0 and 10.
                val teaColorStr: String = CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        teaRText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        teaGText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        teaBText.toInt()
                    )
                )
                // Each path part is temperature, then water, then time. Temperature alone goes
                // through polish2Str and the other two through polish4Str, and paths B to E repeat
                // this layout.
                val pathAStr: String = CommonUtils.polish2Str(
                    CommonUtils.toHexString(
                        pathATemperatureText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        pathAWaterText.toInt()
                    )
                ) +
                        CommonUtils.polish4Str(CommonUtils.toHexString(pathATimeText.toInt()))
                val pathBStr: String = CommonUtils.polish2Str(
                    CommonUtils.toHexString(
                        pathBTemperatureText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        pathBWaterText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(pathBTimeText.toInt())
                )
                val pathCStr: String = CommonUtils.polish2Str(
                    CommonUtils.toHexString(
                        pathCTemperatureText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        pathCWaterText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(pathCTimeText.toInt())
                )
                val pathDStr: String = CommonUtils.polish2Str(
                    CommonUtils.toHexString(
                        pathDTemperatureText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        pathDWaterText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(pathDTimeText.toInt())
                )
                val pathEStr: String = CommonUtils.polish2Str(
                    CommonUtils.toHexString(
                        pathETemperatureText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(
                        pathEWaterText.toInt()
                    )
                ) + CommonUtils.polish4Str(
                    CommonUtils.toHexString(pathETimeText.toInt())
                )
                // Fixed order: colour, then paths A, B, C, D and E. No separators are inserted, so
                // each part can be found only by its position and length.
                val cmdStr = teaColorStr + pathAStr + pathBStr + pathCStr + pathDStr + pathEStr
                // Dismisses before invoking the callback. If toInt() threw above, neither the
                // dismiss nor the callback runs.
                dismiss()
                onConfirm(cmdStr)
            }
        })
    }
}
