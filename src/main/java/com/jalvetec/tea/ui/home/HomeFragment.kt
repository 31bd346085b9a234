/*
 * Shows the home screen: a scrolling list whose header holds a banner, shortcut tiles, today's
 * drink statistics with a pie chart, a category grid, hot articles and a top-three ranking, and
 * whose rows show the rest of the ranking. initData asks HomeViewModel for home info and the
 * ranking, and the observers set in initViewModel store each result and redraw. Every home info
 * result inflates a fresh header, rebinds the view fields to it, fills the banner, adapters and
 * chart, then replays the cached ranking because the rank views are new. Pull-to-refresh and
 * becoming visible again both refetch.
 */
package com.jalvetec.tea.ui.home

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fungo.banner.BannerView
import com.fungo.banner.holder.BannerHolderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.DrinkColorAdapter
import com.jalvetec.tea.adapter.DrinkHotAdapter
import com.jalvetec.tea.adapter.DrinkTodayAdapter
import com.jalvetec.tea.adapter.HomeRankAdapter
import com.jalvetec.tea.adapter.holder.BannerHolder
import com.jalvetec.tea.base.WebUrlActivity
import com.jalvetec.tea.entity.home.Carousel
import com.jalvetec.tea.entity.home.HomeInfo
import com.jalvetec.tea.entity.home.HomeRank
import com.jalvetec.tea.entity.home.Today
import com.jalvetec.tea.popup.CommonPopup
import com.jalvetec.tea.ui.find.ShareActivity
import com.jalvetec.tea.ui.mine.CommonActivity
import com.jalvetec.tea.utils.BannerReturn
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.vm.HomeViewModel
import kotlinx.android.synthetic.main.fragment_home.*
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.view.PieChartView

/**
 * 首页.
 */
class HomeFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_home),
    View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Passed to getHomeRank on each fetch: true on first load and on pull-to-refresh, set to false
     * when the fragment is shown again after being hidden.
     */
    private var isShow: Boolean = true
    private var pageIndex = 1
    /**
     * Last ranking received, kept so setHomeHead can refill the rank views of a newly inflated
     * header; empty until the first ranking arrives.
     */
    private var homeRank: List<HomeRank> = ArrayList()
    private var homeInfo: HomeInfo? = null
    /**
     * Pie slices built from today's drinks in the same order as homeInfo.today, so a slice index
     * also indexes that list in selectListener.
     */
    private var values: MutableList<SliceValue?> = ArrayList()
    private var pieChardata: PieChartData? = null
    /**
     * These view fields, and those from drinkHead down, point into the current header and are
     * reassigned by createHeaderView each time home info arrives; they stay null until then, so
     * the safe calls on them do nothing before the first header exists.
     */
    private var homeBanner: BannerView<Carousel>? = null
    private var pieChart: PieChartView? = null
    private var pieText: TextView? = null
    private var tvRecommend: TextView? = null
    /**
     * Fixed category names fed to mDrinkColor; in its three-column grid the seven entries fill two
     * full rows and one cell of a third.
     */
    private val stateChar: ArrayList<String> = arrayListOf("白茶", "乌龙茶", "红茶", "花草茶", "养生茶", "普洱", "白水")

    /** 排行榜. */
    private val mAdapter = HomeRankAdapter()

    /** 今日饮用统计. */
    private val mDrink: DrinkTodayAdapter = DrinkTodayAdapter()

    /** 饮品分类. */
    private val mDrinkColor: DrinkColorAdapter = DrinkColorAdapter()

    /** 热门推荐. */
    private val mDrinkHot: DrinkHotAdapter = DrinkHotAdapter().also {
        // Opens the detail screen with the id of the clicked article, read from the adapter's
        // current data at that position.
        it.setOnItemClickListener { _, _, position ->
            HotsDetailActivity.startActivity(requireContext(), it.data[position].id)

        }
    }

    /**
     * Ranking views: A, B and C show entries 0, 1 and 2 of the ranking, and drinkHead and
     * drinkList are made visible whenever a ranking is applied.
     */
    private var drinkHead: RelativeLayout? = null
    private var drinkList: View? = null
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
     * Created only on first use, which initUI triggers only on the first login; the popup's
     * callback opens CourseActivity.
     */
    private val commonPopup: CommonPopup by lazy {
        CommonPopup(requireContext(), getString(R.string.home_first)) {

            CourseActivity.startActivity(requireContext())
        }
    }

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        // Observers are tied to this fragment's lifecycle; each home info result rebuilds the
        // whole header.
        viewModel.value.homeInfoData.observe(this) {
            homeInfo = it
            setHomeHead()
        }

        // The ranking is cached before drawing so a later header rebuild can show it again.
        viewModel.value.homeRankData.observe(this) {
            homeRank = it
            setHomeRank(it)
        }
        // Opens CommonActivity with the received name and details each time encyclopediaDetail
        // emits.
        viewModel.value.encyclopediaDetail.observe(this) {
            CommonActivity.startActivity(
                requireContext(),
                it.name,
                it.details
            )
        }
    }

    override fun initUI() {
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        // Keeps the header visible when the ranking list below it has no rows.
        mAdapter.headerWithEmptyEnable = true
        // Load more is switched off; onLoadMore only closes the footer.
        smRefreshLayout.setEnableLoadMore(false)
        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)

        // Shows the intro popup once: the flag is cleared right after, so later launches skip it.
        if (AccountManager.getFirstLogin()) {
            commonPopup.showPopupWindow()
            AccountManager.saveFirstLogin(false)
        }

    }

    /**
     * Both requests are sent together and may answer in either order; setHomeHead and setHomeRank
     * between them cover both orders.
     */
    override fun initData() {
        viewModel.value.getHomeInfo()
        viewModel.value.getHomeRank(pageIndex, isShow)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refetches when the fragment becomes visible again, with isShow false, unlike the initial
        // load and pull-to-refresh.
        if (!hidden) {
            isShow = false
            initData()
        }
    }

    private fun setHomeHead() {
        // A new header replaces the old one, so everything below must be bound after this call,
        // which reassigns the view fields.
        mAdapter.setHeaderView(createHeaderView())
        homeBanner?.setPages(homeInfo?.carousel, object : BannerHolderCreator<Carousel, BannerHolder> {
            override fun onCreateBannerHolder(): BannerHolder {
                return BannerHolder(requireActivity(), object : BannerReturn {
                    override fun onReturn(id: Int) {
                        viewModel.value.getSysArticleInfo(id)
                    }
                })
            }

        })

        // setPieChartData must run before initPieChart, which hands the freshly built values to
        // the chart.
        mDrink.setNewInstance(homeInfo?.today)
        setPieChartData(homeInfo?.today)
        initPieChart()
        mDrinkHot.setNewInstance(homeInfo?.article)
        tvRecommend?.let {
            it.text = getString(R.string.drink_advise_hint, homeInfo?.recommend?.name)
        }

        // If the ranking arrived before this home info, its earlier call found null or replaced
        // views; applying it again fills the new header.
        if (homeRank.isNotEmpty()) {
            setHomeRank(homeRank)
        }
    }

    private fun setHomeRank(homeRank: List<HomeRank>) {
        drinkHead?.visibility = View.VISIBLE
        drinkList?.visibility = View.VISIBLE
        // The ranking is split: with five entries, A, B and C show entries 0 to 2 and the list
        // adapter gets entries 3 and 4; with three or fewer the adapter is not given a new list.
        if (homeRank.size > 0) {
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
        if (homeRank.size > 3) {
            mAdapter.setNewInstance(homeRank.subList(3, homeRank.size).toMutableList())
        }
    }

    private fun createHeaderView(): View {
        // Inflated without a parent; the adapter attaches it as the list header.
        val headerView = layoutInflater.inflate(R.layout.item_home_head, null)
        homeBanner = headerView.findViewById(R.id.home_banner)
        val clHomeEncyclopedia: ConstraintLayout = headerView.findViewById(R.id.cl_home_encyclopedia)
        // The four tiles and the two text links all route to onClick, which picks the screen by
        // view id.
        clHomeEncyclopedia.setOnClickListener(this)

        val clHomeDrink: ConstraintLayout = headerView.findViewById(R.id.cl_home_drink)
        clHomeDrink.setOnClickListener(this)

        val clHomeTree: ConstraintLayout = headerView.findViewById(R.id.cl_home_tree)
        clHomeTree.setOnClickListener(this)

        val clHomeWallet: ConstraintLayout = headerView.findViewById(R.id.cl_home_wallet)
        clHomeWallet.setOnClickListener(this)

        headerView.findViewById<TextView>(R.id.tv_drink_more).setOnClickListener(this)
        headerView.findViewById<TextView>(R.id.tv_drink_rank).setOnClickListener(this)

        //饮水统计.
        val rvTeaStates: RecyclerView = headerView.findViewById(R.id.rv_drink_today)
        rvTeaStates.layoutManager = LinearLayoutManager(requireContext())
        rvTeaStates.adapter = mDrink

        //饮品图表.
        pieChart = headerView.findViewById(R.id.pie_chart)
        // selectListener is a property initialized at construction, so it already exists when the
        // header is built.
        pieChart?.setOnValueTouchListener(selectListener)
        tvRecommend = headerView.findViewById(R.id.tv_drink_recommend)
        pieText = headerView.findViewById(R.id.tv_pie_chart)

        //饮品分类.
        val rvTeaColor = headerView.findViewById<RecyclerView>(R.id.rv_drink_chart)
        rvTeaColor.layoutManager = GridLayoutManager(requireContext(), 3)
        rvTeaColor.adapter = mDrinkColor
        mDrinkColor.setNewInstance(stateChar)

        val rvHotsDrink: RecyclerView = headerView.findViewById(R.id.rv_drink_hot)
        rvHotsDrink.layoutManager = LinearLayoutManager(requireContext())
        rvHotsDrink.adapter = mDrinkHot


        drinkHead = headerView.findViewById(R.id.layout_drink_head)
        drinkList = headerView.findViewById(R.id.layout_drink_list)
        imgHomeA = headerView.findViewById(R.id.img_home_a)
        imgHomeB = headerView.findViewById(R.id.img_home_b)
        imgHomeC = headerView.findViewById(R.id.img_home_c)
        homeNameA = headerView.findViewById(R.id.tv_home_a_name)
        homeNameB = headerView.findViewById(R.id.tv_home_b_name)
        homeNameC = headerView.findViewById(R.id.tv_home_c_name)
        homeSumA = headerView.findViewById(R.id.tv_home_a_sum)
        homeSumB = headerView.findViewById(R.id.tv_home_b_sum)
        homeSumC = headerView.findViewById(R.id.tv_home_c_sum)

        return headerView
    }

    private fun setPieChartData(today: List<Today>?) {
        // A new list each time, so slices from an earlier result do not pile up; a null today
        // leaves the chart with no slices.
        values = ArrayList()
        today?.forEach {
            // Each slice's size is the drink's value and its colour comes from the drink name.
            values.add(SliceValue(it.value.toFloat(), CommonUtils.getTeaColor(it.name)))
        }
    }

    private fun initPieChart() {
        // A new PieChartData is built on each call and kept in pieChardata, where selectListener
        // writes its centre text.
        pieChardata = PieChartData()
        pieChardata?.setHasLabels(false)
        pieChardata?.setHasLabelsOnlyForSelected(false)
        pieChardata?.setHasLabelsOutside(false)
        pieChardata?.setHasCenterCircle(true)
        pieChardata?.setCenterText1FontSize(12)
        pieChardata?.setCenterText2FontSize(14)
        pieChardata?.setValues(values)
        pieChardata?.setCenterCircleColor(Color.WHITE)//设置饼图中心圆颜色
        pieChardata?.setCenterCircleScale(0.5f)//设置饼图中心大小
        pieChardata?.setSlicesSpacing(0)//设置饼图内容区块之间的间隔,为了区分空间,可以设置间隔
        pieChart?.setPieChartData(pieChardata)
        pieChart?.setValueSelectionEnabled(true)//选择饼图某一块变大
        pieChart?.setAlpha(0.9f)
        pieChart?.setCircleFillRatio(1.0f)//设置饼图大小
        pieChart?.setViewportCalculationEnabled(true)
    }

    private val selectListener = object : PieChartOnValueSelectListener {
        override fun onValueSelected(i: Int, sliceValue: SliceValue) { //选中的时候调用

            // Looks up the name by slice index, relying on values having been built from
            // homeInfo.today in order. With today [白茶 200, 红茶 150.7], selecting slice 1 shows 红茶
            // and 150ml, since toInt drops the fraction.
            pieChardata?.setCenterText1(homeInfo?.today?.get(i)?.name)
            pieChardata?.setCenterText2(sliceValue.value.toInt().toString() + "ml")
        }

        override fun onValueDeselected() { //未选中的时候调用
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_home_encyclopedia -> EncyclopediaActivity.startActivity(requireContext())
            R.id.cl_home_drink -> ShareActivity.startActivity(requireContext())
            // Opens a web page whose address carries the current account token as a query
            // parameter.
            R.id.cl_home_tree -> WebUrlActivity.startActivity(requireActivity(),"","https://dev.app.example/dist/#/?token=${AccountManager.getToken()}")
            R.id.cl_home_wallet -> WalletActivity.startActivity(requireActivity())
            R.id.tv_drink_more -> HotsActivity.startActivity(requireContext())
            R.id.tv_drink_rank -> RankActivity.startActivity(requireContext())
            else -> {
            }
        }
    }

    /**
     * Refetches with isShow true; the refresh indicator is closed at once, not when the data
     * arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        isShow = true
        initData()
        smRefreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        smRefreshLayout.finishLoadMore()
    }

    companion object {
        /**
         * Returns a fragment with an empty arguments bundle.
         */
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
