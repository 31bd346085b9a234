/*
 * Shows the user's address list in a RecyclerView fed by MineViewModel's addressListData, and when
 * opened with a choose flag of 1 it returns the tapped address's id to the caller. Opening the
 * screen, pull-to-refresh, load-more and an OK result for COMMON_INTENT all call getAddressList.
 * The observer then replaces the adapter's contents with the new list. The edit icon opens
 * AddressEditActivity for that address, and the add button opens it with no address.
 */
package com.jalvetec.tea.ui.mine

import android.app.Activity
import android.content.Intent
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
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.AddressAdapter
import com.jalvetec.tea.entity.mine.AddressInfo
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

class AddressActivity : ViewModelActivity<MineViewModel>(R.layout.activity_address), OnRefreshListener, OnLoadMoreListener {

    /**
     * Read from the "common_key" extra in initUI, defaulting to 0; only the value 1 makes a row
     * tap return a result.
     */
    private var isChoose: Int = 0
    private var pageIndex = 1

    companion object {
        fun startActivity(context: Activity, isChoose: Int) {
            val intent = Intent(context, AddressActivity::class.java).putExtra("common_key", isChoose)
            // The caller receives this screen's result under the COMMON_INTENT request code.
            context.startActivityForResult(intent.singleTop(), COMMON_INTENT)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.addressListData.observe(this, Observer {
            // Each emission replaces the whole list with a mutable copy rather than appending to
            // it.
            mAdapter.setNewInstance(it.toMutableList())
        })
    }
    /**
     * The adapter is built when the activity is constructed, but the click lambdas read isChoose
     * only when tapped, so the value set in initUI applies.
     */
    private val mAdapter = AddressAdapter().apply {
        addChildClickViewIds(R.id.img_address_edit)
        setOnItemChildClickListener { _, _, position ->
            val addressInfo:AddressInfo = data[position]
            AddressEditActivity.startActivity(this@AddressActivity, addressInfo, 1)
        }
        setOnItemClickListener { _, _, position ->
            if (isChoose == 1) {
                //回调地址的id  先保存
                val addressInfo:AddressInfo = data[position]
                val intent = Intent().apply {
                    // The id goes back as a string under the same key that carried the choose flag
                    // in.
                    putExtra("common_key", addressInfo.id.toString())
                }
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels()

    override fun initUI() {
        isChoose = intent.getIntExtra("common_key", 0)
        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.apply {
            layoutManager = LinearLayoutManager(rvCommon.context)
            adapter = mAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this)
        findViewById<TextView>(R.id.tv_address_add).setOnClickListener {
            AddressEditActivity.startActivity(this)
        }
    }

    override fun initData() {
        viewModel.value.getAddressList()
    }

    /// 下拉刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
        // The refresh indicator is closed right after the request is issued, without waiting for
        // the data.
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
    }

    /// 上拉加载
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex += 1
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so only an OK result for COMMON_INTENT triggers a reload.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {

            COMMON_INTENT -> {
                initData()
            }
            else -> {

            }
        }

    }

}
