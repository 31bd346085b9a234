/*
 * Pages through a list of image URLs in a ViewPager, creating a fresh PhotoView for each page and
 * removing it when the pager destroys that position.
 */
package com.jalvetec.tea.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import com.jalvetec.lib.extension.loadCenterImage
import com.jalvetec.tea.R

class PhotoPagerAdapter(private val context: Context, private val data: List<String>? = mutableListOf(), ) : PagerAdapter() {

    override fun getCount(): Int {
        // A null list counts as zero pages, so the pager never asks instantiateItem for a
        // position.
        return data?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(context)
        data?.get(position)?.let {
            // ic_banner_default is passed for both drawable arguments of loadCenterImage.
            photoView.loadCenterImage(it, R.mipmap.ic_banner_default, R.mipmap.ic_banner_default)
        }
        container.addView(photoView)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the PhotoView itself as the page key, so comparing by equality
        // matches a page to its view.
        return view == obj
    }
}
