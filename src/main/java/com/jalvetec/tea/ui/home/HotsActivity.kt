/*
 * Shows a paged two-column grid of hot articles with pull-to-refresh and load-more, and tapping an
 * item opens HotsDetailActivity for that article's id. Refresh and load-more set pageIndex, then
 * initData requests that page from HomeViewModel. The hotArticleData observer replaces the list on
 * page 1 and appends for later pages.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.HotsAdapter
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

class HotsActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_news), OnRefreshListener,
    OnLoadMoreListener {

    /**
     * Current page: 1 after a refresh, incremented by each load-more, and checked by the observer
     * when results arrive.
     */
    private var pageIndex = 1

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    private val mAdapter: HotsAdapter =
        HotsAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val article = data[position]
                HotsDetailActivity.startActivity(this@HotsActivity, article.id)
            }
        }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, HotsActivity::class.java).singleTop())
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.hotArticleData.observe(this) {
            // For example, after one load-more pageIndex is 2, so the returned articles are added
            // below the first page instead of replacing it.
            if (pageIndex == 1) {
                mAdapter.setNewInstance(it.toMutableList())
            } else {
                mAdapter.addData(it)
            }
        }
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.drink_hot))
        findViewById<RecyclerView>(R.id.rvCommon).run {
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        viewModel.value.getHotArticleList(pageIndex)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        initData()
        // As with refresh, the load-more indicator is closed right after the request, without
        // waiting for the observer.
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
    }
}
