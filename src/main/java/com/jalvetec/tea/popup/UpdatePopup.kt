/*
 * Shows an update dialog that outside taps cannot close, with three rows; setUpdateState shows one
 * row per stage. Stage 0 shows the first row with a spinning image. Stages 1 and 2 show the second
 * row with loading or downloading text, and stages 3 and 4 show the third row with new-version or
 * done text. setUpdateInfo refreshes the progress bar and loading text in the second row. A tap on
 * any row calls the matching OnClickListener method with the stage last passed to setUpdateState,
 * so the caller decides what each row does at each stage.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalvetec.tea.R
import razerdp.basepopup.BasePopupWindow

/**
 * 更新弹窗
 */
class UpdatePopup(context:Context?, itemListener: OnClickListener) : BasePopupWindow(context) {
    private var itemListener: OnClickListener? = null
    private var llFirst: LinearLayout? = null
    private var llSecond: LinearLayout? = null
    private var llThird: LinearLayout? = null
    private var updateSecond: ProgressBar? = null
    private var imgUpdate: ImageView? = null

    private var tvSecond: TextView? = null
    private var tvThird: TextView? = null

    private var imgSecond: ImageView? = null
    private var imgThird: ImageView? = null
    /**
     * Last stage given to setUpdateState, 0 until the first call; every row click reports this
     * value.
     */
    private var position = 0
    private val rotate: RotateAnimation

    init {
        this.itemListener = itemListener
        // One full turn about the image centre every 1500 ms at constant speed, repeated until
        // cleared. fillAfter false leaves no rotated pose once the animation stops.
        rotate = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.interpolator = LinearInterpolator()
        rotate.duration = 1500
        rotate.repeatCount = Animation.INFINITE
        rotate.fillAfter = false
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_update)

    override fun onViewCreated(contentView: View) {
        updateSecond = contentView.findViewById(R.id.progress_update_second)
        llFirst = contentView.findViewById(R.id.ll_update_first)
        llSecond = contentView.findViewById(R.id.ll_update_second)
        llThird = contentView.findViewById(R.id.ll_update_third)
        imgUpdate = contentView.findViewById(R.id.img_update)

        imgSecond = contentView.findViewById(R.id.img_update_second)
        imgThird = contentView.findViewById(R.id.img_update_third)

        tvSecond = contentView.findViewById(R.id.tv_update_second)
        tvThird = contentView.findViewById(R.id.tv_update_third)

        llFirst?.setOnClickListener {
            itemListener?.onFirst(position)
        }

        llSecond?.setOnClickListener {
            itemListener?.onSecond(position)
        }

        llThird?.setOnClickListener {
            itemListener?.onThird(position)
        }
    }

    /**
     * 弹窗状态切换
     * @param position Int
     */
    fun setUpdateState(position: Int) {
        this.position = position
        if(position == 0){
            startRotate()
        }else{
            stopRotate()
        }
        // Example: position 2 stops the rotation, hides the first and third rows, and shows the
        // second row with the download icon and text. A value outside 0 to 4 hides all three rows
        // and changes no icon or text.
        llFirst?.visibility = if (position == 0) View.VISIBLE else View.GONE
        llSecond?.visibility = if (position == 1 || position == 2) View.VISIBLE else View.GONE
        llThird?.visibility = if (position == 3 || position == 4) View.VISIBLE else View.GONE
        when (position) {
            1 -> {
                imgSecond?.setImageResource(R.mipmap.ic_update_loading)
                tvSecond?.text = context.getString(R.string.mine_update_load)
            }
            2 -> {
                imgSecond?.setImageResource(R.mipmap.ic_update_download)
                tvSecond?.text = context.getString(R.string.mine_update_download)
            }
            3 -> {
                imgThird?.setImageResource(R.mipmap.ic_update_new)
                tvThird?.text = context.getString(R.string.mine_check_new)
            }
            4 -> {
                imgThird?.setImageResource(R.mipmap.ic_update_done)
                tvThird?.text = context.getString(R.string.mine_update_done)
            }
            else -> {
            }
        }
    }

    fun setUpdateInfo(progressText: String?, now: Int, all: Int) {
        // max is set before progress because ProgressBar clamps progress to the current max. With
        // now 30 and all 120, the bar shows a quarter.
        updateSecond?.max = all
        updateSecond?.progress = now
        imgSecond?.setImageResource(R.mipmap.ic_update_loading)
        // A null progressText is formatted as the text "null".
        tvSecond?.text = context.getString(R.string.mine_update_load, progressText.toString())
    }

    interface OnClickListener{
        fun onFirst(position: Int)
        fun onSecond(position: Int)
        fun onThird(position: Int)
    }

    /**
     * 开始动画
     */
    private fun startRotate() {
        // startAnimation restarts the shared rotate from its beginning each time stage 0 is set.
        imgUpdate?.setAnimation(rotate)
        imgUpdate?.startAnimation(rotate)
    }

    /**
     * 停止动画
     */
    private fun stopRotate() {
        imgUpdate?.clearAnimation()
    }
}
