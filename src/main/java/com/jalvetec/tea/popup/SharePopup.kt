/*
 * Shows a sheet anchored to the bottom of the screen on a transparent background, closable by an
 * outside tap, with three share targets and a cancel view. Each target maps to one OnClickListener
 * method. The listener given at construction may be null, in which case a target tap just closes
 * the popup.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

class SharePopup(context: Context?, listener: OnClickListener?) : BasePopupWindow(context) {

    /**
     * Callers implement these to run the chosen share action. None of the methods take arguments,
     * so anything to be shared must come from the caller's own state.
     */
    interface OnClickListener {
        fun onWechatMoments()
        fun onWechatFriends()

        fun onPicture()
    }

    /**
     * The click lambdas read this field at tap time rather than capturing the constructor
     * argument, so a value assigned here later is the one that gets notified.
     */
    private var listener: OnClickListener? = listener

    init {
        popupGravity = Gravity.BOTTOM
        setOutSideDismiss(true)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_share)
    }

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<View>(R.id.tv_share_cancel)?.setOnClickListener { dismiss() }
        // Each target closes the popup first, then notifies the listener. This view calls onWechatFriends
        // and tv_share_wx calls onWechatMoments, so keep that pairing when renaming either side.
        contentView.findViewById<View>(R.id.tv_share_wchat)?.setOnClickListener {
            dismiss()
            if (listener != null)
                listener?.onWechatFriends()
        }
        contentView.findViewById<View>(R.id.tv_share_wx)?.setOnClickListener {
            dismiss()
            if (listener != null)
                listener?.onWechatMoments()
        }
        contentView.findViewById<View>(R.id.tv_share_picture)?.setOnClickListener {
            dismiss()
            if (listener != null)
                listener?.onPicture()
        }
    }
}
