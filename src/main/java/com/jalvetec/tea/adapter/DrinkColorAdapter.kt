/*
 * Shows each color name next to a swatch filled from the drinkColor_ map.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.drinkColor_

class DrinkColorAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_drink_color) {

    override fun convert(holder: BaseViewHolder, item: String): Unit = with(holder) {
        // The !! throws if a name has no entry in drinkColor_, so every item must be a key of that
        // map.
        holder.setText(R.id.tv_drink_name, item)
            .setBackgroundColor(R.id.view_drink_color, drinkColor_[item]!!)
    }
}
