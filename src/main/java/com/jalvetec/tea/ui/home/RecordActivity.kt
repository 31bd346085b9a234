/*
 * Shows a paged list of exchange records in a RecyclerView with pull-to-refresh and load-more.
 * Each request goes through HomeViewModel.exchangeRecord with the current pageIndex. The observer
 * on exchangeRecordData reads that same pageIndex to decide whether the result replaces the list
 * or is appended to it. Refresh resets pageIndex to 1 before fetching, and load-more increments
 * it, so the index must be updated before initData runs.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.RecordAdapter
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel
import kotlinx.android.synthetic.main.activity_news.*

class RecordActivity : ViewModelActivity<HomeViewModel>(
    R.layout.activity_news
) , OnRefreshListener,OnLoadMoreListener{
    // A 1-based page number shared by the fetch and the observer; 1 means the results replace the
    // list, and any higher value appends them.
    private var pageIndex = 1

    private val mAdapter = RecordAdapter()

    override val viewModel = viewModels<HomeViewModel>()

    override fun initViewModel() {
        super.initViewModel()

        viewModel.value.exchangeRecordData.observe(this, Observer {
            // After a refresh pageIndex is 1, so the list is replaced; after two load-mores it is
            // 3, so that page is added to the end.
            if (pageIndex == 1) {
                mAdapter.setNewInstance(it.toMutableList())
            } else {
                mAdapter.addData(it)
            }
        })
    }

    override fun initUI() {
        titleBar.setTitleTextContent(getString(R.string.wallet_record))
        titleBar.setRightTextContent(getString(R.string.exchange_my))
        titleBar.setRightClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                ExchangeActivity.startActivity(this@RecordActivity)
            }

        })

        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)
    }

    override fun initData() {
        // The first argument is 0 for every request made from this screen.
        viewModel.value.exchangeRecord(0,pageIndex)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        smRefreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before initData so that the fetch and the later append both use the new
        // page.
        pageIndex += 1
        initData()
        smRefreshLayout.finishLoadMore()
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, RecordActivity::class.java)
            context.startActivity(singleTop(intent))
        }
    }
}
