/*
 * Lists the user's bound machines. Each row has a cancel button that reports to a listener and a
 * status area driven by isSelect: 0 means idle, 1 shows a spinning loading icon, and 2 shows the
 * bound text and saves the machine id. One RotateAnimation and the loading view of the last bound
 * row are shared adapter fields, so the start and stop helpers act on whichever row was bound most
 * recently.
 */
package com.jalvetec.tea.adapter

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.device.UserMachine

/**
 *
 * @Description:     绑定设备列表
 */
class DeviceIsBindAdapter : BaseQuickAdapter<UserMachine, BaseViewHolder>(R.layout.item_device_bind) {

    private var itemListener: OnClickListener? = null

    /**
     * Points to the loading icon of the most recently bound row. startRotate and stopRotate work
     * on this view, so they must run only after convert has set it.
     */
    private var loading: ImageView? = null
    /**
     * Rotates from 0 to 359 degrees around the view's own center, and every row shares this one
     * instance.
     */
    private val rotate =
        RotateAnimation(
            0.0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            interpolator = LinearInterpolator()         //匀速
            duration = 1500                             //动画周期1.5秒
            repeatCount = -1                            //一直重复
            fillAfter = false
        }

    override fun convert(holder: BaseViewHolder, item: UserMachine): Unit = with(holder) {
        setText(R.id.tv_device_name, item.name)
            .setText(R.id.tv_device_state,R.string.device_cancel)
        holder.getView<TextView>(R.id.tv_device_state).isSelected = true
        holder.getView<TextView>(R.id.tv_device_state).setOnClickListener {
            itemListener?.onCancel(item)
        }
        loading = holder.getView(R.id.img_device_loading)

        holder.getView<TextView>(R.id.tv_device_bind).apply {
            when (item.isSelect) {
                0 -> {
                    loading?.visibility = View.GONE
                    visibility = View.GONE
                    stopRotate()
                }
                1 -> {
                    loading?.visibility = View.VISIBLE
                    visibility = View.GONE
                    startRotate()
                }
                2 -> {
                    //绑定成功
                    AccountManager.saveMachineId("${item.id}")
                    loading?.visibility = View.GONE
                    visibility = View.VISIBLE
                    stopRotate()
                }
            }
        }
    }

    private fun startRotate() {
        loading?.apply {
            setAnimation(rotate)
            startAnimation(rotate)
        }
    }

    private fun stopRotate() {
        loading?.apply {
            clearAnimation()
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.itemListener = listener
    }

    interface OnClickListener {
        fun onCancel(item: UserMachine)
    }
}
