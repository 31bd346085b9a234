/*
 * Shows a centered popup with three numeric fields. Confirm turns each field into an integer and
 * then into a hex string via CommonUtils. It joins the three parts in A, B, C order into one
 * command string, passes that string to onConfirm, and then closes. Cancel and outside taps close
 * without calling back.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.text.InputFilter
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

class CalibrationFirPopup(context: Context?, private val onConfirm: (String) -> Unit) :
    BasePopupWindow(context) {

    init {
        setPopupGravity(Gravity.CENTER)
        // An outside tap closes the popup but never invokes onConfirm.
        setOutSideDismiss(true)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_calibration_fir)
    }

    override fun onViewCreated(contentView: View) {
        val tvTeaColorA = contentView.findViewById<EditText>(R.id.et_color_a)
        val tvTeaColorB = contentView.findViewById<EditText>(R.id.et_color_b)
        val tvTeaColorC = contentView.findViewById<EditText>(R.id.et_color_c)

        // Each field gets its own InputFilterMinMax(0, 255) instance as its only filter.
        tvTeaColorA.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 255))
        tvTeaColorB.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 255))
        tvTeaColorC.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 255))

        contentView.findViewById<TextView>(R.id.tv_common_cancel).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tv_common_confirm).setOnClickListener {
            // An empty field falls back to "00", which toInt parses as 0. For example, an empty A
            // becomes toHexString(0).
            val a = tvTeaColorA.takeIf { !TextUtils.isEmpty(it.text.toString()) }?.text?.toString() ?: "00"
            val b = tvTeaColorB.takeIf { !TextUtils.isEmpty(it.text.toString()) }?.text?.toString() ?: "00"
            val c = tvTeaColorC.takeIf { !TextUtils.isEmpty(it.text.toString()) }?.text?.toString() ?: "00"

            // The segments stay in field order, so swapping fields changes the command.
            val command = CommonUtils.polish2Str(CommonUtils.toHexString(a.toInt()))+
                        CommonUtils.polish2Str(CommonUtils.toHexString(b.toInt()))+
                        CommonUtils.polish2Str(CommonUtils.toHexString(c.toInt()))
            // Here the callback runs before dismiss, the reverse of BindErrorPopup.
            onConfirm.invoke(command)
            dismiss()
        }

    }

}
