/*
 * Shows a web page in a WebView and links the page to native screens, with the title and URL taken
 * from the launching intent. initUI reads the extras. initData sets up the WebView and loads the
 * URL that initUI stored, so it relies on initUI having run first. The page calls the JS bridge to
 * close this screen, open the course screen or pick an address. The picked address comes back
 * through onActivityResult to the view model, and each homeData emission calls the page's
 * exchangeSuc script.
 */
package com.jalvetec.tea.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.popup.CommonPopup
import com.jalvetec.tea.ui.home.CourseActivity
import com.jalvetec.tea.ui.mine.AddressActivity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.INTENT_TEA
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

class WebUrlActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_weburl) {
    override fun initViewModel() {
        super.initViewModel()
        // Each time homeData emits, the page's exchangeSuc JavaScript function is run in the
        // WebView.
        viewModel.value.homeData.observe(this, Observer {
            findViewById<WebView>(R.id.web_url).loadUrl("javascript:exchangeSuc()")
        })
    }

    override val viewModel: Lazy<HomeViewModel> = viewModels()
    /**
     * Empty until initUI fills it from the common_info extra.
     */
    private var webUrl = ""

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(intent.getStringExtra("common_key"))
        // If the extra is missing, toString turns the null into the text "null".
        webUrl = intent.getStringExtra("common_info").toString()
        // Only the overload that takes isUrl sets common_type. When it is true, RESULT_OK is set
        // at once, so the caller gets OK even if the user just backs out.
        if (intent.getBooleanExtra("common_type", false)) {
            setResult(Activity.RESULT_OK)
        }

    }

    override fun initData() {
        val settings = findViewById<WebView>(R.id.web_url).settings
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        findViewById<WebView>(R.id.web_url).webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // At 100 the bar is hidden; any lower value, for example 40, shows the bar at
                    // 40.
                    if (newProgress == 100) {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE//加载完网页进度条消失
                    } else {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE//开始加载网页时显示进度条
                        findViewById<ProgressBar>(R.id.progressBar).progress = newProgress//设置进度值
                    }
                }

                override fun onGeolocationPermissionsShowPrompt(
                    origin: String,
                    callback: GeolocationPermissions.Callback,
                ) {
                    // Location is granted only if the user confirms the popup, and the grant is
                    // not retained because the third argument is false.
                    CommonPopup(this@WebUrlActivity, getString(R.string.web_location_ask, origin)) {
                        callback.invoke(origin, true, false)
                    }.showPopupWindow()
                    super.onGeolocationPermissionsShowPrompt(origin, callback)
                }
            }
        //WebSetting

        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE//根据cacheMode去设置Cache缓存，开发者可以自定义Cache的模式
        settings.builtInZoomControls = false//设置是否使用内置的缩放机制，若为false，则该 WebView不可缩放
        // JavaScript must be on for the android bridge added below and for the exchangeSuc call.
        settings.javaScriptEnabled = true//是否允许执行js代码

        // addJavascriptInterface：js交互对象，交互的名字
        findViewById<WebView>(R.id.web_url).addJavascriptInterface(JS(), "android")
        settings.setSupportZoom(false) //是否可以缩放，默认true
        settings.useWideViewPort = true//将图片调整到适合webView的大小 设置此属性，可任意比例缩放;
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//支持内容适配到手机屏幕
        settings.loadWithOverviewMode = true//缩放至屏幕的大小
        //5.0以上不允许https页面加载http内容
        if (Build.VERSION.SDK_INT > 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        settings.blockNetworkImage = false//解决图片不显示 true 为不显示

        //监听
        findViewById<WebView>(R.id.web_url).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                val url: String = if (Build.VERSION.SDK_INT >= 21) {
                    request.url.toString()
                } else {
                    request.toString()
                }
                // Every navigation is loaded into this same WebView and consumed by returning
                // true; if loading throws, false lets the WebView handle the URL itself.
                try {
                    Log.e("url", url)
                    findViewById<WebView>(R.id.web_url).loadUrl(url)
                    return true
                } catch (e: Exception) {
                    return false
                }
            }
        }
        findViewById<WebView>(R.id.web_url).loadUrl(webUrl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Only the COMMON_INTENT request is handled: the address id returned under common_key is
        // paired with the teaId that chooseAddress stored.
        if (requestCode == COMMON_INTENT) {
            val id = data?.getStringExtra("common_key").toString()
            viewModel.value.selectAddress(teaId, id)
        }
    }

    inner class JS {
        @JavascriptInterface
        fun share() {
            LogUtils.e("分享")
        }

        @JavascriptInterface
        fun drink() {
            //喝茶
            LogUtils.e("喝茶")
            // Returns RESULT_OK to the caller and closes this screen.
            setResult(Activity.RESULT_OK)
            this@WebUrlActivity.finish()
        }


        @JavascriptInterface
        fun watch() {
            //看视频
            LogUtils.e("看视频")
            CourseActivity.startActivity(this@WebUrlActivity)
        }


        /**
         * Stores the id for onActivityResult; a non-numeric tea_id throws NumberFormatException
         * before the address screen opens.
         */
        @JavascriptInterface
        fun chooseAddress(tea_id: String) {
            //兑换礼品，跳转收货地址
            teaId = tea_id.toInt()
            AddressActivity.startActivity(this@WebUrlActivity, 1)
        }


    }

    companion object {

        /**
         * Lives in the companion, so all instances share it for the life of the process.
         */
        private var teaId = 0
        /**
         * The caller gets the result under INTENT_TEA, and common_type stays unset, so it reads as
         * false.
         */
        fun startActivity(context: Activity, title: String, webUrl: String) {
            val intent = Intent(context, WebUrlActivity::class.java).putExtra("common_key", title)
                .putExtra("common_info", webUrl)
            context.startActivityForResult(intent.singleTop(), INTENT_TEA)
        }

        /**
         * The caller gets the result under COMMON_INTENT; isUrl true makes the result OK from the
         * start.
         */
        fun startActivity(context: Activity, title: String, webUrl: String, isUrl: Boolean) {
            val intent = Intent(context, WebUrlActivity::class.java).putExtra("common_key", title)
                .putExtra("common_info", webUrl)
                .putExtra("common_type", isUrl)
            context.startActivityForResult(intent.singleTop(), COMMON_INTENT)
        }

    }
}
