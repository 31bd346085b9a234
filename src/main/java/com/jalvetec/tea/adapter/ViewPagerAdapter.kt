/*
 * Serves a fixed list of prebuilt views as ViewPager pages, adding a view to the container on
 * instantiation and removing it on destroy.
 */
package com.jalvetec.tea.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewPagerAdapter(private val images: List<View>) : PagerAdapter() {
    override fun getCount(): Int {
        return images.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = images[position]
        // Tagging the view with its position is what makes getItemPosition report it as changed.
        view.tag = position
        container.addView(view)
        return images[position]
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every view added here carries a non-empty tag, and even an unset tag gives the string
        // "null". This method therefore returns POSITION_NONE, and notifyDataSetChanged rebuilds
        // every page.
        return if (!TextUtils.isEmpty((`object` as View).tag.toString())) {
            POSITION_NONE;
        } else {
            POSITION_UNCHANGED;
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
