/*
 * Erases painted-over areas with OpenCV inpainting. setBackgroundBitmap builds BGR mats of the
 * displayed and full-size picture plus empty masks. Each touch draws the same segment onto the
 * display mat, a translucent display overlay, the full-size picture and the full-size mask, scaled
 * by 1/mBitmapScale for the full-size pair. pressDealMat inpaints the display mat to preview the
 * result, and pressSaveMat inpaints the full-size mat and writes it as a PNG. dealFlag switches
 * drawing between picture plus overlay and the preview.
 */
package com.syvolin.wscamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.wscamera.utils.ImageUtils;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.MyTimeUtils;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * Inpainting eraser. The show mats are at display size, the save mats at the full bitmap size.
 * Each mask marks the pixels for inpaint to repair.
 */
public class PaintMatMaskDrawView extends AbstractDrawView {
    /**
     * Conversion codes passed to cvtColor.
     */
    public static int CV_GRAY2BGRA = Imgproc.COLOR_GRAY2BGRA;
    public static int CV_BGRA2GRAY = Imgproc.COLOR_BGRA2GRAY;
    public static int CV_BGRA2BGR = Imgproc.COLOR_BGRA2BGR;

    private Mat showMat;
    /**
     * Four-channel overlay while painting; pressDealMat turns it into one channel for inpaint.
     */
    private Mat showMaskPaintMat;
    private Mat saveMat;
    /**
     * One-channel full-size mask; non-zero pixels are the ones the next save repairs.
     */
    private Mat saveMaskPaintMat;
    /**
     * Segment ends in displayed-bitmap coordinates; each MOVE starts where the previous one ended.
     */
    private float startX, startY, endX, endY;
    /**
     * true while the preview is shown; the next touch then starts a new overlay.
     */
    private boolean dealFlag = false;
    private int penSize = 30;

    private Context mContex;

    public PaintMatMaskDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContex = context;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    public int getPenSize() {
        return penSize;
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap, SHOW_TYPE type, POSITION position) {
        super.setBackgroundBitmap(bitmap, type, position);
        System.gc();
        System.gc();
        dealFlag = false;
        showMat = new Mat();
        saveMat = new Mat();
        // The full-size mat comes from the caller's bitmap and the display mat from
        // currentBackgroundBitmap. In SCALE mode that bitmap exists only if the view size was set
        // first.
        Utils.bitmapToMat(bitmap, saveMat);
        // A single-channel 8-bit mask at full size.
        saveMaskPaintMat = Mat.zeros(saveMat.size(), CvType.CV_8UC1);
        cvtColor(saveMat, saveMat, CV_BGRA2BGR);
        Utils.bitmapToMat(currentBackgroundBitmap, showMat);
        cvtColor(showMat, showMat, CV_BGRA2BGR);
        showMaskPaintMat = Mat.zeros(showMat.size(), CvType.CV_8UC1);
        cvtColor(showMaskPaintMat, showMaskPaintMat, CV_GRAY2BGRA);
        // Four zero channels, so the overlay is fully transparent until strokes are drawn on it.
        showMaskPaintMat = Mat.zeros(showMat.size(), CvType.CV_8UC4);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMyMat(canvas);
    }

    private void drawMyMat(Canvas canvas) {
        if (currentBackgroundBitmap != null) {
            if (!dealFlag) {
                // 填充背景
                canvas.drawBitmap(currentBackgroundBitmap, currentDrawPoint.x, currentDrawPoint.y, mPaint);
                // The overlay is turned into a fresh bitmap on each draw and painted over the
                // picture.
                Bitmap tmpDrawBitmap = Bitmap.createBitmap((int) showMaskPaintMat.size().width, (int) showMaskPaintMat.size().height, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(showMaskPaintMat, tmpDrawBitmap);
                canvas.drawBitmap(tmpDrawBitmap, currentDrawPoint.x, currentDrawPoint.y, mPaint);
            } else {
                canvas.drawBitmap(currentBackgroundBitmap, currentDrawPoint.x, currentDrawPoint.y, mPaint);
            }
        }
    }

    public boolean pressSaveMat(String path) {
        L.l("=======save====currentBitmap==:" + currentBackgroundBitmap);
        if (currentBackgroundBitmap != null) {
            // Repairs the full-size picture in place, so earlier repairs stay in saveMat. The mask
            // is then cleared so the next save repairs only new strokes.
            inpaint(saveMat, saveMaskPaintMat, saveMat);
            Bitmap tmpDrawBitmap = Bitmap.createBitmap((int) saveMat.size().width, (int) saveMat.size().height, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(saveMat, tmpDrawBitmap);
            saveMaskPaintMat = Mat.zeros(saveMat.size(), CvType.CV_8UC1);
            String filename = AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString() + ".png";
            boolean result = BitmapUtil.saveBitmap(tmpDrawBitmap, path, filename);
            if (result) {
                String picPath = path + File.separator + filename;
                // On success the file is passed to the media scan so other apps can find it.
                ImageUtils.scanImageFile(mContex, picPath);
            }
            return result;
        }
        return false;
    }

    public boolean pressDealMat() {
        if (currentBackgroundBitmap != null) {
            // inpaint needs a one-channel mask, so the BGRA overlay becomes gray; showMat already
            // has three channels, so its conversion only copies.
            cvtColor(showMaskPaintMat, showMaskPaintMat, CV_BGRA2GRAY);
            cvtColor(showMat, showMat, CV_BGRA2BGR);
            inpaint(showMat, showMaskPaintMat, showMat);
            Bitmap tmpDrawBitmap = Bitmap.createBitmap((int) showMat.size().width, (int) showMat.size().height, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(showMat, tmpDrawBitmap);
            // The preview replaces the displayed bitmap, and showMat keeps the repaired pixels, so
            // a later deal builds on them.
            currentBackgroundBitmap = tmpDrawBitmap;
            dealFlag = true;
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentBackgroundBitmap != null) {
            // Converts the touch to picture coordinates by removing the offset of the displayed
            // bitmap.
            float dstEventX = event.getX() - currentDrawPoint.x;
            float dstEventY = event.getY() - currentDrawPoint.y;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (dealFlag) {
                    dealFlag = false;
                    // Starts a fresh empty overlay after a preview, dropping the mask strokes
                    // already repaired.
                    cvtColor(showMaskPaintMat, showMaskPaintMat, CV_GRAY2BGRA);
                    showMaskPaintMat = Mat.zeros(showMat.size(), CvType.CV_8UC4);
                }
                startX = dstEventX;
                startY = dstEventY;
                // Equal ends make a DOWN draw a dot the width of the pen.
                endX = startX;
                endY = startY;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                startX = endX;
                startY = endY;
                endX = dstEventX;
                endY = dstEventY;
            }
            // Alpha 90 of 255 lets the picture show through the marked stroke.
            line(showMaskPaintMat, startX, startY, endX, endY, 100, 0, 0, 90, getPenSize(), Imgproc.LINE_4, 0);
            // These pixels also lie in the mask, so inpaint replaces the red marking.
            lineRGB(showMat, startX, startY, endX, endY, 255, 0, 0, getPenSize(), Imgproc.LINE_4, 0);
            // Full-size coordinates and width are divided by the scale: at 0.27, x 540 becomes
            // 2000 and pen 30 becomes (int) 111.1 = 111.
            lineR(saveMat, startX * (1 / mBitmapScale), startY * (1 / mBitmapScale), endX * (1 / mBitmapScale), endY * (1 / mBitmapScale), 255, (int) (getPenSize() * (1 / mBitmapScale)), Imgproc.LINE_4, 0);
            lineR(saveMaskPaintMat, startX * (1 / mBitmapScale), startY * (1 / mBitmapScale), endX * (1 / mBitmapScale), endY * (1 / mBitmapScale), 255, (int) (getPenSize() * (1 / mBitmapScale)), Imgproc.LINE_4, 0);
            invalidate();
        }
        return true;
    }

    public void inpaint(Mat src, Mat mask, Mat dst) {
        // Telea inpainting with a radius of 3 fills every pixel the mask marks non-zero, working
        // from the pixels around it.
        Photo.inpaint(src, mask, dst, 3, Photo.INPAINT_TELEA);
    }

    public void line(Mat mat, float startX, float startY, float endX, float endY, int red, int green, int blue, int alpha, int brushSize, int lineType, int shift) {
        Imgproc.line(mat, new Point(startX, startY), new Point(endX, endY), new Scalar(red, green, blue, alpha), brushSize, lineType, shift);
    }

    /** A mat that already has the conversion's channels is left as it is. */
    public void cvtColor(Mat src, Mat dst, int code) {
        // Expected channel count after the conversion: gray 1, BGR 3, any other code 4.
        int channels = code == CV_BGRA2GRAY ? 1 : code == CV_BGRA2BGR ? 3 : 4;
        if (src.channels() == channels) {
            src.copyTo(dst);
            return;
        }
        Imgproc.cvtColor(src, dst, code);
    }

    public void lineRGB(Mat mat, float x, float y, float x2, float y2, int redValue, int green, int blue, int penSize, int lineType, int shift) {
        Imgproc.line(mat, new Point(x, y), new Point(x2, y2), new Scalar(redValue, green, blue), penSize, lineType, shift);
    }

    public void lineR(Mat mat, float x, float y, float x2, float y2, int redValue, int penSize, int lineType, int shift) {
        // A one-value Scalar sets only the first channel: 255 on the one-channel mask, and the
        // first of the three channels on saveMat.
        Imgproc.line(mat, new Point(x, y), new Point(x2, y2), new Scalar(redValue), penSize, lineType, shift);
    }
}
