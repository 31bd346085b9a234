/*
 * Shows the device's saved favorites in a pull-to-refresh list and lets the user edit one entry or
 * load recommended values into it. initData asks the view model for the favorites, and the
 * favoritesList observer fills the adapter. Tapping edit opens a CollectionPopup. Confirm sends
 * only the changed entries to editFavorites. Recycle stores the entry's type in teaType and
 * requests recommendations. The recommendData observer uses teaType to choose which result to push
 * back into the popup. Each deviceInfoData emission saves teaType and reloads the list.
 */
package com.jalvetec.tea.ui.device

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.CollectionAdapter
import com.jalvetec.tea.entity.device.Favorites
import com.jalvetec.tea.entity.device.RxBLEBean
import com.jalvetec.tea.popup.CollectionPopup
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.DeviceInfoViewModel
import kotlin.Lazy
import org.greenrobot.eventbus.EventBus

class CollectionActivity : ViewModelActivity<DeviceInfoViewModel>(R.layout.activity_collection),
    OnRefreshListener, OnLoadMoreListener {

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, CollectionActivity::class.java)
            // Callers get the result back under request code COMMON_INTENT.
            context.startActivityForResult(singleTop(intent), COMMON_INTENT)
        }
    }

    /** 收藏详情信息 */
    private var collectPopup: CollectionPopup? = null

    /** 获取推荐参数 */
    private var teaType: Int = 0

    /** 收藏列表信息 */
    private val mAdapter: CollectionAdapter = CollectionAdapter().apply {
        setOnClickListener(object : CollectionAdapter.OnClickListener {
            override fun onCollectEdit(bean: Favorites) {
                // A new popup is built on every edit tap and replaces the previous reference, so
                // the recommendData observer only ever feeds the most recently opened popup.
                collectPopup = CollectionPopup(this@CollectionActivity,
                    object : CollectionPopup.OnClickListener {
                        override fun onConfirm(collectNew: Favorites) {
                            // Collect only the entries whose settings were changed
                            val newFavorites = Favorites()
                            newFavorites.type = collectNew.type
                            var idx = 0
                            // Each original entry is paired with the edited entry at the same
                            // position, and entries past the end of the shorter list are skipped.
                            // Example: with three entries where only the second one's temperature
                            // changed, newFavorites.list holds just that second edited entry. If
                            // nothing changed, an empty list is still sent.
                            for (original in bean.list) {
                                var index = 0
                                for (edited in collectNew.list) {
                                    if (idx == index) {
                                        if (original.water!=edited.water || original.temperature!=edited.temperature
                                                || original.duration!=edited.duration){
                                            newFavorites.list.add(edited)
                                        }
                                    }
                                    index++
                                }
                                idx++
                            }
                            viewModel.value.editFavorites(newFavorites)
                        }

                        override fun onRecycle() {
                            // Recorded so the recommendData observer can pick the matching type.
                            // The deviceInfoData observer also saves it.
                            this@CollectionActivity.teaType = bean.type
                            viewModel.value.recommendParams()
                        }
                    })
                // Loaded with 0 here, while recommendation results are loaded with 1.
                collectPopup?.setCollectInfo(bean, 0)
                collectPopup?.showPopupWindow()
            }
        })
    }

    override val viewModel: Lazy<DeviceInfoViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.favoritesList.observe(this, Observer { data->
            mAdapter.setNewInstance(data.toMutableList())
        })
        viewModel.value.recommendData.observe(this, Observer { data->
            var newData = Favorites()
            // When several items share the type, the last one wins. With no match, the popup gets
            // an empty Favorites.
            for (item in data) {
                if (teaType==item.type) {
                    newData = item
                }
            }
            // Does nothing if no popup has been opened yet.
            collectPopup?.setCollectInfo (newData, 1)
        })
        viewModel.value.deviceInfoData.observe(this, Observer {
            EventBus.getDefault().post(RxBLEBean("rx_ble_refresh"))
            // teaType is still 0 here unless onRecycle has run.
            AccountManager.saveDeviceType(teaType)
            initData()
        })
    }

    override fun initUI() {
        val rvCollectList = findViewById <RecyclerView>(R.id.rvCommon)
        rvCollectList.layoutManager = LinearLayoutManager(rvCollectList.context)
        rvCollectList.adapter = mAdapter

        // Each call looks up the same layout again by id.
        findViewById <SmartRefreshLayout>(R.id.smRefreshLayout).setEnableLoadMore(true) // 是否启用上拉加载
        findViewById <SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this) // 刷新监听
        findViewById <SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this) // 加载更多监听
    }

    override fun initData() {
        // Refresh and load-more both end here with the same argument, so load-more reloads the
        // whole list rather than fetching a further page.
        viewModel.value.favoritesList(true)
    }

    // 刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
        // Ends the spinner right after the request is issued, not when the data arrives.
        findViewById <SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh() //结束下拉刷新
    }

    // 加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initData()
        // Like refresh, this stops the load-more indicator before the reloaded list reaches the
        // adapter.
        findViewById <SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore() //结束上拉加载
    }

}
