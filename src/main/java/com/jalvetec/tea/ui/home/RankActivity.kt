/*
 * Shows a paged ranking, with the first three entries of page 1 in a podium header and every other
 * entry in a list. Pull to refresh resets pageIndex to 1, and load-more increments it, before each
 * HomeViewModel.getHomeRank call. The homeRankData observer reads pageIndex to decide whether to
 * rebuild the podium or append rows. The podium views live in nullable fields that
 * createHeaderView fills from the inflated header, so initUI has to run before results arrive or
 * the podium writes are skipped.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.HomeRankAdapter
import com.jalvetec.tea.entity.home.HomeRank
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

/**
 * 排名
 */
class RankActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_news), OnRefreshListener, OnLoadMoreListener {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, RankActivity::class.java).singleTop())
        }
    }

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    /**
     * These stay null until createHeaderView binds them. Every write uses ?., so an id missing
     * from item_rank_head is skipped silently.
     */
    private var imgHomeA: ImageView? = null
    private var imgHomeB: ImageView? = null
    private var imgHomeC: ImageView? = null
    private var homeNameA: TextView? = null
    private var homeNameB: TextView? = null
    private var homeNameC: TextView? = null
    private var homeSumA: TextView? = null
    private var homeSumB: TextView? = null
    private var homeSumC: TextView? = null
    /**
     * Pages are counted from 1, and the value 1 marks a response as a fresh first page.
     */
    private var pageIndex = 1

    private val mAdapter = HomeRankAdapter()

    override fun initViewModel() {
        super.initViewModel()

        viewModel.value.homeRankData.observe(this, Observer {
            // Example: after a refresh pageIndex is 1, so 12 entries become 3 podium slots plus 9
            // rows. After one load-more it is 2, so every entry of that page is appended as a row
            // and the podium is left unchanged.
            if (pageIndex == 1) setHomeRank(it) else mAdapter.addData(it)
        })
    }

    /**
     * Puts entries 0 to 2 on the podium and the rest in the list. For example, 5 entries fill A, B
     * and C and leave entries 3 and 4 as list rows. A slot is written only if the list reaches it.
     * With fewer than three entries, the unreached slots keep what they showed before; with three
     * or fewer the list is emptied.
     */
    private fun setHomeRank(homeRank: List<HomeRank>) {
        if (homeRank.isNotEmpty()) {
            imgHomeA?.loadCircleImage(homeRank[0].avatar, 0, 0, R.mipmap.ic_user_default, R.mipmap.ic_user_default)
            homeNameA?.text = homeRank[0].nickname
            homeSumA?.text = homeRank[0].sum.toString()
        }
        if (homeRank.size > 1) {
            imgHomeB?.loadCircleImage(homeRank[1].avatar, 0, 0, R.mipmap.ic_user_default, R.mipmap.ic_user_default)
            homeNameB?.text = homeRank[1].nickname
            homeSumB?.text = homeRank[1].sum.toString()
        }
        if (homeRank.size > 2) {
            imgHomeC?.loadCircleImage(homeRank[2].avatar, 0, 0, R.mipmap.ic_user_default, R.mipmap.ic_user_default)
            homeNameC?.text = homeRank[2].nickname
            homeSumC?.text = homeRank[2].sum.toString()
        }
        if (homeRank.size > 3)
            mAdapter.setNewInstance(homeRank.subList(3, homeRank.size).toMutableList())
        else
            mAdapter.setNewInstance(null)
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.drink_rank))

        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

        mAdapter.apply {
            // The podium is the adapter's header, so it scrolls with the rows. This flag lets the
            // header stay shown while the row list is empty, as happens when page 1 has three or
            // fewer entries.
            headerWithEmptyEnable = true
            setHeaderView(createHeaderView())
        }

        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        viewModel.value.getHomeRank(pageIndex, true)
    }

    private fun createHeaderView(): View = layoutInflater.inflate(R.layout.item_rank_head, null).apply {
        imgHomeA = findViewById(R.id.img_home_a)
        imgHomeB = findViewById(R.id.img_home_b)
        imgHomeC = findViewById(R.id.img_home_c)
        homeNameA = findViewById(R.id.tv_home_a_name)
        homeNameB = findViewById(R.id.tv_home_b_name)
        homeNameC = findViewById(R.id.tv_home_c_name)
        homeSumA = findViewById(R.id.tv_home_a_sum)
        homeSumB = findViewById(R.id.tv_home_b_sum)
        homeSumC = findViewById(R.id.tv_home_c_sum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        // The refresh spinner closes right after the request is sent, without waiting for
        // homeRankData to emit.
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The index goes up before the request, so the request asks for the next page. The
        // observer then sees a value other than 1 and appends.
        pageIndex++
        initData()

        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
    }
}
