/*
 * Shows the user's own dynamic posts as a paged list with pull-to-refresh and load-more. Both
 * gestures and any userData emission set pageIndex and then call initData, which asks
 * MineViewModel for that page. The dynamicListData observer reads the same pageIndex to decide
 * whether the result replaces the list or is appended to it. Taps on rows, images, like, share and
 * delete open other screens or send the matching view-model request.
 */
package com.jalvetec.tea.ui.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.entity.DynamicData
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.FindAdapter
import com.jalvetec.tea.base.PhotoActivity
import com.jalvetec.tea.ui.find.FindInfoActivity
import com.jalvetec.tea.ui.find.ShareActivity
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

/**
 * @Description: 互动动态
 *
 */
class PostActivity : ViewModelActivity<MineViewModel>(R.layout.activity_post), OnRefreshListener,
    OnLoadMoreListener {
    /**
     * 1-based page number read by both initData and the list observer, so it must be set before
     * each request is made.
     */
    private var pageIndex = 1

    /**
     * The listeners read viewModel.value only when a click happens, so they can be built here
     * during field initialisation.
     */
    private val mAdapter = FindAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val informationData = data[position]
            FindInfoActivity.startActivity(this@PostActivity, informationData.id)
        }
        setOnClickListener(object : FindAdapter.OnClickListener {
            override fun onItemClick(item: DynamicData, position: Int) {
                PhotoActivity.startActivity(this@PostActivity, item.images, position, true)
            }

            override fun onCollectClick(item: DynamicData) {
                // An is_like of 0 sends a like request; any other value cancels the existing like.
                if (item.is_like == 0) viewModel.value.dynamicLike(item.id) else viewModel.value.dynamicCancelLike(item.id)
            }

            override fun onShareClick(item: DynamicData) {
                ShareActivity.startActivity(this@PostActivity)
            }

            override fun onDeleteClick(item: DynamicData) {
                viewModel.value.dynamicDelete(item.id)
            }
        })
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, PostActivity::class.java)))
        }
    }

    override val viewModel = viewModels<MineViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        // The like count header is only made visible and filled when like_num is above zero.
        viewModel.value.dynamicListData.observe(this, { dynamicList ->
            if (dynamicList.like_num > 0) {
                findViewById<LinearLayout>(R.id.ll_post_like).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_post_content).text =
                    getString(R.string.tv_post_form, dynamicList.like_num.toString())
            }
            // Page 1 replaces all rows; later pages are appended. For example, after two load-more
            // calls pageIndex is 3, so that response is added below the rows already shown.
            if (pageIndex == 1) mAdapter.setNewInstance(dynamicList.list) else mAdapter.addData(
                dynamicList.list
            )
        })

        viewModel.value.userData.observe(this, {
            // Any userData emission reloads from page 1, replacing the list.
            pageIndex = 1
            initData()
        })
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).layoutManager =
            LinearLayoutManager(findViewById<RecyclerView>(R.id.rvCommon).context)
        findViewById<RecyclerView>(R.id.rvCommon).adapter = mAdapter

        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        viewModel.value.getDynamicList(pageIndex)
    }

    /**
     * Resetting to page 1 makes the next list result replace the current rows.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, going from page 1 to 2 makes the next list result append rather than
        // replace.
        pageIndex++
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
    }
}
