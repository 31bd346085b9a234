/*
 * Lists encyclopedia articles and opens one in a web page. initData requests the list, and the
 * encyclopediaData observer replaces the adapter's rows with it. Tapping an article through the
 * adapter's own listener requests its detail by id. The encyclopediaDetail observer then starts
 * WebActivity with the article's details and name, so every detail result launches a new page.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.EncyclopediaAdapter
import com.jalvetec.tea.entity.home.EncyclopediaData
import com.jalvetec.tea.vm.HomeViewModel

class EncyclopediaActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_encyclopedia) {
    /**
     * The row click listener is empty; only the adapter's OnClickListener acts, and it reads
     * viewModel at tap time, after the activity is set up.
     */
    private val mAdapter: EncyclopediaAdapter =
        EncyclopediaAdapter().also { adapter ->
            adapter.setOnItemClickListener { _, _, _ ->
            }
            adapter.setOnClickListener(object : EncyclopediaAdapter.OnClickListener {
                override fun onAdapterClick(item: EncyclopediaData) {
                    viewModel.value.getSysArticleInfo(item.id)
                }
            })
        }

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()

        viewModel.value.encyclopediaData.observe(this, Observer {
            // Copies the result into a mutable list and replaces all rows rather than appending.
            mAdapter.setNewInstance(it.toMutableList())
        })
        viewModel.value.encyclopediaDetail.observe(this, Observer {
            val intent = Intent(this@EncyclopediaActivity, WebActivity::class.java)
            // The details text travels under "data" and the name under "title", keys WebActivity
            // reads.
            intent.putExtra("data", it.details)
            intent.putExtra("title", it.name)
            startActivity(intent)
        })
    }

    override fun initUI() {
        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
    }

    override fun initData() {
        viewModel.value.getSysArticleList()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, EncyclopediaActivity::class.java))
        }
    }
}
