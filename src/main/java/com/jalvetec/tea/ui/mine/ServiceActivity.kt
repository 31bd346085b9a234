/*
 * Lists service entries from MineViewModel, and tapping an entry passes that entry's telephone to
 * CommonUtils.setRingUp. initData requests the list, and the serviceInfo observer fills the
 * adapter with each result.
 */
package com.jalvetec.tea.ui.mine

import android.content.Context
import android.content.Intent

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.ServiceAdapter
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

/**
 * @Description: 服务中心
 *
 */
class ServiceActivity : ViewModelActivity<MineViewModel>(R.layout.activity_service) {
    private val mAdapter = ServiceAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val info = data[position]
            // The tapped position indexes the adapter's current data, which the serviceInfo
            // observer last set.
            CommonUtils.setRingUp(this@ServiceActivity, info.telephone)
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, ServiceActivity::class.java)))
        }
    }

    override val viewModel = viewModels<MineViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.serviceInfo.observe(this, {
            // toMutableList always builds a new list, so the adapter gets its own mutable copy
            // instead of the emitted collection. Each emission replaces every row rather than
            // appending.
            mAdapter.setNewInstance(it.toMutableList())
        })
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).layoutManager =
            LinearLayoutManager(findViewById<RecyclerView>(R.id.rvCommon).context)
        findViewById<RecyclerView>(R.id.rvCommon).adapter = mAdapter
    }

    override fun initData() {
        viewModel.value.serviceList()
    }
}
