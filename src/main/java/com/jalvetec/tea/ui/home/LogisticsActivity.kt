/*
 * Shows one shipment's tracking details. initUI reads the id from the launch intent, and initData
 * asks HomeViewModel to query that id. When logisticsData emits, the observer registered in
 * initViewModel fills in the cover, the courier title, the tracking number and the event list.
 * initUI must run before initData, or the query goes out with the empty default id.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadRoundImage
import com.jalvetec.lib.widget.image.transform.RoundedCornersTransformation
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.LogisticsAdapter
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

/**
 * 物流页面
 */
class LogisticsActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_logistics) {

    companion object {
        fun startActivity(context: Context, logisticsId: String) {
            // The id is sent under the "common_key" extra, which is the key initUI reads back.
            context.startActivity(Intent(context, LogisticsActivity::class.java).putExtra("common_key", logisticsId).singleTop())
        }
    }

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    private var logisticsId = ""

    private val mAdapter = LogisticsAdapter()

    override fun initViewModel() {
        super.initViewModel()

        viewModel.value.logisticsData.observe(this, Observer { entity ->
            findViewById<ImageView>(R.id.img_logistics_bg).loadRoundImage(entity.cover ?: "", 5, RoundedCornersTransformation.CornerType.ALL, R.mipmap.ic_device_bg, R.mipmap.ic_device_bg)
            findViewById<TextView>(R.id.tv_logistics_title).text = getString(R.string.logistics_express, entity.express_name)
            findViewById<TextView>(R.id.tv_logistics_detail).text = getString(R.string.logistics_express_num, entity.express_number)

            // Each emission replaces the rows instead of appending to them, so a repeated query
            // shows only the latest events.
            mAdapter.setNewInstance(entity.logistics)
        })
    }

    override fun initUI() {
        // If the extra is absent, toString on the null result gives the text "null", and that text
        // is then sent as the id.
        logisticsId = intent.getStringExtra("common_key").toString()

        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.value.queryLogistics(logisticsId)
    }
}
