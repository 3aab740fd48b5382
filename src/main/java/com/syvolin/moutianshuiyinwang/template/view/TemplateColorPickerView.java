/*
 * Draws a fixed set of colours as equal-width vertical bands and maps a finished touch to the band
 * under the finger.
 */
package com.syvolin.moutianshuiyinwang.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A row of colour swatches; touching one tells the listener its colour. */
public class TemplateColorPickerView extends View {
    /**
     * Swatches from left to right; both the band width and the touch mapping follow this array's
     * length.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFE7C09,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    public interface MyOnClickListener {
        void backgroundColorChange(int color);
    }

    private final Paint mPaint = new Paint();
    private MyOnClickListener mListener;

    public TemplateColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(MyOnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 500-pixel-wide view gives each of the 10 colours a 50-pixel band.
        float w = (float) getWidth() / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null && getWidth() > 0) {
            // Example: x = 275 on a 500-pixel view gives 275 * 10 / 500 = 5, the sixth colour. The
            // clamp keeps touches past either edge on the first or last band.
            int i = (int) (event.getX() * COLORS.length / getWidth());
            mListener.backgroundColorChange(COLORS[Math.max(0, Math.min(COLORS.length - 1, i))]);
        }
        // Returning true for every event keeps the stream coming here, so the ACTION_UP arrives.
        return true;
    }
}
