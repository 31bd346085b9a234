// Stand-in for ExoPlayer 2's DefaultTimeBar (com.google.android.exoplayer2): a bar that reports scrubs to its listeners.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DefaultTimeBar extends View implements TimeBar {
    private final List<OnScrubListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint();
    private long duration;
    private long position;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setDuration(long durationMs) {
        // Clamps negatives such as ExoPlayer's unset time to 0, and unlike the library it does not
        // redraw the bar.
        duration = Math.max(0, durationMs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - getPaddingLeft()) / width));
        position = (long) (fraction * duration);
        invalidate();
        for (OnScrubListener listener : new ArrayList<>(listeners)) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onScrubStart(this, position);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onScrubMove(this, position);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onScrubStop(this, position, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float end = getWidth() - getPaddingRight();
        paint.setStrokeWidth(getHeight() / 4f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(getPaddingLeft(), y, end, y, paint);
        paint.setColor(Color.WHITE);
        float x = duration <= 0 ? getPaddingLeft() : getPaddingLeft() + (end - getPaddingLeft()) * position / duration;
        canvas.drawLine(getPaddingLeft(), y, x, y, paint);
    }
}
