/*
 * Loading popup over a half-transparent background that closes on back press but not on outside
 * taps. show sets the optional message, hiding its view when blank. It opens the popup only if it
 * is not already visible, so repeated calls just update the text.
 */
package com.jalvetec.lib.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalvetec.lib.R

import razerdp.basepopup.BasePopupWindow

class LoadingProgress(context: Context?) : BasePopupWindow(context) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_loading)
    }

    init {
        setBackPressEnable(true)
        setOutSideDismiss(false)
        setOutSideTouchable(false)

        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    /**
     *显示
     */
    fun show(content: String? = null) {
        findViewById<TextView>(R.id.tvContent).apply {
            text = content
            visibility = if (content.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        if (!isShowing)
            showPopupWindow()
    }
}
