/*
 * Draws a watermark bitmap over the view's own image and lets the user place it by touch. The
 * placement is three values, centre, scale and degree, which drawMatrix turns into one matrix used
 * for drawing, hit testing, the public box fields and getWaterMarkPosition. onTouchEvent changes
 * those values: a press inside the mark starts a gesture, one finger moves the centre, a second
 * finger pinches the scale and twists the rotation, and a press released without movement is
 * reported as a tap. Each change runs updateBounds before invalidate, so the box fields match what
 * is drawn.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that carries a watermark bitmap the user drags with one finger and scales and
 * rotates with two. The public fields give the on-screen box of the placed watermark in view px.
 */
public class ImgWaterMarkImageView extends ImageView {
    /**
     * The first method receives every touch event before any handling; the second is called on a
     * press inside the mark that is released without a drag or pinch.
     */
    public interface OnWaterMarkViewTouchListener {
        void onWaterMarkViewTouchEvent(MotionEvent event);

        void onTouchInTheWaterMark();
    }

    /**
     * Axis-aligned box around the placed mark, rewritten by updateBounds; all zero while no
     * watermark bitmap is set.
     */
    public float mViewWidth, mViewHeight, mViewMinX, mViewMinY, mViewMaxX;

    private Bitmap mWaterMarkBitmap;
    private final PointF mCenter = new PointF();
    private float mScale = 1f;
    private float mDegree = 0f;
    /**
     * Widens both the dashed frame and the touch area by this many px beyond the bitmap edges,
     * measured in bitmap space.
     */
    private int mFramePadding;
    private boolean mEditable;
    /**
     * While true, a picture with a positive intrinsic width turns off all dragging in
     * onTouchEvent.
     */
    private boolean mPictureFixesMark;
    private OnWaterMarkViewTouchListener mListener;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mTouchInMark, mMoved;
    /**
     * Gesture state: last single-finger point, plus distance, angle, scale and degree captured
     * when the second finger lands.
     */
    private float mLastX, mLastY, mStartDistance, mStartAngle, mStartScale, mStartDegree;

    public ImgWaterMarkImageView(Context context) {
        this(context, null);
    }

    public ImgWaterMarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2);
        mFramePaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    /** Shows a picture under the mark; with editable false the mark stays put until the picture is cleared. */
    public void setImageBitmap(Bitmap bitmap, boolean editable) {
        setImageBitmap(bitmap);
        mPictureFixesMark = !editable;
    }

    public void setWaterMarkBitamp(Bitmap bitmap) {
        mWaterMarkBitmap = bitmap;
        updateBounds();
        invalidate();
    }

    public Bitmap getWaterMarkBitmap() {
        return mWaterMarkBitmap;
    }

    /** The watermark's scale and rotation (no translation), times scale. */
    public Matrix getWaterMarkMatrix(float scale) {
        Matrix matrix = new Matrix();
        // Translation is left out, so this matrix only resizes and turns a bitmap, for example one
        // drawn at another resolution.
        matrix.setScale(mScale * scale, mScale * scale);
        matrix.postRotate(mDegree);
        return matrix;
    }

    /** The watermark bitmap's full placement in view px, times scale. */
    public WaterMarkPosition getWaterMarkPosition(float scale) {
        WaterMarkPosition position = new WaterMarkPosition();
        position.matrix.set(drawMatrix());
        // postScale also scales the centre offset, so scale 2 moves a centre at (300, 400) to
        // (600, 800), mapping view px onto a picture twice the size.
        position.matrix.postScale(scale, scale);
        return position;
    }

    public PointF getCenterPoint() {
        return new PointF(mCenter.x, mCenter.y);
    }

    public void setCenterPoint(PointF center) {
        mCenter.set(center.x, center.y);
        updateBounds();
        invalidate();
    }

    public void setFramePadding(int padding) {
        mFramePadding = padding;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setOnWaterMarkViewTouchListener(OnWaterMarkViewTouchListener listener) {
        mListener = listener;
    }

    /**
     * Moves the bitmap centre to the origin, scales and rotates about it, then shifts it to
     * mCenter: a 100x50 bitmap at scale 2, 0 degrees and centre (300, 400) covers x 200..400 and y
     * 350..450.
     */
    private Matrix drawMatrix() {
        Matrix matrix = new Matrix();
        if (mWaterMarkBitmap != null) {
            matrix.setTranslate(-mWaterMarkBitmap.getWidth() / 2f, -mWaterMarkBitmap.getHeight() / 2f);
        }
        matrix.postScale(mScale, mScale);
        matrix.postRotate(mDegree);
        matrix.postTranslate(mCenter.x, mCenter.y);
        return matrix;
    }

    private RectF markRect() {
        // Needs a non-null bitmap; mapRect returns the box around the turned corners, so at 90
        // degrees the width and height swap.
        RectF rect = new RectF(0, 0, mWaterMarkBitmap.getWidth(), mWaterMarkBitmap.getHeight());
        drawMatrix().mapRect(rect);
        return rect;
    }

    private void updateBounds() {
        if (mWaterMarkBitmap == null) {
            mViewWidth = mViewHeight = mViewMinX = mViewMinY = mViewMaxX = 0;
            return;
        }
        RectF rect = markRect();
        mViewWidth = rect.width();
        mViewHeight = rect.height();
        mViewMinX = rect.left;
        mViewMinY = rect.top;
        mViewMaxX = rect.right;
    }

    private boolean isInMark(float x, float y) {
        if (mWaterMarkBitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap coordinates makes the test follow the rotated shape
        // rather than its bounding box.
        drawMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= -mFramePadding && point[1] >= -mFramePadding
                && point[0] <= mWaterMarkBitmap.getWidth() + mFramePadding
                && point[1] <= mWaterMarkBitmap.getHeight() + mFramePadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWaterMarkBitmap == null || mWaterMarkBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mWaterMarkBitmap, drawMatrix(), null);
        if (mEditable) {
            canvas.save();
            // Concatenating the same matrix makes the dashed frame scale and rotate with the mark.
            canvas.concat(drawMatrix());
            canvas.drawRect(-mFramePadding, -mFramePadding, mWaterMarkBitmap.getWidth() + mFramePadding,
                    mWaterMarkBitmap.getHeight() + mFramePadding, mFramePaint);
            canvas.restore();
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Direction in degrees from pointer 0 to pointer 1; only differences of it are used.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            mListener.onWaterMarkViewTouchEvent(event);
        }
        // a picture shown under the mark fixes it (a cleared picture leaves a drawable without width)
        if (!mEditable || (mPictureFixesMark && getDrawable() != null && getDrawable().getIntrinsicWidth() > 0)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchInMark = isInMark(event.getX(), event.getY());
                mMoved = false;
                mLastX = event.getX();
                mLastY = event.getY();
                // Returning false for a press outside the mark means this view gets no further
                // events of that gesture.
                return mTouchInMark;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; scale and degree are then set from these
                // snapshots, not added step by step.
                if (event.getPointerCount() == 2) {
                    mStartDistance = distance(event);
                    mStartAngle = angle(event);
                    mStartScale = mScale;
                    mStartDegree = mDegree;
                    mTouchInMark = true;
                    // Marks the gesture as moved, so releasing after a pinch is never reported as
                    // a tap.
                    mMoved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mTouchInMark) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    // A zero starting distance would divide by zero, so the scale then stays
                    // unchanged.
                    if (mStartDistance > 0) {
                        mScale = mStartScale * distance(event) / mStartDistance;
                    }
                    // Example: start degree 5, start angle 10, current angle 40 gives 35 degrees.
                    mDegree = mStartDegree + angle(event) - mStartAngle;
                } else {
                    float dx = event.getX() - mLastX, dy = event.getY() - mLastY;
                    // A drag starts only once one step exceeds 4 px in x plus y; after that every
                    // step moves the centre, however small.
                    if (Math.abs(dx) + Math.abs(dy) > 4 || mMoved) {
                        mCenter.offset(dx, dy);
                        mMoved = true;
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                updateBounds();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Resets the last point to the finger that stays, so the next one-finger move does
                // not jump by the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap needs a press inside the mark and no drag or pinch.
                if (mTouchInMark && !mMoved && mListener != null) {
                    mListener.onTouchInTheWaterMark();
                }
                mTouchInMark = false;
                return true;
            default:
                return mTouchInMark;
        }
    }
}
