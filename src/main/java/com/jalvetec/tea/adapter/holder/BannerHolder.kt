/*
 * Shows one carousel entry as a banner page and sends a tap to the right screen. The banner
 * library calls getHolderResId for the page layout, then onBindData to load the image, then
 * onPageClick when the page is tapped. The host Activity and the BannerReturn callback are both
 * kept from construction for later click handling.
 */
package com.jalvetec.tea.adapter.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.fungo.banner.holder.BaseBannerHolder
import com.jalvetec.lib.extension.loadRoundImage
import com.jalvetec.lib.widget.image.transform.RoundedCornersTransformation
import com.jalvetec.tea.R
import com.jalvetec.tea.base.WebUrlActivity
import com.jalvetec.tea.entity.home.Carousel
import com.jalvetec.tea.ui.home.HotsDetailActivity
import com.jalvetec.tea.utils.BannerReturn

/**
 * Both constructor arguments are non-null here. They are copied into nullable fields, so the click
 * paths below guard each use with a safe call.
 */
class BannerHolder(context: Activity, bannerReturn: BannerReturn): BaseBannerHolder<Carousel> {

    private var mContext: Activity? = null
    private var bannerReturn: BannerReturn? = null

    init {
        mContext = context
        this.bannerReturn = bannerReturn
    }

    /**
     * The image is drawn with a corner radius of 10 on all four corners. The same default mipmap
     * is passed twice, as the placeholder and as the error image.
     */
    override fun onBindData(itemView: View, data: Carousel) {
        itemView.findViewById<ImageView>(R.id.ic_banner).loadRoundImage(data.image, 10, RoundedCornersTransformation.CornerType.ALL, R.mipmap.ic_banner_default, R.mipmap.ic_banner_default)
    }

    /**
     * Only carousel types 3 and 2 react to a tap. Any other type does nothing.
     */
    override fun onPageClick(itemView: View, position: Int, data: Carousel) {
        // Type 3 opens the in-app web page, using the entry's name as the title and its url.
        if (data.type == 3) {
            mContext?.let { WebUrlActivity.startActivity(it, data.name, data.url) }
        } else if (data.type == 2) {
            // For type 2, params.type 1 stays on the current screen: the id goes to the caller
            // through bannerReturn. Any other params.type opens the hot-article detail page for
            // that id.
            if (data.params.type == 1) {
                bannerReturn?.onReturn(data.params.id)
            } else {
                mContext?.let { HotsDetailActivity.startActivity(it, data.params.id) }
            }
        }

    }

    override fun getHolderResId(): Int = R.layout.item_banner_holder

}
