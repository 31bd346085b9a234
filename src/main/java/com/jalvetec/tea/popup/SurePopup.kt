/*
 * Shows a centred confirmation popup with a message. Tapping its confirm view first dismisses the
 * popup and then runs onConfirm. Outside taps also close it but do not run the callback.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

class SurePopup(context:Context?, content: String, private val onConfirm: () -> Unit) :
    BasePopupWindow(context) {
    private var tvContent: TextView? = null
    private var tvConfirm: TextView? = null

    init {
        setPopupGravity(Gravity.CENTER)
        tvContent?.text = content
        setOutSideDismiss(true)
        // A null context throws here through the !!.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_common_sure)

    override fun onViewCreated(contentView: View) {
        tvContent = contentView.findViewById(R.id.tv_common_content)
        tvConfirm = contentView.findViewById(R.id.tv_common_confirm)
        tvConfirm?.setOnClickListener {
            dismiss()
            onConfirm()
        }
    }

}
