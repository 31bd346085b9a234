/*
 * Shows the user's articles as a paged list with pull-to-refresh and load-more. Each request calls
 * MineViewModel.articleFavoritesList with pageIndex, and results arrive through the articleList
 * LiveData observed in initViewModel. pageIndex decides whether a batch replaces the list (page 1)
 * or is appended, so onRefresh and onLoadMore set it before calling initData.
 */
package com.jalvetec.tea.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.CollectListAdapter
import com.jalvetec.tea.ui.home.HotsDetailActivity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

class ArticleActivity : ViewModelActivity<MineViewModel>(R.layout.activity_collection)
    , OnRefreshListener, OnLoadMoreListener {


    companion object {
        /**
         * Takes an Activity rather than a Context because startActivityForResult with request code
         * COMMON_INTENT needs one.
         */
        fun startActivity(context: Activity) {
            context.startActivityForResult(
                Intent(context, ArticleActivity::class.java).singleTop(), COMMON_INTENT
            )
        }
    }

    //页面下标
    private var pageIndex = 1

    override val viewModel: Lazy<MineViewModel> = viewModels()

    //文章适配器
    private val mAdapter: CollectListAdapter = CollectListAdapter().apply {
        // Position indexes the adapter's current data, so it covers both replaced and appended
        // rows.
        setOnItemClickListener { _, _, position ->
            HotsDetailActivity.startActivity(
                this@ArticleActivity, data[position].article_id,
            )
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.articleList.observe(this) {
            // pageIndex is read when data arrives; after two load-mores it is 3, so that batch is
            // appended.
            if (pageIndex == 1) {
                mAdapter.setNewInstance(it.toMutableList())
            } else {
                mAdapter.addData(it)
            }
        }
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.mine_article))

        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).run {
            setOnRefreshListener(this@ArticleActivity)
            setOnLoadMoreListener(this@ArticleActivity)
        }
    }

    override fun initData() {
        viewModel.value.articleFavoritesList(pageIndex)
    }

    /**
     * Resetting to 1 makes the next batch replace the list; finishRefresh runs right after the
     * request is issued, without waiting for data.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Moves from page 1 to 2, for example, so the batch that arrives is appended.
        pageIndex += 1
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
    }

}
