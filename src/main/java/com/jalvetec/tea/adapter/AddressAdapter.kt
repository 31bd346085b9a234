/*
 * Binds each address to an item_address row, showing name, phone and the joined area text, and
 * hiding the default badge unless is_default is 1.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.mine.AddressInfo

/**
 *
 * @Description:     收货地址
 */
class AddressAdapter : BaseQuickAdapter<AddressInfo, BaseViewHolder>(R.layout.item_address) {

    override fun convert(holder: BaseViewHolder, item: AddressInfo): Unit = with(holder) {
        setGone(R.id.tv_address_default, item.is_default != 1)
        var address = ""
        // Area parts are joined with no separator, so an empty list gives an empty detail text.
        for (area in item.area) {
            address += area
        }
        setText(R.id.tv_address_name, item.user_name)
            .setText(R.id.tv_address_phone, item.mobile)
            .setText(R.id.tv_address_detail, address)
    }
}
