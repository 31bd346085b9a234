/*
 * Lets the user type feedback and submit it through MineViewModel.editFeedBack. Each userData
 * emission shows a confirmation popup, and the lambda given to that popup finishes the activity
 * when invoked.
 */
package com.jalvetec.tea.ui.mine

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.popup.SurePopup
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

/**
 * 意见反馈
 */

class FeedBackActivity : ViewModelActivity<MineViewModel>(R.layout.activity_feedback) {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, FeedBackActivity::class.java)
                    .singleTop()
            )
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels()

    /**
     * Built on the first userData emission and reused afterwards.
     */
    private val surePopup: SurePopup by lazy {
        SurePopup(this@FeedBackActivity, getString(R.string.mine_suggest)) {
            finish()
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // Any emission shows the popup; its value is not inspected.
        viewModel.value.userData.observe(this, Observer { surePopup.showPopupWindow() })
    }

    override fun initUI() {

        findViewById<TextView>(R.id.tv_feedback_put).setOnClickListener {
            // The text is sent as typed, even when empty.
            val edit = findViewById<EditText>(R.id.et_feedback_detail).text.toString()
            viewModel.value.editFeedBack(edit)
        }
    }

    /**
     * No request happens until the user submits.
     */
    override fun initData() {

    }

}
