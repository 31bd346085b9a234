/*
 * Shows the bind error layout as a centered popup over a half-transparent backdrop. Its confirm
 * button closes the popup and then runs the caller's callback.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalvetec.tea.R

import razerdp.basepopup.BasePopupWindow

class BindErrorPopup(context: Context?, private val onConfirm: () -> Unit) :
    BasePopupWindow(context) {

    init {
        setPopupGravity(Gravity.CENTER)
        // context must be non-null here; the !! throws otherwise.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_bind_error)
    }

    override fun onViewCreated(contentView: View) {

        // dismiss is called before onConfirm, so the callback runs after closing has started.
        contentView.findViewById<TextView>(R.id.tv_bind_error_confirm).setOnClickListener {
            dismiss()
            onConfirm.invoke()
        }
    }

}
