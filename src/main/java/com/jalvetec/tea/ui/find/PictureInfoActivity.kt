/*
 * Shows one picture from a URL passed in the intent and lets the user save it. startActivity
 * stores the URL under the "common_info" extra, and initUI reads it back and loads it into the
 * image view. Tapping the download text asks for write-storage permission first. If granted, the
 * displayed image view is handed to CommonUtils.saveBitmap; if refused, a toast is shown.
 */
package com.jalvetec.tea.ui.find

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadImage
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.FindViewModel

class PictureInfoActivity : ViewModelActivity<FindViewModel>(R.layout.activity_picture_info) {

    private var shareUrl = ""
    override val viewModel: Lazy<FindViewModel> = viewModels()

    companion object {
        fun startActivity(context: Context, shareUrl: String) {
            Intent(context, PictureInfoActivity::class.java)
                .putExtra("common_info", shareUrl)
                .run {
                    context.startActivity(singleTop())
                }
        }
    }

    override fun initData() {

    }

    override fun initUI() {
        // The extra is read in initUI because the intent belongs to the running activity, and the
        // key must match the one written in startActivity.
        shareUrl = intent.getStringExtra("common_info").toString()
        findViewById<ImageView>(R.id.img_picture_info).loadImage(shareUrl)

        findViewById<TextView>(R.id.tv_share_download).setOnClickListener {
            // The image view is looked up again inside the grant callback, so whatever image it
            // shows at grant time is what gets saved.
            getPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                CommonUtils.saveBitmap(this, findViewById<ImageView>(R.id.img_picture_info))
            }, {
                toast(getString(R.string.permission_fail))
            })
        }
    }

}
