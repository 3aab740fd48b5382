/*
 * Draws shapes or freehand strokes over a background picture, with undo and redo. Touch events
 * feed the current DrawTool; on ACTION_UP a clone with its own paint is committed to
 * allDrawToolsList, tagged with a layer index. onDraw switches on mActionTag: 0 shows live drawing
 * and bakes the tool into the displayed bitmap once it reports done, while 1 and 2 rebuild the
 * displayed bitmap and undo or redo one stroke. Committed strokes stay in display coordinates, so
 * saving either replays them on the display-size bitmap or scales them up onto the full-size
 * source.
 */
package com.syvolin.wscamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.wscamera.utils.KuaiquConfig;
import com.syvolin.wscamera.view.drawtool.DrawTool;
import com.syvolin.wscamera.view.drawtool.DrawToolFactory;
import com.syvolin.wscamera.view.drawtool.EndDrawTool;
import com.syvolin.wscamera.view.drawtool.MyPaint;
import com.syvolin.wscamera.view.drawtool.PenDrawTool;

import java.util.ArrayList;

public class CoverPaintDrawView extends AbstractDrawView {
    private Context mContext = null;
    /**
     * Mode read by onDraw: 0 drawing, 1 undo, 2 redo. It is static, so every instance of this view
     * reads and writes the same value.
     */
    private static int mActionTag = 0;
    private Handler handler;
    private DrawTool mDrawTool;
    /**
     * Committed strokes in paint order; each redraw replays them from first to last.
     */
    private ArrayList<DrawTool> allDrawToolsList = new ArrayList<DrawTool>();
    /**
     * Undone strokes with the last one undone at the end, where redo takes it from.
     */
    private ArrayList<DrawTool> leftDrawToolsList = new ArrayList<DrawTool>();

    public CoverPaintDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The starting tool is built from the stored tool style setting.
        mDrawTool = DrawToolFactory.createDrawTool(context, KuaiquConfig.getDrawToolStyle(mContext));
    }

    /**
     * Alpha is applied again after the colour because Paint.setColor also replaces alpha with the
     * colour's own alpha byte.
     */
    public void setDrawToolColor(int rgbColor) {
        mDrawTool.paint.setColor(rgbColor);
        mDrawTool.paint.setAlpha(KuaiquConfig.getDrawToolAlpha(mContext));
        KuaiquConfig.setDrawToolColor(mContext, rgbColor);
    }

    /**
     * Like the other setters, this changes only the live tool's paint; committed strokes keep the
     * copy they got at ACTION_UP.
     */
    public void setDrawToolStrokeWidth(float penSize) {
        mDrawTool.paint.setStrokeWidth(penSize);
        KuaiquConfig.setDrawToolPensize(mContext, (int) penSize);
    }

    public void setDrawToolAlpha(int drawToolAlpha) {
        mDrawTool.paint.setAlpha(drawToolAlpha);
        KuaiquConfig.setDrawToolAlpha(mContext, drawToolAlpha);
    }

    public void setDrawToolFill() {
        mDrawTool.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap, SHOW_TYPE type, POSITION position) {
        super.setBackgroundBitmap(bitmap, type, position);
        // Hands the displayed bitmap's offset to the tool, since touch coordinates are in view
        // space.
        mDrawTool.canvasMarginLeft = this.currentDrawPoint.x;
        mDrawTool.canvasMarginTop = this.currentDrawPoint.y;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mActionTag == 0) {
            HandWriting(canvas);
        } else if (mActionTag == 1 || mActionTag == 2) {
            rebackDraw(canvas, mActionTag);
        }
    }

    /**
     * true undoes one stroke, false redoes one; the work happens in the next onDraw.
     */
    public void setRebackDraw(boolean backDrawFlag) {

        if (backDrawFlag) {
            mActionTag = 1;
        } else {
            mActionTag = 2;
        }
        invalidate();
    }

    public void setDrawTool(DrawTool tool) {
        this.mDrawTool = tool;
        // currentDrawPoint is null until setBackgroundBitmap has run, so this must be called after
        // it.
        mDrawTool.canvasMarginLeft = this.currentDrawPoint.x;
        mDrawTool.canvasMarginTop = this.currentDrawPoint.y;
    }

    /**
     * Rebuilds the display-sized bitmap from the background, so that strokes already drawn into it
     * are not drawn twice, replays every committed stroke, in order, onto it and saves it.
     */
    public boolean reDrawBitmap(String path, String fileName) {
        boolean saveResult = false;
        caculateBitmapScale(currentType);
        if (currentBackgroundBitmap != null) {
            Canvas canvas = new Canvas(currentBackgroundBitmap);
            for (int i = 0; i < allDrawToolsList.size(); i++) {
                DrawTool drawTool = allDrawToolsList.get(i);
                drawTool.drawTool(canvas);
            }
            // Returns false when there is no displayed bitmap, as in SCALE mode before the view
            // size is known.
            saveResult = BitmapUtil.saveBitmap(currentBackgroundBitmap, path, fileName);
        }
        return saveResult;
    }

    /**
     * Maps each stroke from display size to full size by 1/mBitmapScale. Example: at scale 0.27,
     * width 10 becomes about 37 and x 540 becomes 2000. Widths and coordinates are changed on
     * copies of the strokes, drawn onto a copy of the background, so the stored strokes and the
     * background stay as they are for later draws, undo and saves.
     */
    public boolean reDrawBigBitmap(String path, String fileName) {
        boolean saveResult = false;
        if (mBackgroundBitmap != null) {
            Bitmap bigBitmap = mBackgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bigBitmap);
            for (int i = 0; i < allDrawToolsList.size(); i++) {
                DrawTool drawTool;
                try {
                    drawTool = (DrawTool) allDrawToolsList.get(i).clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // A stroke that cannot be cloned is left out of the saved picture; the others
                    // are still drawn.
                    continue;
                }
                // A pen stroke keeps its shape as a Path, so it is mapped with a scale matrix; the
                // other tools are defined by two corners, which are scaled one by one. The stroke
                // width is scaled in both cases.
                if (drawTool instanceof PenDrawTool) {
                    drawTool.paint.setStrokeWidth(drawTool.paint.getStrokeWidth() * (1 / mBitmapScale));
                    PenDrawTool tmpPenDrawTool = (PenDrawTool) drawTool;
                    Path originPath = tmpPenDrawTool.getPath();
                    Path dstPath = new Path();

                    Matrix mapMatrix = new Matrix();
                    mapMatrix.postScale(1 / mBitmapScale, 1 / mBitmapScale);
                    originPath.transform(mapMatrix, dstPath);

                    tmpPenDrawTool.setPath(dstPath);
                } else {
                    drawTool.paint.setStrokeWidth(drawTool.paint.getStrokeWidth() * (1 / mBitmapScale));
                    drawTool.startX *= (1 / mBitmapScale);
                    drawTool.startY *= (1 / mBitmapScale);
                    drawTool.endX *= (1 / mBitmapScale);
                    drawTool.endY *= (1 / mBitmapScale);
                }
                drawTool.drawTool(canvas);
            }

            saveResult = BitmapUtil.saveBitmap(bigBitmap, path, fileName);
        }
        return saveResult;
    }

    public ArrayList<DrawTool> getAllDrawToolsList() {
        return allDrawToolsList;
    }

    /**
     * Commits a box drawn with the current tool over the top-left part of the picture, where a
     * video's logo usually sits, and shows it as a finished stroke.
     */
    public void addDefaultRepaintVideoDrawTool() {
        try {
            DrawTool box = (DrawTool) mDrawTool.clone();
            int width = currentBackgroundBitmap.getWidth();
            int height = currentBackgroundBitmap.getHeight();
            // Example: a displayed 1080x810 bitmap gives a box from (54, 40.5) to (378, 162);
            // width * 7 is an int product before the float division.
            box.startX = width / 20f;
            box.startY = height / 20f;
            box.endX = width * 7 / 20f;
            box.endY = height / 5f;
            // The layer index is the count of committed plus undone strokes, so redo can put the
            // box back at this position.
            box.layerIndex = allDrawToolsList.size() + leftDrawToolsList.size();
            allDrawToolsList.add(box);
            // Drawn straight into the displayed bitmap, because HandWriting bakes only the live
            // tool into it.
            box.drawTool(new Canvas(currentBackgroundBitmap));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        mActionTag = 0;
        invalidate();
    }

    public void clearDrawTool() {
        // Mode 1 makes the next onDraw rebuild the displayed bitmap from the background; with both
        // lists empty, it shows the bare picture.
        mActionTag = 1;
        allDrawToolsList.clear();
        leftDrawToolsList.clear();
        invalidate();
    }

    private void rebackDraw(Canvas canvas, int rebackTag) {
        // This rebuilds currentBackgroundBitmap from mBackgroundBitmap, dropping strokes already
        // drawn into it; the remaining list is then replayed and the result shown.
        caculateBitmapScale(currentType);
        if (currentBackgroundBitmap != null) {
            DrawTool tmpDrawTool;
            if (rebackTag == 1) {
                // Undo moves the last committed stroke to the undone list, then replays the rest
                // onto the rebuilt bitmap.
                if (allDrawToolsList.size() > 0) {
                    tmpDrawTool = allDrawToolsList.get(allDrawToolsList.size() - 1);
                    if (tmpDrawTool != null) {
                        leftDrawToolsList.add(tmpDrawTool);
                        allDrawToolsList.remove(allDrawToolsList.size() - 1);
                    }
                    for (int i = 0; i < allDrawToolsList.size(); i++) {
                        DrawTool tmpTool = allDrawToolsList.get(i);
                        tmpTool.drawTool(new Canvas(currentBackgroundBitmap));
                    }
                } else {
                    allDrawToolsList.clear();
                }
            } else if (rebackTag == 2) {
                if (leftDrawToolsList.size() > 0) {
                    tmpDrawTool = leftDrawToolsList.get(leftDrawToolsList.size() - 1);
                    if (tmpDrawTool != null) {
                        // Redo inserts the stroke at its layer index when that fits. Example:
                        // A(0), B(1), C(2), undo C then B leaves [A] and [C, B]. Redoing B inserts
                        // at 1 to give [A, B], and redoing C inserts at 2 to give [A, B, C]. An
                        // index past the list's size appends instead.
                        if (tmpDrawTool.layerIndex > allDrawToolsList.size()) {
                            allDrawToolsList.add(tmpDrawTool);
                        } else {
                            allDrawToolsList.add(tmpDrawTool.layerIndex, tmpDrawTool);
                        }
                        leftDrawToolsList.remove(leftDrawToolsList.size() - 1);
                    }
                } else {
                    leftDrawToolsList.clear();
                }
                if (allDrawToolsList.size() > 0) {
                    for (int i = 0; i < allDrawToolsList.size(); i++) {
                        DrawTool tmpTool = allDrawToolsList.get(i);
                        tmpTool.drawTool(new Canvas(currentBackgroundBitmap));
                    }
                }
            }
            canvas.drawBitmap(currentBackgroundBitmap, currentDrawPoint.x, currentDrawPoint.y, mPaint);
            // Back to drawing mode so later invalidates do not undo or redo again.
            mActionTag = 0;
        } else {
            mActionTag = 0;
        }
    }

    /**
     * When the tool reports done, it is baked permanently into the displayed bitmap and shows from
     * the next draw on. Otherwise the unfinished shape is drawn only on the view canvas, leaving
     * the bitmap unchanged. The current tool must be an EndDrawTool for the casts.
     */
    private void HandWriting(Canvas canvas) {
        if (currentBackgroundBitmap != null) {
            if (((EndDrawTool) mDrawTool).getDoneFlag()) {
                // 填充背景，清除画笔做过的痕迹
                canvas.drawBitmap(currentBackgroundBitmap, currentDrawPoint.x, currentDrawPoint.y, mPaint);
                Canvas mCurrentBackgroundBitmapCanvas = new Canvas(currentBackgroundBitmap);
                mDrawTool.drawTool(mCurrentBackgroundBitmapCanvas);
                ((EndDrawTool) mDrawTool).setDoneFlag(false);
            } else {
                // 填充背景
                canvas.drawBitmap(currentBackgroundBitmap, currentDrawPoint.x, currentDrawPoint.y, mPaint);
                // Keeps the live preview inside the picture's rectangle.
                canvas.clipRect(new Rect(currentDrawPoint.x, currentDrawPoint.y, currentBackgroundBitmap.getWidth() + currentDrawPoint.x, currentBackgroundBitmap.getHeight() + currentDrawPoint.y));
                mDrawTool.drawTool(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including the one that ends the gesture, goes to the live tool in view
        // coordinates before any stroke is committed.
        mDrawTool.setDrawPoint(event.getX(), event.getY(), event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            try {
                // The committed copy gets a new MyPaint with the live style, colour, alpha and
                // width, so later changes to the live tool's paint leave it alone. Round joins and
                // caps are set only here.
                DrawTool curDraw = (DrawTool) mDrawTool.clone();
                curDraw.paint = new MyPaint();
                curDraw.paint.setStyle(mDrawTool.paint.getStyle());
                curDraw.paint.setAntiAlias(true);
                curDraw.paint.setColor(mDrawTool.paint.getColor());
                curDraw.paint.setAlpha(mDrawTool.paint.getAlpha());
                curDraw.paint.setStrokeWidth(mDrawTool.paint.getStrokeWidth());
                curDraw.paint.setStrokeJoin(Paint.Join.ROUND);
                curDraw.paint.setStrokeCap(Paint.Cap.ROUND);
                curDraw.layerIndex = allDrawToolsList.size() + leftDrawToolsList.size();
                allDrawToolsList.add(curDraw);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        invalidate();
        // Returning true keeps this view receiving the MOVE and UP events of the gesture.
        return true;
    }
}
