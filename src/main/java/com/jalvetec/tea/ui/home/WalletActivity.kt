/*
 * Shows a wallet screen of sign-in progress, score, tasks and exchangeable goods, all filled from
 * the task list that HomeViewModel publishes after getTaskList. Row buttons in the task list and
 * goods grid call back into the view model to receive, sign or exchange, or they open other
 * activities. Receive and sign responses trigger a reload through initData. An exchange response
 * stores its order id and opens ExchangePopup, which leads to AddressActivity. The address
 * returned in onActivityResult is then sent with that stored order id.
 */
package com.jalvetec.tea.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.warkiz.widget.IndicatorSeekBar
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.WalletMallAdapter
import com.jalvetec.tea.adapter.WalletTaskAdapter
import com.jalvetec.tea.popup.CommonPopup
import com.jalvetec.tea.popup.ExchangePopup
import com.jalvetec.tea.ui.find.ShareActivity
import com.jalvetec.tea.ui.mine.AccountActivity
import com.jalvetec.tea.ui.mine.AddressActivity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.INTENT_TEA
import com.jalvetec.tea.utils.TASK_VALUE
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

/**
 * Started for a result with INTENT_TEA, so the caller sees RESULT_OK when the task-list branch
 * that finishes this screen runs.
 */
class WalletActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_wallet), View.OnClickListener {

    private var commonPopup: CommonPopup? = null

    /**
     * Built lazily on the first exchange response; its callback opens AddressActivity, whose
     * picked address is expected back in onActivityResult.
     */
    private val exchangePopup: ExchangePopup by lazy {
        ExchangePopup(this) {
            AddressActivity.startActivity(this, 1)
        }
    }

    /**
     * Order id from the most recent exchange response; it stays empty until one arrives and is
     * overwritten by each later exchange.
     */
    private var orderId = ""

    override fun initViewModel() {
        super.initViewModel()
        // Every task-list emission repaints the whole screen, so the sign button's look and
        // listener follow the latest sign.status.
        viewModel.value.taskListData.observe(this, { t ->
            findViewById<IndicatorSeekBar>(R.id.is_wallet_sign).setProgress(
                t.sign.complete
            )
            // A null score is shown as "0".
            findViewById<TextView>(R.id.tv_wallet_sign_score).text = getString(
                R.string.score_format, t.score ?: "0"
            )
            mTaskAdapter.setNewInstance(t.task)
            mMallAdapter.setNewInstance(t.goods)
            // Status 0 makes the button active and wired to taskSign; any other status greys it
            // and swaps in an empty listener, so later taps do nothing.
            if (t.sign.status == 0) {
                findViewById<TextView>(R.id.tv_wallet_sign_no).text =
                    getString(R.string.wallet_sign)
                findViewById<TextView>(R.id.tv_wallet_sign).background =
                    ContextCompat.getDrawable(this, R.drawable.btn_input_bg)
                findViewById<TextView>(R.id.tv_wallet_sign).text =
                    getString(R.string.wallet_sign_in)
                findViewById<TextView>(R.id.tv_wallet_sign).setOnClickListener { viewModel.value.taskSign() }
            } else {
                findViewById<TextView>(R.id.tv_wallet_sign_no).text =
                    getString(R.string.wallet_signed)
                findViewById<TextView>(R.id.tv_wallet_sign).background =
                    ContextCompat.getDrawable(this, R.drawable.bg_r100_gray)
                findViewById<TextView>(R.id.tv_wallet_sign).text = getString(R.string.wallet_sign_on)
                findViewById<TextView>(R.id.tv_wallet_sign).setOnClickListener { }
            }
        })
        viewModel.value.taskExchange.observe(this, { t ->
            orderId = t.order
            exchangePopup.showPopupWindow()
        })
        // After a reward is received or a sign-in completes, the list is fetched again so
        // progress, score and task states refresh.
        viewModel.value.taskReceiveData.observe(this, {
            initData()
        })
        viewModel.value.signTaskData.observe(this, {
            initData()
        })
        // Any homeData emission closes this screen.
        viewModel.value.homeData.observe(this, {
            finish()
        })
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rv_wallet_task).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mTaskAdapter
        }
        findViewById<RecyclerView>(R.id.rv_wallet_mall).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = mMallAdapter
        }
        findViewById<TextView>(R.id.tv_wallet_buy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wallet_record).setOnClickListener(this)
        findViewById<View>(R.id.view_wallet_sign).setOnClickListener(this)
    }

    override fun initData() {
        viewModel.value.getTaskList()
    }

    /**
     * Refetching on every resume picks up changes made in activities launched from here.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * A null view or an unmatched id falls through the when with no action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_wallet_buy -> {
                CommonUtils.openTaoBao(
                    this,
                    "https://tea-shop.example/?app=android"
                )
            }
            R.id.tv_wallet_record -> RecordActivity.startActivity(this)
        }
    }

    //region Adapter
    private val mTaskAdapter = WalletTaskAdapter().apply {
        addChildClickViewIds(R.id.tv_wallet_go)
        // Status 1 claims the reward for that task key; other statuses route by key to the action
        // that completes the task, and keys outside the first four TASK_VALUE entries do nothing.
        setOnItemChildClickListener { _, _, p ->
            val data = data[p]
            if (data.status == 1) {
                viewModel.value.taskReceive(data.task_key)
            } else {
                when (data.task_key) {
                    TASK_VALUE[0] -> AccountActivity.startActivity(this@WalletActivity)
                    TASK_VALUE[1] -> viewModel.value.taskSign()
                    TASK_VALUE[2] -> {
                        // Hands RESULT_OK back to the activity that launched this one with
                        // INTENT_TEA.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    TASK_VALUE[3] -> ShareActivity.startActivity(this@WalletActivity)
                }
            }
        }
    }

    private val mMallAdapter = WalletMallAdapter().apply {
        addChildClickViewIds(R.id.tv_wallet_exchange)
        setOnItemChildClickListener { _, _, p ->
            val data = data[p]
            // Each tap builds a fresh confirmation popup showing the item's score. Confirming it
            // sends the goods id to taskExchange, whose response is handled by the taskExchange
            // observer.
            commonPopup = CommonPopup(this@WalletActivity, getString(R.string.exchange_format, data.score.toString())) {
                viewModel.value.taskExchange(data.id)
            }
            commonPopup?.showPopupWindow()
        }
    }
    //endregion

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored before the request code is checked.
        if (resultCode != RESULT_OK) return
        // Only a COMMON_INTENT result carrying common_key is used, and its string is paired with
        // the stored orderId.
        if (requestCode == COMMON_INTENT && data?.hasExtra("common_key") == true) {
            viewModel.value.changeAddress(orderId, data?.getStringExtra("common_key").toString())
        }
    }


    /**
     * Returning false declines a dark status-bar font in immersive mode for this screen.
     */
    override fun setStatusBarFontDarkInImmersion(): Boolean {
        return false
    }

    companion object {
        /**
         * Requires an Activity because startActivityForResult lives there; the INTENT_TEA request
         * code lets the caller recognise this screen's result.
         */
        fun startActivity(context: Activity) {
            context.startActivityForResult(
                Intent(context, WalletActivity::class.java).singleTop(),
                INTENT_TEA
            )
        }
    }

}
