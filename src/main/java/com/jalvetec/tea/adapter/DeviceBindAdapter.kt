/*
 * Lists FastBle BleDevice entries in item_device_bind rows and sets only the device name text, so
 * other views in the layout keep their defaults.
 */
package com.jalvetec.tea.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.jalvetec.tea.R

/**
 *
 * @Description:     设备绑定页面
 */
class DeviceBindAdapter : BaseQuickAdapter<BleDevice, BaseViewHolder>(R.layout.item_device_bind) {


    override fun convert(holder: BaseViewHolder, item: BleDevice): Unit = with(holder) {
        holder.setText(R.id.tv_device_name, item.name)
    }
}
