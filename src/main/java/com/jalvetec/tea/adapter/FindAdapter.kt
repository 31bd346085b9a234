/*
 * Binds each post to a card with the author's avatar and name, times, text, comment and flower
 * counts, and a nested image grid held by FindViewHolder. Taps on share, collect, delete and an
 * image are forwarded with the post to the listener set through setOnClickListener. An image tap
 * also passes that image's index.
 */
package com.jalvetec.tea.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jalvetec.lib.entity.DynamicData
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.tea.R

class FindAdapter : BaseQuickAdapter<DynamicData, FindViewHolder>(R.layout.item_post_list) {

    private var itemListener: OnClickListener? = null

    override fun convert(holder: FindViewHolder, item: DynamicData) {
        // A null avatar is replaced by an empty string before loading, and ic_user_default is
        // passed for both drawable arguments.
        holder.getView<ImageView>(R.id.img_post_avatar).loadCircleImage(
            item.user.avatar ?: "",
            0,
            0,
            R.mipmap.ic_user_default,
            R.mipmap.ic_user_default
        )

        holder.setText(R.id.tv_post_name, item.user.nickname)
            .setText(R.id.tv_post_time, item.create_time_info)
            .setText(R.id.tv_post_date, item.create)
            .setText(R.id.tv_post_content, item.content)
            .setText(R.id.tv_post_talk, item.comments.toString())
            .setText(R.id.tv_post_collect, item.flowers.toString())

        // Only an is_like of 1 marks the collect view selected; 0 or any other value clears it,
        // which also resets a recycled holder.
        holder.getView<TextView>(R.id.tv_post_collect).isSelected = item.is_like == 1

        holder.getView<ImageView>(R.id.img_post_share).setOnClickListener {
            itemListener?.onShareClick(item)
        }

        holder.getView<TextView>(R.id.tv_post_collect).setOnClickListener {
            itemListener?.onCollectClick(item)
        }

        holder.getView<ImageView>(R.id.img_post_delete).setOnClickListener {
            itemListener?.onDeleteClick(item)
        }

        // Delete is hidden when is_self is 0 and shown for any other value.
        holder.setGone(R.id.img_post_delete, item.is_self == 0)

        holder.mAdapter.setNewInstance(item.images)

        // Position is the image's index in item.images; for example, tapping the second thumbnail
        // reports 1.
        holder.mAdapter.setOnItemClickListener { _, _, position ->
            itemListener?.onItemClick(item, position)
        }
    }

    interface OnClickListener {
        fun onShareClick(item: DynamicData)
        fun onCollectClick(item: DynamicData)
        fun onDeleteClick(item: DynamicData)
        fun onItemClick(item: DynamicData, position: Int)
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.itemListener = listener
    }
}
