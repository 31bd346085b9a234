/*
 * Shows a centred popup where temperature, water and time are typed in. Confirm parses them as
 * decimal integers, joins them into one hex instruction string and passes it to onConfirm. Cancel
 * or tapping outside only dismisses. The fields are read only when Confirm is tapped, so the
 * values are the ones showing at that moment.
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

class SetNowPopup(context: Context?, title: String?, private val onConfirm: (instruct: String) -> Unit) : BasePopupWindow(context) {
    private var tvConfirm: TextView? = null
    private var tvTitle: TextView? = null

    init {
        tvTitle!!.setText(title)
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(true)

    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_set_now)
    }

    override fun onViewCreated(contentView: View) {
        // These EditTexts are local, captured only by the Confirm listener.
        val tvTimeA = contentView.findViewById<EditText>(R.id.tv_time_a)
        val tvWaterA = contentView.findViewById<EditText>(R.id.tv_water_a)
        val tvTemperatureA = contentView.findViewById<EditText>(R.id.tv_temperature_a)
        tvTitle = contentView.findViewById(R.id.tvTitle)
        contentView.findViewById<View>(R.id.tvCancel)?.setOnClickListener { dismiss() }
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        tvConfirm?.setOnClickListener {
            // An empty field falls back to a string of zeros, which parses to 0, so the length of
            // that string does not matter. Any other non-numeric text makes Integer.parseInt throw
            // NumberFormatException, and the popup stays open.
            val temperature = Integer.parseInt(if (TextUtils.isEmpty(tvTemperatureA?.text.toString())) "00" else tvTemperatureA?.text.toString())
            val water = Integer.parseInt(if (TextUtils.isEmpty(tvWaterA?.text.toString())) "0000" else tvWaterA?.text.toString())
            val time = Integer.parseInt(if (TextUtils.isEmpty(tvTimeA?.text.toString())) "0000" else tvTimeA?.text.toString())
            // Instruction: temperature (2 hex digits) + water (4 hex digits) + time (4 hex digits)
            val instruct = CommonUtils.polish2Str(CommonUtils.toHexString(temperature)) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(water)) +
                    CommonUtils.polish4Str(CommonUtils.toHexString(time));
            // Dismissed first, so onConfirm runs after the popup has begun closing, and it
            // receives only the encoded string, never the raw numbers.
            dismiss()
            onConfirm(instruct)
        }
    }
}
