/*
 * Shows a centred cancel/confirm popup over a half-transparent backdrop that does not raise the
 * soft keyboard. The class is itself the click listener for both buttons and routes each click by
 * view id. It also keeps the context it was built with, which getDialogContext reads and
 * setContext replaces.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import androidx.core.content.ContextCompat
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

class MessageDialog(context: Context?, onConfirm: () -> Unit) : BasePopupWindow(context), OnClickListener {
    private var context: Context? = null

    private val onConfirm : () -> Unit

    init {
        this.onConfirm = onConfirm
        popupGravity = Gravity.CENTER
        this.context = context
        setOutSideDismiss(true)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
        setAutoShowInputMethod(false)
    }

    fun getDialogContext(): Context? {
        return context
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_message)
    }

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<View>(R.id.tvCancel).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tvSure).setOnClickListener(this)
    }

    /**
     * Confirm calls onConfirm before dismiss, the reverse of CommonPopup, and a click from any
     * other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCancel -> dismiss()
            R.id.tvSure -> {
                onConfirm()
                dismiss()
            }
        }
    }

}
