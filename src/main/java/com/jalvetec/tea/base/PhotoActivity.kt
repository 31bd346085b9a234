/*
 * Shows images full screen in a pager. The companion's starters pack an image list and a start
 * index into an Intent. initUI reads them back, builds a PhotoPagerAdapter and jumps to that
 * index. initData then keeps the title's "n/total" counter in step with swipes.
 */
package com.jalvetec.tea.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.viewpager.widget.ViewPager
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.PhotoPagerAdapter
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel
import kotlinx.android.synthetic.main.activity_photo.*

class PhotoActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_photo) {

    companion object {
        /**
         * This overload never sets "common_key", so the title stays unset until the first page
         * change.
         */
        fun startActivity(context: Context, imgList: ArrayList<String>?, position: Int) {
            val bundle = Bundle()
            bundle.putStringArrayList("common_info", imgList)
            val intent = Intent(context, PhotoActivity::class.java)
                .putExtra("common_sum", position)
                .putExtras(bundle)
            context.startActivity(intent.singleTop())
        }
        fun startActivity(context: Context, imgList: ArrayList<String>?, position: Int, showInfo: Boolean) {
            val bundle = Bundle()
            bundle.putStringArrayList("common_info", imgList)
            val intent = Intent(context, PhotoActivity::class.java)
                .putExtra("common_sum", position)
                .putExtras(bundle)
                .putExtra("common_key", showInfo)
            context.startActivity(intent.singleTop())
        }
    }

    private var imgList: ArrayList<String>? = ArrayList()
    private var position = 0
    private var showInfo = false

    override fun initUI() {

        // The list is stored with putStringArrayList and read back as Serializable, which works
        // because ArrayList is Serializable. If the extra is missing, imgList becomes null.
        imgList = intent.getSerializableExtra("common_info") as ArrayList<String>?
        position = intent.getIntExtra("common_sum", 0)

        if (intent.getBooleanExtra("common_key", false)) {
            // The counter is 1-based: index 0 of a 5-item list shows "1/5", and a null list shows
            // "1/null".
            titleBar.setTitleTextContent((position + 1).toString() + "/" + imgList?.size)
        }
        info_photo_vp.adapter = PhotoPagerAdapter(this, imgList)
        // Passing false skips the scroll animation, so the pager opens directly on the chosen
        // item.
        info_photo_vp.setCurrentItem(position, false)
    }

    override fun initData() {
        info_photo_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Updates the counter on every page selection, whatever value "common_key" had.
            override fun onPageSelected(position: Int) {
                titleBar.setTitleTextContent((position + 1).toString() + "/" + imgList?.size)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    override val viewModel: Lazy<HomeViewModel> = viewModels<HomeViewModel>()
}
