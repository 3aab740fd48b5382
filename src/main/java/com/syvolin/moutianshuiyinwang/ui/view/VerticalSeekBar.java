/*
 * Turns a SeekBar upright by having the base class lay out and draw a horizontal bar whose width
 * is this view's height. Measuring and size changes pass swapped dimensions to the base, and
 * drawing rotates the canvas so its track runs from the bottom up. Touches are handled here,
 * turning the finger's height into progress and calling the listener at the start and end of a
 * drag.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar standing upright (maximum at the top) that reports the start and end of a drag. */
public class VerticalSeekBar extends SeekBar {
    public interface OnVerticalSeekBarChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private OnVerticalSeekBarChangeListener mVerticalListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVerticalSeekBarChangeListener(OnVerticalSeekBarChangeListener listener) {
        mVerticalListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are handed over swapped, so the base lays out its track along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measured with swapped specs, so its result is swapped back into this view's
        // orientation.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // The rotation maps a base point (x, y) to (y, height - x), so progress 0 is drawn at the
        // bottom and the maximum at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Passing the current size through the swapping override makes the base lay out the bar
        // again, so the drawn thumb follows the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mVerticalListener != null) {
                    mVerticalListener.onStartTrackingTouch(this);
                }
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                if (mVerticalListener != null) {
                    mVerticalListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mVerticalListener != null) {
                    mVerticalListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every event is consumed while enabled; a cancel ends the drag without changing progress.
        return true;
    }

    private void setProgressFromY(float y) {
        // At least 1, so a zero height before layout does not divide by zero.
        int height = Math.max(1, getHeight());
        // Example: height 200, touch at y 50 gives fraction 0.75, so with max 100 the progress is
        // 75; touches above or below the bar clamp to max or 0.
        float fraction = Math.min(1f, Math.max(0f, 1f - y / height));
        setProgress((int) (getMax() * fraction));
    }
}
