/*
 * Lists ServiceInfo entries as item_service_list rows whose text view shows the telephone number.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.mine.ServiceInfo

class ServiceAdapter : BaseQuickAdapter<ServiceInfo, BaseViewHolder>(R.layout.item_service_list) {
    override fun convert(holder: BaseViewHolder, item: ServiceInfo) {
        holder.setText(R.id.tv_service_phone, item.telephone)
            .setBackgroundResource(R.id.tv_service_phone,
                if (item.type == 1) {
                    R.mipmap.ic_service_mobile
                } else {
                    R.mipmap.ic_service_phone
                })
    }
}
