/*
 * Shows the message list from MineViewModel.messageInfo in a RecyclerView with pull-to-refresh,
 * where a refresh simply fetches the list again. Tapping a row opens NewsInfoActivity for a
 * result. When that screen returns RESULT_OK under COMMON_INTENT, the list is fetched again, so
 * the rows show a message's changed state.
 */
package com.jalvetec.tea.ui.mine

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.NewsAdapter
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : ViewModelActivity<MineViewModel>(R.layout.activity_news), OnRefreshListener, OnLoadMoreListener {

    // The click takes the tapped message from the adapter's data by position, so it must match
    // what the observer last set.
    private val mAdapter: NewsAdapter = NewsAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val info = data[position]
            NewsInfoActivity.startActivity(this@NewsActivity, info)
        }
    }

    companion object {

        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, NewsActivity::class.java)))
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        // Each emission replaces the whole list with a new mutable copy, so a reload never appends
        // duplicate rows.
        viewModel.value.messageInfo.observe(this, Observer {
            mAdapter.setNewInstance(it.toMutableList())
        })
    }

    override fun initUI() {
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        // With load-more off, onLoadMore only closes the footer.
        smRefreshLayout.setEnableLoadMore(false)
        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)
    }

    override fun initData() {
        viewModel.value.getMessageList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
        // Closed as soon as initData returns, without waiting for messageInfo to emit.
        smRefreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        smRefreshLayout.finishLoadMore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result, such as leaving without a userData emission, skips the reload.
        if (RESULT_OK != resultCode) return
        when (requestCode) {
            COMMON_INTENT -> initData()
        }
    }
}
