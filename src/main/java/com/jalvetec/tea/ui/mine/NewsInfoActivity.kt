/*
 * Shows one message passed under "common_info": the title and time come from the message itself,
 * and the HTML body comes from getHotArticleDetails and is loaded into the WebView. An unread
 * message is reported through messageBrowse. Any userData emission sets RESULT_OK, which tells
 * NewsActivity to reload its list.
 */
package com.jalvetec.tea.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.mine.MessageInfo
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel
import kotlinx.android.synthetic.main.activity_news_info.*

class NewsInfoActivity : ViewModelActivity<MineViewModel>(R.layout.activity_news_info) {

    companion object {

        fun startActivity(context: Activity, message: MessageInfo) {
            val intent = Intent(context, NewsInfoActivity::class.java)
                .putExtra("common_info", message)
            // Started for a result under COMMON_INTENT, matching NewsActivity's onActivityResult
            // check.
            context.startActivityForResult(singleTop(intent), COMMON_INTENT)
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels()
    private var message: MessageInfo? = null

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.userData.observe(this, Observer {
            setResult(RESULT_OK)
        })
        viewModel.value.hotArticleDetail.observe(this, Observer {
            // The details string is rendered as UTF-8 HTML with no base URL.
            webView.loadDataWithBaseURL(null, it.details, "text/html", "utf-8", null)
        })
    }

    override fun initUI() {
        // Requires the extra and a non-null article_hot_id, or !! throws NullPointerException.
        message = intent.getSerializableExtra("common_info") as MessageInfo?
        viewModel.value.getHotArticleDetails(message?.article_hot_id!!)
    }

    override fun initData() {
        // Missing fields show as empty text.
        tv_news_title.text = message?.name ?: ""
        tv_news_time.text = message?.create ?: ""
        CommonUtils.init(webView)
        // status 0 marks an unread message
        if (message?.status == 0) {
            // Only reached with a non-null message, so toString gives the id itself.
            viewModel.value.messageBrowse(message?.id.toString())
        }
    }
}
