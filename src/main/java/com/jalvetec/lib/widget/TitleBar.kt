/*
 * Builds a title bar as a FrameLayout holding a left button, a centred title, a right button and a
 * bottom divider, all created as child views when the bar is constructed. The constructor reads
 * the tb_* styled attributes into fields, applies them to the children, adds the children in a
 * fixed order, and finally pads the top by the system status bar height. After that, most setters
 * store the new value in the matching field, apply it to the child view at once, and return the
 * bar for chaining. By default, the left button finishes the host activity.
 */
package com.jalvetec.lib.widget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalvetec.lib.R
import com.jalvetec.lib.utils.ScreenUtil

class TitleBar : FrameLayout {

    /**
     * Pixel sizes from ScreenUtil.dip for 48, 10 and 20. Property initializers run after the super
     * call and before the constructor body, so context is already set here.
     */
    private val defaultHeight = ScreenUtil.dip(context, 48)
    private val defaultPadding = ScreenUtil.dip(context, 10)
    private val defaultMargin = ScreenUtil.dip(context, 20)

    /**
     * Finishes the host only when the view's context is itself an Activity; with any other
     * context, the as? cast gives null and the click does nothing. setLeftClickListener replaces
     * this listener.
     */
    private val leftTextView = TextView(context).apply {
        //默认点击左侧关闭当前页面
        setOnClickListener { (context as? Activity)?.finish() }
    }
    private val titleTextView = TextView(context)
    private val rightTextView = TextView(context)
    private val bottomDivider = View(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.BEE))
        visibility = View.INVISIBLE
    }

    /**
     * These fields have no initializers; the single constructor assigns every one of them from the
     * typed array before they are read.
     */
    private var showLeft: Boolean
    private var leftTextColor: ColorStateList?
    private var leftTextSize: Float
    private var leftTextContent: String?
    private var leftDrawableResId: Int
    private var titleTextContent: String?
    private var titleTextSize: Float
    private var titleTextColor: ColorStateList?
    private var showRight: Boolean
    private var rightTextColor: ColorStateList?
    private var rightTextSize: Float
    private var rightTextContent: String?
    private var rightDrawableResId: Int
    private var rightBackgroundResId: Int
    private var showDivider: Boolean

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        // Attributes missing from the XML take the defaults passed below: false for visibility
        // flags, 0 (meaning no resource) for ids, null for colours and strings, and ScreenUtil.sp
        // sizes of 12 for the sides and 17 for the title.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        //初始化
        showLeft = typedArray.getBoolean(R.styleable.TitleBar_tb_show_left, false)
        leftTextColor = typedArray.getColorStateList(R.styleable.TitleBar_tb_left_text_color)
        leftTextSize = typedArray.getDimension(R.styleable.TitleBar_tb_left_text_size, ScreenUtil.sp(context, 12).toFloat())
        leftTextContent = typedArray.getString(R.styleable.TitleBar_tb_left_text)
        leftDrawableResId = typedArray.getResourceId(R.styleable.TitleBar_tb_left_drawable, 0)
        titleTextContent = typedArray.getString(R.styleable.TitleBar_tb_title_text)
        titleTextSize = typedArray.getDimension(R.styleable.TitleBar_tb_title_text_size, ScreenUtil.sp(context, 17).toFloat())
        titleTextColor = typedArray.getColorStateList(R.styleable.TitleBar_tb_title_text_color)
        showRight = typedArray.getBoolean(R.styleable.TitleBar_tb_show_right, false)
        rightTextColor = typedArray.getColorStateList(R.styleable.TitleBar_tb_right_text_color)
        rightTextSize = typedArray.getDimension(R.styleable.TitleBar_tb_right_text_size, ScreenUtil.sp(context, 12).toFloat())
        rightTextContent = typedArray.getString(R.styleable.TitleBar_tb_right_text)
        rightDrawableResId = typedArray.getResourceId(R.styleable.TitleBar_tb_right_drawable, 0)
        rightBackgroundResId = typedArray.getResourceId(R.styleable.TitleBar_tb_right_background, 0)
        showDivider = typedArray.getBoolean(R.styleable.TitleBar_tb_show_divider, false)
        typedArray.recycle()
        //左侧区域
        leftTextView.gravity = Gravity.CENTER
        // getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid scaling
        // it a second time.
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)
        leftTextView.compoundDrawablePadding = defaultPadding
        if (leftTextColor == null) {
            leftTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
        } else {
            leftTextView.setTextColor(leftTextColor)
        }
        // A drawable id takes priority: when tb_left_drawable is set, tb_left_text is never
        // applied.
        if (leftDrawableResId > 0) {
            setComponentDrawable(leftDrawableResId, leftTextView)
        } else {
            leftTextView.text = leftTextContent
        }
        // INVISIBLE rather than GONE keeps the child measured and laid out while it is hidden.
        leftTextView.visibility = if (showLeft) View.VISIBLE else View.INVISIBLE
        addView(
            leftTextView, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL or Gravity.START
            ).apply {
                leftMargin = defaultMargin
            })
        //右侧区域
        rightTextView.gravity = Gravity.CENTER
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
        if (rightTextColor == null) {
            rightTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
        } else {
            rightTextView.setTextColor(rightTextColor)
        }
        // As on the left, an icon replaces the text, and the icon case also gets horizontal
        // padding of defaultPadding and a raw vertical padding of 8 pixels.
        if (rightDrawableResId > 0) {
            setComponentDrawable(rightDrawableResId, rightTextView)
            rightTextView.setPadding(defaultPadding, 8, defaultPadding, 8)
        } else {
            rightTextView.text = rightTextContent
        }
        // 0 means the attribute was absent, so the default background is left alone.
        if (rightBackgroundResId > 0) {
            rightTextView.setBackgroundResource(rightBackgroundResId)
        }
        rightTextView.visibility = if (showRight) View.VISIBLE else View.INVISIBLE
        addView(
            rightTextView, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL or Gravity.END
            ).apply {
                rightMargin = defaultPadding
            })
        //标题区域
        titleTextView.gravity = Gravity.CENTER
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        if (titleTextColor == null) {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
        } else {
            titleTextView.setTextColor(titleTextColor)
        }
        titleTextView.text = titleTextContent
        // Added after the side views, so where a long title overlaps them, FrameLayout draws the
        // title on top.
        addView(
            titleTextView, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                defaultHeight,
                Gravity.CENTER
            )
        )
        //分割线
        bottomDivider.visibility = if (showDivider) View.VISIBLE else View.INVISIBLE
        addView(
            bottomDivider, LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                2,
                Gravity.BOTTOM
            )
        )

        // Top padding is set last, so the content starts below the status bar;
        // setFragmentStatusBar can replace it later.
        setActivityStatusBar()
    }

    /**
     * setCompoundDrawables needs explicit bounds, so the bounds are set to the drawable's
     * intrinsic size first. The drawable always goes in the left slot, and the top, right and
     * bottom slots are cleared.
     */
    private fun setComponentDrawable(drawableResId: Int?, target: TextView) {
        drawableResId?.apply {
            ContextCompat.getDrawable(context, this)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                target.setCompoundDrawables(this, null, null, null)
            }
        }
    }

    fun showLeft(showLeft: Boolean): TitleBar {
        this.showLeft = showLeft
        leftTextView.visibility = if (showLeft) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setLeftTextSize(px: Float): TitleBar {
        leftTextSize = px
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        return this
    }

    fun setLeftTextColor(leftTextColor: ColorStateList?): TitleBar {
        this.leftTextColor = leftTextColor
        // null gives the default black, as in the constructor.
        leftTextView.setTextColor(leftTextColor ?: ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black)))
        return this
    }

    fun setLeftTextContent(content: String?): TitleBar {
        leftTextContent = content
        leftTextView.text = content
        return this
    }

    /**
     * A null id is ignored and keeps the current icon. Existing text is not cleared, so text and
     * icon can show together.
     */
    fun setLeftIcon(resId: Int?): TitleBar {
        if (resId != null) {
            leftDrawableResId = resId
            setComponentDrawable(resId, leftTextView)
        }
        return this
    }

    fun setTitleTextColor(titleTextColor: ColorStateList?): TitleBar {
        this.titleTextColor = titleTextColor
        // null gives the default black, as in the constructor.
        titleTextView.setTextColor(titleTextColor ?: ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black)))
        return this
    }

    fun setTitleTextSize(px: Float): TitleBar {
        titleTextSize = px
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        return this
    }

    fun setTitleTextContent(content: String?): TitleBar {
        titleTextContent = content
        titleTextView.text = content
        return this
    }

    fun showRight(showRight: Boolean): TitleBar {
        this.showRight = showRight
        rightTextView.visibility = if (showRight) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setRightTextSize(px: Float): TitleBar {
        rightTextSize = px
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        return this
    }

    fun setRightTextColor(rightTextColor: ColorStateList?): TitleBar {
        this.rightTextColor = rightTextColor
        // null gives the default black, as in the constructor.
        rightTextView.setTextColor(rightTextColor ?: ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black)))
        return this
    }

    fun setRightTextContent(content: String?): TitleBar {
        rightTextContent = content
        rightTextView.text = content
        return this
    }

    /**
     * Unlike the constructor's icon path, no padding is applied here.
     */
    fun setRightIcon(resId: Int): TitleBar {
        rightDrawableResId = resId
        setComponentDrawable(resId, rightTextView)
        return this
    }

    fun setRightButtonBackground(resId: Int) {
        rightTextView.setBackgroundResource(resId)
    }

    /**
     * Replaces the default finish-on-click listener.
     */
    fun setLeftClickListener(onClickListener: View.OnClickListener): TitleBar {
        leftTextView.setOnClickListener(onClickListener)
        return this
    }

    fun setRightClickListener(onClickListener: View.OnClickListener): TitleBar {
        rightTextView.setOnClickListener(onClickListener)
        return this
    }

    fun setDividerVisible(visible: Boolean): TitleBar {
        bottomDivider.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    /**
     * Overwrites the status-bar padding with a fixed top padding of defaultMargin; whichever of
     * the two padding setters runs last wins.
     */
    fun setFragmentStatusBar() {
        setPadding(0, defaultMargin, 0, 0)
    }

    /**
     * A disabled TextView delivers no clicks, and a ColorStateList from tb_right_text_color can
     * show its disabled colour.
     */
    fun setRightButtonEnable(enable: Boolean) {
        rightTextView.isEnabled = enable

    }

    fun setActivityStatusBar() {
        setPadding(0, getStatusBarHeight(), 0, 0)
    }

    private fun getStatusBarHeight(): Int {
        // Looks the height up by name in the platform's android package; getIdentifier returns 0
        // when no such name exists.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
    }

}
