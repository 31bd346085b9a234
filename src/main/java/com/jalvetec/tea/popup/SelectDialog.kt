/*
 * Shows a bottom popup with a title and a wheel of the given strings. Tapping Done dismisses it
 * and passes the wheel's current index to onConfirm; Cancel or tapping outside only dismisses. The
 * wheel's adapter is built from the constructor's list.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils

import razerdp.basepopup.BasePopupWindow

class SelectDialog(
    context: Context?, title: String?, selectList: MutableList<String>,
    private val onConfirm: (position: Int) -> Unit
) :
    BasePopupWindow(context), View.OnClickListener {
    var selectList = mutableListOf<String>()
    lateinit var selectTitle: TextView
    lateinit var wheelView: WheelView
    private var context: Context? = null

    init {
        this.selectList = selectList
        popupGravity = Gravity.BOTTOM
        this.context = context;
        selectTitle.setText(title)
        // The wheel's currentItem is an index into this list, and that index is what onConfirm
        // receives.
        wheelView.adapter = ArrayWheelAdapter(selectList)
        setOutSideDismiss(true)
        // A null context throws NullPointerException here.
        if (context == null) {
            throw NullPointerException()
        } else {
            this.setBackgroundColor(ContextCompat.getColor(context, R.color.trans_half))
            // Keeps the soft keyboard from opening with the popup and closes any keyboard already
            // open.
            this.isAutoShowInputMethod = false
            CommonUtils.hideSoftInputView(context);
        }

    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_select)
    }

    override fun onViewCreated(contentView: View) {
        selectTitle = findViewById(R.id.tv_select_title)
        contentView.findViewById<View>(R.id.tv_select_cancel).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tv_select_done).setOnClickListener(this)
        wheelView = findViewById(R.id.wheel_select)
        // Non-cyclic, so scrolling stops at the first and last entries instead of wrapping around.
        wheelView.isCyclic = false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_select_cancel -> dismiss()
            R.id.tv_select_done -> {
                // The popup is dismissed before onConfirm runs.
                dismiss()
                onConfirm(wheelView.currentItem);
            }
        }
    }
}
