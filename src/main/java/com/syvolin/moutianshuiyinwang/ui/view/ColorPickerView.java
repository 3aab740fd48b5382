/*
 * Draws a grid of fixed colour cells and turns a finished tap into a call on its listener. The
 * flag chooses two things: which MyConfig colour is read to frame the current cell, and which
 * listener method a tap calls. Set the flag before the view is shown for a setting. After a tap
 * the view redraws, and the frame moves only once the listener has stored the new colour in
 * MyConfig.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;

/**
 * A palette of colour cells. A tap on a cell hands its colour to the listener method of the
 * setting being edited (word, background or shadow colour); the cell holding that setting's
 * current colour is framed.
 */
public class ColorPickerView extends View {
    public interface MyOnClickListener {
        void wordColorChange(int color);

        void backgroundColorChange(int color);

        void shadowerColorChange(int color);
    }

    /**
     * The row count is COLORS.length / COLUMNS, 16 / 8 = 2 here, so the array length must stay a
     * multiple of COLUMNS.
     */
    private static final int COLUMNS = 8;
    private static final int[] COLORS = {
            Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK, 0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF7FFF00,
            0xFF00FF00, 0xFF00FF7F, 0xFF00FFFF, 0xFF007FFF, 0xFF0000FF, 0xFF7F00FF, 0xFFFF00FF, 0xFFFF007F};

    private MyOnClickListener mListener;
    /**
     * The view edits the word colour until a caller sets another flag.
     */
    private int mWhoUsePickerColorViewFlag = AllConstanceData.SETTING_WORD_COLOR;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(MyOnClickListener listener) {
        mListener = listener;
    }

    public void setWhoUsePickerColorViewFlag(int flag) {
        mWhoUsePickerColorViewFlag = flag;
    }

    private int currentColor() {
        // Any flag other than background or shadow falls back to the word colour, the same way the
        // tap handling does.
        if (mWhoUsePickerColorViewFlag == AllConstanceData.SETTING_BACKGROUND_COLOR) {
            return MyConfig.getDefaultWatermarkBackgroundColor(getContext());
        } else if (mWhoUsePickerColorViewFlag == AllConstanceData.SETTING_SHADOWER_COLOR) {
            return MyConfig.getDefaultWatermarkShadowColor(getContext());
        }
        return MyConfig.getDefaultWatermarkColor(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) COLUMNS;
        // Example: a 400 by 100 view gives cells 50 wide and 50 tall.
        float cellH = getHeight() / (float) (COLORS.length / COLUMNS);
        int current = currentColor();
        for (int i = 0; i < COLORS.length; i++) {
            float left = (i % COLUMNS) * cellW, top = (i / COLUMNS) * cellH;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(left, top, left + cellW, top + cellH, mPaint);
            // Only a cell equal to the stored colour, alpha included, is framed; a stored colour
            // not in the palette frames no cell.
            if (COLORS[i] == current) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(4);
                mPaint.setColor(0xFFFE7C09);
                // The 4-pixel stroke is centred on its rectangle, so an inset of 2 keeps it fully
                // inside the cell.
                canvas.drawRect(left + 2, top + 2, left + cellW - 2, top + cellH - 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            // Example on a 400 by 100 view: x = 130 gives column 130 * 8 / 400 = 2 and y = 70
            // gives row 70 * 2 / 100 = 1, so the colour is COLORS[10]. The clamps keep edge
            // touches inside the grid.
            int column = Math.min(COLUMNS - 1, Math.max(0, (int) (event.getX() * COLUMNS / getWidth())));
            int row = Math.min(COLORS.length / COLUMNS - 1, Math.max(0, (int) (event.getY() * (COLORS.length / COLUMNS) / getHeight())));
            int color = COLORS[row * COLUMNS + column];
            if (mListener != null) {
                if (mWhoUsePickerColorViewFlag == AllConstanceData.SETTING_BACKGROUND_COLOR) {
                    mListener.backgroundColorChange(color);
                } else if (mWhoUsePickerColorViewFlag == AllConstanceData.SETTING_SHADOWER_COLOR) {
                    mListener.shadowerColorChange(color);
                } else {
                    mListener.wordColorChange(color);
                }
            }
            // Redraws so the frame is drawn again from the colour now stored.
            invalidate();
        }
        return true;
    }
}
