/*
 * Shows a centred confirm/cancel popup over a half-transparent backdrop that displays a message
 * and runs onConfirm when confirmed. onViewCreated binds the views and click handlers. Cancel and
 * outside taps only dismiss, while confirm dismisses and then calls onConfirm.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.clj.fastble.BleManager
import com.clj.fastble.bluetooth.BleBluetooth
import com.clj.fastble.utils.BleLruHashMap
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

class CommonPopup(context: Context?, content: String, onConfirm: () -> Unit) :
    BasePopupWindow(context) {
    private var tvCancel: TextView? = null

    private var tvConfirm: TextView? = null

    private var tvContent: TextView? = null

    private var bleLruHashMap: BleLruHashMap<String, BleBluetooth>? = null

    private val onConfirm : () -> Unit

    init {
        this.onConfirm = onConfirm
        popupGravity = Gravity.CENTER
        // Safe call: if tvContent is still unbound at this point, the content text is skipped
        // silently rather than throwing.
        tvContent?.text = content
        setOutSideDismiss(true)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_common)
    }

    override fun onViewCreated(contentView: View) {
        bleLruHashMap = BleLruHashMap(BleManager.getInstance().getMaxConnectCount())
        tvContent = contentView.findViewById(R.id.tvContent)
        tvCancel = contentView.findViewById(R.id.tv_common_cancel)
        tvCancel?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        tvConfirm = contentView.findViewById(R.id.tv_common_confirm)
        tvConfirm?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Dismisses first, then calls onConfirm, so the callback runs while the popup is
                // already closing.
                dismiss()
                onConfirm()
            }
        })
    }
}
