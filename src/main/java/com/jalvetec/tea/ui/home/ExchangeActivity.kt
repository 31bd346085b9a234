/*
 * Shows a paged list of exchange records with pull-to-refresh and load-more, and lets each record
 * open logistics or be finished depending on its status. Each refresh or load-more first sets
 * pageIndex and then calls initData, which asks the HomeViewModel for that page. The
 * exchangeRecordData observer replaces the list when pageIndex is 1 and appends otherwise. Any
 * homeData emission triggers a page-1 reload through onRefresh.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.ExchangeAdapter
import com.jalvetec.tea.entity.home.ExchangeRecord
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

class ExchangeActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_news), OnRefreshListener,
    OnLoadMoreListener {

    /**
     * Page to request next: reset to 1 on refresh, incremented on load-more, and read by the data
     * observer to choose between replacing and appending.
     */
    private var pageIndex = 1

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    private val mAdapter: ExchangeAdapter =
        ExchangeAdapter().apply {
            setOnItemClickListener { _, _, _ ->
                // item clicks are not handled here
            }
            setOnItemClick(object : ExchangeAdapter.OnClickListener {
                override fun onLogistics(item: ExchangeRecord) {
                    // Status 1 only shows a toast; any other status opens LogisticsActivity with
                    // the record id passed as a string.
                    when (item.status) {
                        1 ->
                            //未发货
                            toast(R.string.order_record_no)
                        else ->
                            //已发货
                            LogisticsActivity.startActivity(
                                this@ExchangeActivity,
                                item.id.toString()
                            )
                    }

                }

                override fun onOver(item: ExchangeRecord) {
                    // Only status 2 calls finishOrder; status 1 and every other value only show a
                    // toast.
                    when (item.status) {
                        //未发货
                        1 -> toast(R.string.order_record_no)
                        //已发货
                        2 -> viewModel.value.finishOrder(item.id)
                        else -> toast(R.string.order_record_get)
                    }
                }
            })
        }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ExchangeActivity::class.java).singleTop())
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.exchangeRecordData.observe(this) {
            // pageIndex is read when the data arrives. For example, after two load-mores pageIndex
            // is 3, so the third page is added after the first two instead of replacing them.
            if (pageIndex == 1) {
                mAdapter.setNewInstance(it.toMutableList())
            } else {
                mAdapter.addData(it)
            }
        }
        // The value homeData carries is ignored here; the emission only resets to page 1 and
        // reloads.
        viewModel.value.homeData.observe(this) {
            onRefresh(findViewById<SmartRefreshLayout>(R.id.smRefreshLayout))
        }
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.exchange_my))
        findViewById<RecyclerView>(R.id.rvCommon).run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        viewModel.value.exchangeRecord(1, pageIndex)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        // Ends the refresh animation right after the request is issued, not when the observer
        // receives data.
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
    }
}
