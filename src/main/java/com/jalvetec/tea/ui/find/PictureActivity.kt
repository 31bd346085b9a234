/*
 * Shows a poster image loaded through FindViewModel and lets the user open it in
 * PictureInfoActivity. initData requests the poster, and the pictureData observer stores its share
 * URL and draws it into the background image. The download button passes the stored URL on.
 */
package com.jalvetec.tea.ui.find

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadRoundImage
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.FindViewModel

class PictureActivity : ViewModelActivity<FindViewModel>(R.layout.activity_picture) {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, PictureActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }

    override val viewModel: Lazy<FindViewModel> = viewModels()
    /**
     * Keeps its initial value until pictureData emits; a click before that passes the value
     * unchanged.
     */
    private var shareUrl = ""

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.pictureData.observe(this) {
            shareUrl = it.share_url
            findViewById<ImageView>(R.id.img_picture_bg).loadRoundImage(
                it.share_url
            )
        }
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_picture_download).setOnClickListener {
            PictureInfoActivity.startActivity(this,shareUrl)
        }
    }

    override fun initData() {
        viewModel.value.getPoster()
    }
}
