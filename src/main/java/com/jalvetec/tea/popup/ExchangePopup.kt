/*
 * Shows a centred popup over a half-transparent backdrop with two tap targets: the
 * ll_exchange_success area, which only dismisses, and a confirm button, which calls onConfirm. An
 * outside tap also dismisses it.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

class ExchangePopup(context: Context?, onConfirm: () -> Unit) : BasePopupWindow(context) {
    private val onConfirm : () -> Unit

    init {
        this.onConfirm = onConfirm
        popupGravity = Gravity.CENTER
        setOutSideDismiss(true)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_exchange)
    }

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<LinearLayout>(R.id.ll_exchange_success)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            })
        contentView.findViewById<TextView>(R.id.tv_exchange_confirm)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Does not dismiss, so the popup stays open unless onConfirm closes it or the
                    // user taps the success area or outside.
                    onConfirm()
                }
            })
    }
}
