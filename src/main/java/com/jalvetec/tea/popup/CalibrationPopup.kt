/*
 * Shows one of three calibration stages in a centered dialog and reports taps back through
 * OnClickListener, tagging each report with the current stage number. onViewCreated caches the
 * stage sections and wires the buttons. setCalibrationState then chooses which section is visible
 * and, for the third section, whether it shows the success or the failure image and text. Every
 * handler reads the shared position field, so the listener receives whatever value was last passed
 * to setCalibrationState.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalvetec.tea.R
import com.jalvetec.tea.ui.home.CourseActivity

import razerdp.basepopup.BasePopupWindow

class CalibrationPopup(context: Context?, itemListener: OnClickListener) : BasePopupWindow(context) {
    /**
     * Each method receives the position stored at tap time. onFirst comes from the common confirm
     * button, onSecond from tapping the second section, and onThird from the third section's
     * confirm button.
     */
    interface OnClickListener {
        fun onFirst(position: Int)
        fun onSecond(position: Int)
        fun onThird(position: Int)
    }

    private var itemListener: OnClickListener? = itemListener

    private var llFirst: LinearLayout? = null
    private var llSecond: LinearLayout? = null
    private var llThird: LinearLayout? = null
    private var tvThird: TextView? = null
    private var imgThird: ImageView? = null

    private var tvContent: TextView? = null
    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null

    /**
     * Stage index: 0 is the first section, 1 the second, 2 the third with success and 3 the third
     * with failure. It stays 0 until setCalibrationState is called.
     */
    private var position = 0

    init {
        setPopupGravity(Gravity.CENTER)
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_calibration)

    override fun onViewCreated(contentView: View) {
        llFirst = contentView.findViewById(R.id.ll_calibration_first)
        llSecond = contentView.findViewById(R.id.ll_calibration_second)
        llThird = contentView.findViewById(R.id.ll_calibration_third)
        imgThird = contentView.findViewById(R.id.img_calibration_third)
        tvThird = contentView.findViewById(R.id.tv_calibration_third)

        tvContent = contentView.findViewById(R.id.tv_calibration_content)

        tvCancel = contentView.findViewById(R.id.tv_common_cancel)
        if (tvCancel != null) {
            tvCancel!!.setOnClickListener { dismiss() }
        }

        tvConfirm = contentView.findViewById(R.id.tv_common_confirm)
        if (tvConfirm != null) {
            tvConfirm!!.setOnClickListener {
                if (itemListener != null) {
                    itemListener!!.onFirst(position)
                }
                dismiss()
            }
        }

        if (llSecond != null) {
            // Unlike the other two actions, tapping the second section leaves the popup open, so
            // onSecond can fire more than once.
            llSecond!!.setOnClickListener {
                if (itemListener != null) {
                    itemListener!!.onSecond(position)
                }
            }
        }

        contentView.findViewById<TextView>(R.id.tv_calibration_confirm).setOnClickListener {
            if (itemListener != null) {
                itemListener!!.onThird(position)
            }
            dismiss()
        }

        contentView.findViewById<ImageView>(R.id.img_calibration_video).setOnClickListener {
            // Opens CourseActivity and leaves this popup showing.
            CourseActivity.startActivity(context)
        }
    }

    /**
     * Views are updated only if onViewCreated has already assigned them. If it hasn't, only
     * position is stored and the visibility is not applied later. Any value outside 0–3 hides all
     * three sections.
     */
    fun setCalibrationState(position: Int) {
        this.position = position

        if (llFirst != null) {
            llFirst!!.setVisibility(if (position == 0) View.VISIBLE else View.GONE)
        }
        if (llSecond != null) {
            llSecond!!.setVisibility(if (position == 1) View.VISIBLE else View.GONE)
        }
        if (llThird != null) {
            llThird!!.setVisibility(if (position == 2 || position == 3) View.VISIBLE else View.GONE)
        }

        // Positions 2 and 3 share the third section and differ only in image, text color and
        // message. Any other position leaves these views as they were.
        when (position) {
            2 -> {
                if (imgThird != null) {
                    imgThird!!.setImageResource(R.mipmap.ic_calibration_tea)
                }
                if (tvThird != null) {
                    tvThird!!.setTextColor(ContextCompat.getColor(context, R.color.BL31))
                }
                if (tvThird != null) {
                    tvThird!!.setText(context.getString(R.string.calibration_success))
                }
            }

            3 -> {
                if (imgThird != null) {
                    imgThird!!.setImageResource(R.mipmap.ic_calibration_fail)
                }
                if (tvThird != null) {
                    tvThird!!.setTextColor(ContextCompat.getColor(context, R.color.B20))
                }
                if (tvThird != null) {
                    tvThird!!.setText(context.getString(R.string.calibration_fail))
                }
            }
        }
    }
}
