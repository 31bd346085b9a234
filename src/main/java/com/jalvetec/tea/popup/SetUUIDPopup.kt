/*
 * Shows a centered popup with a single text field and passes its text to onConfirm when the
 * confirm view is tapped. Cancel and outside taps close it, but confirm does not, so closing after
 * confirm is left to the caller.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

class SetUUIDPopup(
    context: Context?,
    title: String?,
    private val onConfirm: (String) -> Unit
) : BasePopupWindow(context) {

    private var tvTitle: TextView? = null
    private var tvConfirm: TextView? = null

    init {

        tvTitle!!.text = title
        popupGravity = Gravity.CENTER
        setOutSideDismiss(true)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_set_username)
    }

    override fun onViewCreated(contentView: View) {
        val userName = contentView.findViewById<EditText>(R.id.tv_user_name)
        tvTitle = contentView.findViewById(R.id.tvTitle)
        contentView.findViewById<View>(R.id.tvCancel)?.setOnClickListener { dismiss() }
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        // The text is passed as typed, with no trimming or empty check, so a blank field reaches
        // onConfirm as an empty string.
        tvConfirm?.setOnClickListener {
            onConfirm(userName?.text.toString())
        }
    }
}
