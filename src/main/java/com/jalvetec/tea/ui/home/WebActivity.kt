/*
 * Shows an HTML string passed in the launching intent inside a WebView, with the title bar text
 * also taken from the intent. A small script added after the markup makes every image fill the
 * view width and scale its height to match.
 */
package com.jalvetec.tea.ui.home

import android.webkit.WebView
import androidx.activity.viewModels
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.vm.HomeViewModel

class WebActivity : ViewModelActivity<HomeViewModel>(R.layout.ac_web) {

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    override fun initUI() {
        super.initUI()
        // 使用WebView展示Html文档（html文本来自intent，通过追加脚本统一设置img标签的style）
        CommonUtils.init(findViewById<WebView>(R.id.webView))
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(intent.getStringExtra("title"))
        val html = intent.getStringExtra("data")
        // The script goes after the markup so that the img elements already exist when it runs. A
        // null base URL means relative links in the HTML have no base to resolve against. With no
        // "data" extra, Kotlin's nullable string concatenation puts the literal text null before
        // the script.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html + "<script type=\"text/javascript\">" +
            "var imgs = document.getElementsByTagName('img');" + // 查找所有img标签
            "for(var i = 0; i<imgs.length; i++){" + // 循环所有img标签，并设置其样式是做宽度100%,高度自适应
            "imgs[i].style.width = '100%';" +
            "imgs[i].style.height = 'auto';" +
            "}" +
            "</script>", "text/html", "utf-8", null)

    }

}
