/*
 * A two-thumb bar whose values run from 0 to 100 percent. onTouchEvent turns the finger's x into a
 * percent and, on ACTION_DOWN, picks the thumb to move for the whole gesture. It keeps that thumb
 * from passing the other, tells the listener and redraws. onDraw maps both values back to x with
 * toX and labels each thumb in seconds of the set duration.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a range of a video in percent (0-100); the thumbs are labelled
 * with the seconds they stand for.
 */
public class RangeSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private double mMin = 0;
    private double mMax = 100;
    private boolean mDraggingMin;
    private int mDuration;
    private int mProgressColor = Color.RED;
    private OnRangeChangeListener mListener;

    public interface OnRangeChangeListener {
        void onRangeChange(double min, double max);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 10 dp radius in pixels; it also insets the track at both ends so a thumb at 0 or 100
        // is drawn whole.
        mRadius = 10 * getResources().getDisplayMetrics().density;
        mPaint.setTextSize(1.2f * mRadius);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Length of the video in seconds. */
    public void setCurrentVideoDuration(int seconds) {
        mDuration = seconds;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    private float toX(double percent) {
        // Maps 0..100 onto mRadius..width-mRadius. With a 220 px view and a radius of 10, 50
        // percent lands at 10 + 50 * 200 / 100 = 110.
        return (float) (mRadius + percent * (getWidth() - 2 * mRadius) / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 3f;
        mPaint.setStrokeWidth(mRadius / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(100), y, mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawLine(toX(mMin), y, toX(mMax), y, mPaint);
        for (double value : new double[]{mMin, mMax}) {
            mPaint.setColor(mProgressColor);
            canvas.drawCircle(toX(value), y, mRadius, mPaint);
            mPaint.setColor(Color.WHITE);
            // The label is truncated to whole seconds: 25 percent of a 90 s video gives 22.5,
            // drawn as "22s".
            canvas.drawText((int) (value * mDuration / 100) + "s", toX(value), y + 2.5f * mRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double value = Math.max(0, Math.min(100, (event.getX() - mRadius) * 100 / (getWidth() - 2 * mRadius)));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is moved. On a tie the max thumb wins unless the touch is left of
            // mMin, so two thumbs that sit together can still be pulled apart either way.
            mDraggingMin = Math.abs(value - mMin) < Math.abs(value - mMax) || value < mMin;
        }
        if (mDraggingMin) {
            mMin = Math.min(value, mMax);
        } else {
            mMax = Math.max(value, mMin);
        }
        if (mListener != null) {
            mListener.onRangeChange(mMin, mMax);
        }
        invalidate();
        return true;
    }
}
