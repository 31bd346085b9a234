// Stand-in for IndicatorSeekBar (com.warkiz.widget): a bar showing progress between 0 and android:max (default 100).
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorSeekBar extends View {
    /**
     * Touches are ignored, so the user cannot drag it, unlike IndicatorSeekBar.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int max;
    private int progress;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:max; IndicatorSeekBar reads its own isb_max attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = Math.max(1, a.getInt(0, 100));
        a.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float start = getPaddingLeft() + y;
        float end = getWidth() - getPaddingRight() - y;
        paint.setStrokeWidth(getHeight() / 3f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        float x = start + (end - start) * progress / max;
        canvas.drawLine(start, y, x, y, paint);
        canvas.drawCircle(x, y, y, paint);
    }
}
