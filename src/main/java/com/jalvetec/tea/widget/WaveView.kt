/*
 * Draws a translucent wave filling the lower part of the view to a height set by setProgress,
 * clamped to 0..100; level 0 draws nothing.
 */
package com.jalvetec.tea.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * 水位波纹：setProgress(0..100) 画出对应高度的水面
 */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#8043A6E8") }
    private val path = Path()

    var level = 0
        private set

    fun setProgress(progress: Int) {
        level = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (level == 0) return
        val w = width.toFloat()
        val h = height.toFloat()
        // Level 40 in a 300 px tall view puts the water line at y = 180, with a wave amplitude of
        // 10 px.
        val top = h * (100 - level) / 100
        val amplitude = h / 30
        path.reset()
        path.moveTo(0f, top)
        // The path is one crest over the first half and one trough over the second, then it is
        // closed along the bottom edge.
        path.quadTo(w / 4, top - amplitude, w / 2, top)
        path.quadTo(w * 3 / 4, top + amplitude, w, top)
        path.lineTo(w, h)
        path.lineTo(0f, h)
        path.close()
        canvas.drawPath(path, paint)
    }
}
