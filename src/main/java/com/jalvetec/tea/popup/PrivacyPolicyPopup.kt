package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.clj.fastble.BleManager
import com.clj.fastble.bluetooth.BleBluetooth
import com.clj.fastble.utils.BleLruHashMap
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils

import razerdp.basepopup.BasePopupWindow

/**
 *隐私协议弹窗
 * */
class PrivacyPolicyPopup(context: Context, var listener: OnPrivacyPolicyClickListener) : BasePopupWindow(context) {
    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null
    private var webView: WebView? = null
    private var bleLruHashMap: BleLruHashMap<String, BleBluetooth>? = null

    /**
     * Centred, closed by tapping outside, over a half-transparent backdrop.
     */
    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.trans_half))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_privacy)
    }

    override fun onViewCreated(contentView: View) {
        bleLruHashMap = BleLruHashMap(BleManager.getInstance().maxConnectCount)

        webView = contentView.findViewById(R.id.webview)
        tvCancel = contentView.findViewById(R.id.tv_common_cancel)
        tvCancel?.setOnClickListener { dismiss() }
        tvConfirm = contentView.findViewById(R.id.tv_common_confirm)
        // Only Confirm clears the first-run flag; Cancel and tapping outside just dismiss, so the
        // popup can show again. listener.ok() runs after the popup has closed.
        tvConfirm?.setOnClickListener {
            AccountManager.saveIsFirst(false);
            dismiss()
            listener.ok()
        }
    }

    /**
     * Call after the content view exists. Until then webView is null and the message is dropped
     * without error.
     */
    fun setMessage(message: String) {
        // The WebView is set up again through CommonUtils on every call, before each load.
        webView?.let { CommonUtils.init(it) }
        // Appended script scales every image to the WebView width
        webView?.loadDataWithBaseURL(null, (message + "<script type=\"text/javascript\">"
                + "var imgs = document.getElementsByTagName('img');" +
                "for(var i = 0; i<imgs.length; i++){" +
                "imgs[i].style.width = '100%';" +
                "imgs[i].style.height = 'auto';" +
                "}" +
                "</script>"), "text/html", "utf-8", null)
    }

    interface OnPrivacyPolicyClickListener {
        fun ok()
    }

}
