/*
 * Shows a paged, pull-to-refresh list of dynamic posts backed by FindViewModel. Refresh, load-more
 * and a successful return from PublishActivity set pageIndex and call initData, which requests
 * that page from the view model. The dynamicListData observer replaces the adapter list when
 * pageIndex is 1 and appends otherwise. Each dynamicData emission resets to page 1 and reloads.
 */
package com.jalvetec.tea.ui.find

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.lib.entity.DynamicData
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.FindAdapter
import com.jalvetec.tea.base.PhotoActivity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.FindViewModel
import kotlinx.android.synthetic.main.fragment_find.*

/**
 * 发现
 */
class FindFragment : ViewModelFragment<FindViewModel>(R.layout.fragment_find), OnRefreshListener,
    OnLoadMoreListener {

    // Page to request next; the value 1 tells the list observer to replace rather than append.
    private var pageIndex = 1

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.dynamicListData.observe(this) {
            it.apply {
                // pageIndex is read when the result arrives, not when the request was made.
                if (pageIndex == 1) {
                    mAdapter.setNewInstance(list)
                } else {
                    mAdapter.addData(list)
                }
            }
        }
        // The emitted value is ignored; after pages 1 to 3 were shown, this reload brings the list
        // back to page 1 only.
        viewModel.value.dynamicData.observe(this) {
            pageIndex = 1
            initData()
        }
    }

    private val mAdapter =
        FindAdapter().apply {
            // data is the adapter's current list, so position indexes the shown post.
            setOnItemClickListener { adapter, view, position ->
                val findInfoData = data[position]

                FindInfoActivity.startActivity(requireContext(), findInfoData.id)
            }
            setOnClickListener(object : FindAdapter.OnClickListener {
                override fun onShareClick(item: DynamicData) {
                    ShareActivity.startActivity(requireContext())
                }

                override fun onCollectClick(item: DynamicData) {
                    // An is_like of 0 sends a like; any other value cancels it.
                    if (item.is_like == 0) {
                        viewModel.value.dynamicLike(item.id)
                    } else {
                        viewModel.value.dynamicCancelLike(item.id)
                    }
                }

                override fun onDeleteClick(item: DynamicData) {
                    //删除
                    viewModel.value.dynamicDelete(item.id)
                }

                override fun onItemClick(item: DynamicData, position: Int) {
                    PhotoActivity.startActivity(requireContext(), item.images, position, true)
                }

            })
        }

    // viewModels() scopes the view model to this fragment.
    override val viewModel: Lazy<FindViewModel> = viewModels()

    override fun initUI() {
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)
        tv_find_share.setOnClickListener {
            // COMMON_INTENT lets onActivityResult recognise the return from PublishActivity.
            startActivityForResult(Intent(requireContext(), PublishActivity::class.java).singleTop(), COMMON_INTENT)
        }
    }

    override fun initData() {
        viewModel.value.getDynamicList(pageIndex)
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        // The indicator is closed right after the request is issued, not from the observer.
        smRefreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before loading, so after the first page the request asks for page 2.
        pageIndex++
        initData()
        smRefreshLayout.finishLoadMore()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave the list unchanged.
        if (RESULT_OK != resultCode)
            return
        LogUtils.e("lastTabPosition   2")
        if (COMMON_INTENT == requestCode) {
            pageIndex = 1
            initData()

        }
    }

    companion object {
        fun newInstance(): FindFragment {
            val args = Bundle()

            val fragment = FindFragment()
            // The arguments bundle is empty.
            fragment.arguments = args
            return fragment
        }

    }
}
