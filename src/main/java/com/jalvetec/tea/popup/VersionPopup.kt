/*
 * Shows a centred version popup with the given text. Confirm runs onConfirm and cancel closes the
 * popup. When enforce is true, the cancel view is hidden and neither outside taps nor the back key
 * close the popup, so confirm is the only action left.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

/**
 * 版本号弹窗
 */
class VersionPopup(context: Context?, content: String,enforce: Boolean, private val onConfirm: () -> Unit) :
    BasePopupWindow(context) {
    private var tvContent: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null

    init {
        setPopupGravity(Gravity.CENTER)
        tvContent?.text = content
        tvCancel?.visibility = if(enforce) View.GONE else View.VISIBLE
        // With enforce false, outside taps and the back key close the popup; with true, neither
        // does.
        setOutSideDismiss(!enforce)
        setBackPressEnable(!enforce)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_version)

    override fun onViewCreated(contentView: View) {
        tvContent = contentView.findViewById(R.id.tv_common_content)
        tvCancel = contentView.findViewById(R.id.tv_common_cancel)
        tvCancel?.setOnClickListener {
            dismiss()
        }
        tvConfirm = contentView.findViewById(R.id.tv_common_confirm)
        // Confirm does not dismiss; the popup stays open unless onConfirm closes it, which is the
        // only way out when enforce is true.
        tvConfirm?.setOnClickListener {
            onConfirm()
        }
    }

}
