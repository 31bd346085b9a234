/*
 * Shows a fixed five-row list and three tappable text views: the rule link, a share menu and a
 * done button. The rule link asks the view model for config 3; the observer registered in
 * initViewModel opens the common page with the result's title and content, so the click itself
 * only starts the request. The share menu offers two WeChat web-page shares and a picture page.
 * Both popups are lazily built on first tap and reused on later taps.
 */
package com.jalvetec.tea.ui.find

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.entity.Config
import com.jalvetec.lib.utils.Scene
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.ShareAdapter
import com.jalvetec.tea.popup.SharePopup
import com.jalvetec.tea.popup.SurePopup
import com.jalvetec.tea.ui.mine.CommonActivity
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.FindViewModel
import com.jalvetec.tea.wxapi.WXEntryActivity

class ShareActivity : ViewModelActivity<FindViewModel>(R.layout.activity_share), View.OnClickListener {
    /**
     * Built on first tap. Both WeChat entries share the same page and differ only in scene:
     * Timeline for onWechatMoments, Session for onWechatFriends. The launcher icon is decoded again on each tap
     * to serve as the thumbnail.
     */
    private val sharePopup: SharePopup by lazy {
        SharePopup(this, object : SharePopup.OnClickListener {
            override fun onWechatMoments() {
                val bmp = BitmapFactory.decodeResource(this@ShareActivity.resources, R.mipmap.ic_launcher)
                WXEntryActivity.shareWebPage(this@ShareActivity, bmp, Scene.Timeline)
            }

            override fun onWechatFriends() {
                val bmp = BitmapFactory.decodeResource(this@ShareActivity.resources, R.mipmap.ic_launcher)
                WXEntryActivity.shareWebPage(this@ShareActivity, bmp, Scene.Session)
            }

            // The picture option leaves the activity for the picture page instead of sharing
            // directly.
            override fun onPicture() {
                PictureActivity.startActivity(this@ShareActivity)
            }
        })
    }

    /**
     * Shows the share_done text with an empty callback, so confirming it closes the popup without
     * any further action.
     */
    private val surePopup: SurePopup by lazy { SurePopup(this, getString(R.string.share_done), { }) }

    /**
     * Created with the activity but only attached to the RecyclerView in initUI.
     */
    private val mAdapter: ShareAdapter = ShareAdapter()

    override val viewModel: Lazy<FindViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()

        // Every configData emission opens the common page, passing its title, content and the
        // fixed argument 1.
        viewModel.value.configData.observe(this, Observer<Config> {
            CommonActivity.startActivity(this@ShareActivity, it.title, it.content, 1)
        })
    }

    override fun initUI() {
        val rvShare = findViewById<RecyclerView>(R.id.rv_share)
        rvShare.layoutManager = LinearLayoutManager(rvShare.context)
        rvShare.adapter = mAdapter

        findViewById<TextView>(R.id.tv_share_rule).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share_pop).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share_go).setOnClickListener(this)
    }

    override fun initData() {
        // The rows are five constant strings; nothing from the view model feeds this list.
        mAdapter.setNewInstance(arrayListOf("1", "2", "3", "4", "5"))
    }

    /**
     * A null view has a null id, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_share_rule -> {
                // Only starts the request; navigation happens in the configData observer once the
                // result arrives.
                viewModel.value.getConfig(3)
            }
            R.id.tv_share_pop -> {
                sharePopup.showPopupWindow()
            }
            R.id.tv_share_go -> {
                surePopup.showPopupWindow()
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, ShareActivity::class.java)))
        }
    }
}
