/*
 * Keeps a background picture for subclasses to draw over. setBackgroundBitmap stores a mutable
 * ARGB_8888 copy as the full-size source. It then derives the displayed bitmap and its scale from
 * the show type and the view size, and works out the top-left point where subclasses paint it. The
 * view size comes only from setViewWidthHeight, not from layout, so it has to be set before
 * setBackgroundBitmap for SCALE fitting or a centred position. The stroking, antialiased mPaint is
 * shared with subclasses for drawing bitmaps.
 */
package com.syvolin.wscamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;

public class AbstractDrawView extends View {
    /**
     * 背景图片
     */
    protected Bitmap mBackgroundBitmap = null;
    /**
     * 背景图片的缩放比例
     */
    protected float mBitmapScale = 1f;
    /**
     * 背景图片的缩放类型？原比例或缩放
     */
    protected SHOW_TYPE currentType = SHOW_TYPE.ORIGINAL;
    /**
     * 背景位置的中/上/下
     */
    protected POSITION currentPosition = POSITION.LEFT_TOP;
    /**
     * 背景位置点
     */
    protected Point currentDrawPoint;

    /**
     * 当前的背景Bitmap
     */
    protected Bitmap currentBackgroundBitmap = null;
    /**
     * 画笔
     */
    protected Paint mPaint = null;
    /**
     * Size used for fitting and positioning; zero until setViewWidthHeight is called.
     */
    protected int mWidth;
    protected int mHeight;

    public enum SHOW_TYPE {ORIGINAL, SCALE;}

    public enum POSITION {
        LEFT_TOP, CENTER_TOP, RIGHT_TOP, LEFT_CENTER, CENTER_CENTER, RIGHT_CENTER, LEFT_BOTTOM, CENTER_BOTTOM, RIGHT_BOTTOM;
    }

    public AbstractDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }

    /**
     * Draws nothing here; subclasses paint the background and their strokes themselves.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * The scale and displayed bitmap are computed before the draw point because the centred point
     * reads the displayed bitmap's size. Type and position are stored so later calls to
     * caculateBitmapScale(currentType) rebuild in the same mode. The bitmap must not be null, and
     * drawing never touches the caller's bitmap, only the copy.
     */
    protected void setBackgroundBitmap(Bitmap bitmap, SHOW_TYPE type, POSITION position) {
        mBackgroundBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.currentType = type;
        this.currentPosition = position;
        caculateBitmapScale(type);
        currentDrawPoint = caculateDrawPoint(position);
        invalidate();
    }

    /**
     * Gives the displayed bitmap's top-left corner in view coordinates. For CENTER_CENTER, a
     * 1080x1920 view holding 1080x810 gives (0, 555). A bitmap larger than the view gives negative
     * offsets, with integer division truncating toward zero.
     */
    private Point caculateDrawPoint(POSITION position) {
        int x;
        int y;
        Point drawPoint = new Point(0, 0);
        if (position == POSITION.LEFT_TOP) {
            drawPoint = new Point(0, 0);
        } else if (position == POSITION.CENTER_TOP) {
            ;
        } else if (position == POSITION.RIGHT_TOP) {
            ;
        } else if (position == POSITION.LEFT_CENTER) {
            ;
        } else if (position == POSITION.CENTER_CENTER) {
            x = (mWidth - currentBackgroundBitmap.getWidth()) / 2;
            y = (mHeight - currentBackgroundBitmap.getHeight()) / 2;
            drawPoint.x = x;
            drawPoint.y = y;
        } else if (position == POSITION.RIGHT_CENTER) {
            ;
        } else if (position == POSITION.LEFT_BOTTOM) {
            ;
        } else if (position == POSITION.CENTER_BOTTOM) {
            ;
        } else if (position == POSITION.RIGHT_BOTTOM) {
            ;
        }
        return drawPoint;
    }

    /**
     * SCALE fits the whole bitmap in the view: by width when the bitmap is relatively wider than
     * the view, by height otherwise. Example: 4000x3000 in a 1080x1920 view gives 0.27 and
     * 1080x810. With no view size or bitmap it returns early, keeping the previous scale and
     * bitmap. ORIGINAL shows a copy at full size, so strokes drawn on it leave the background
     * clean, and leaves mBitmapScale unchanged.
     */
    protected void caculateBitmapScale(SHOW_TYPE type) {
        if (type == SHOW_TYPE.SCALE) {
            if (mWidth == 0 || mHeight == 0 || mBackgroundBitmap == null) {
                return;
            }
            int bitmapWidth = mBackgroundBitmap.getWidth();
            int bitmapHeight = mBackgroundBitmap.getHeight();
            int windowWith = mWidth;
            int windowHeight = mHeight;

            // Compares aspect ratios by cross-multiplying, with no float division, and uses long
            // so the products cannot overflow int: 4000*1920 = 7,680,000 >= 3000*1080 = 3,240,000,
            // so the width is fitted.
            if ((long) bitmapWidth * windowHeight >= (long) bitmapHeight * windowWith) {
                mBitmapScale = (float) windowWith / bitmapWidth;
            } else {
                mBitmapScale = (float) windowHeight / bitmapHeight;
            }
            currentBackgroundBitmap = BitmapUtil.zoomImage(mBackgroundBitmap, bitmapWidth * mBitmapScale, bitmapHeight * mBitmapScale);
        } else {
            currentBackgroundBitmap = mBackgroundBitmap == null ? null : mBackgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * Only stores the size; nothing is recomputed, so a change takes effect at the next
     * setBackgroundBitmap or rebuild.
     */
    public void setViewWidthHeight(int viewWidth, int viewHeight) {
        this.mWidth = viewWidth;
        this.mHeight = viewHeight;
    }
}
