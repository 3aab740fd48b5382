package com.syvolin.moutianshuiyinwang.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvolin.moutianshuiyinwang.camera.view.CameraView.FlashMode;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar;
import com.syvolin.moutianshuiyinwang.utils.DpiHelper;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;

import java.io.File;
import java.util.List;

/**
 * The camera part of the camera screen: the live preview (CameraView), the watermark over it
 * (ImgWaterMarkImageView, which the user moves) and an upright bar for the watermark's alpha.
 * A picture taken is handed on as the preview showed it, so the watermark's place on the view is
 * its place on the picture.
 */
public class CameraContainer extends FrameLayout implements Camera.PictureCallback {
    public interface TakePictureListener {
        void onTakePictureEnd(Bitmap originalBitmap);

        void onAnimtionEnd(Bitmap thumbnail, boolean success);

        void onTakePictureWithWatermarkEnd(ImgWaterMarkImageView watermarkImgView, Bitmap orignalBitmap);
    }

    private final CameraView mCameraView;
    private final ImgWaterMarkImageView mWaterMarkImageView;
    private final VerticalSeekBar mVerticalAlphaSeekBar;
    private TakePictureListener mListener;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWaterMarkImageView = new ImgWaterMarkImageView(context);
        mWaterMarkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mWaterMarkImageView.setWaterMarkBitamp(lastWaterMark(context));
        mWaterMarkImageView.setEditable(true);
        addView(mWaterMarkImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVerticalAlphaSeekBar = new VerticalSeekBar(context);
        mVerticalAlphaSeekBar.setMax(255);
        addView(mVerticalAlphaSeekBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (200 * getResources().getDisplayMetrics().density), Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    /** The watermark chosen last time (MyConfig), drawn as the screens draw it; null when none was made yet. */
    private static Bitmap lastWaterMark(Context context) {
        int type = MyConfig.getDefaultWatermarkWatermarkType(context);
        if (type == MyConfig.WATERMARK_TYPE_WORD) {
            String text = MyConfig.getDefaultWatermarkText(context);
            return text.isEmpty() ? null : ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(context),
                    MyConfig.getDefaultWatermarkBackgroundColor(context), new float[]{5, 2, 2, MyConfig.getDefaultWatermarkShadowColor(context)},
                    text, MyConfig.getDefaultWatermarkAlpha(context), MyConfig.getDefaultTypeface(context), null, DpiHelper.getDpi(context));
        }
        Bitmap picture = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(context));
        if (picture != null && type == MyConfig.WATERMARK_TYPE_PICTURE) {
            int height = MyConfig.getImgWatermarkHeight();
            picture = ThumbnailUtils.extractThumbnail(picture, (int) (height * (double) picture.getWidth() / picture.getHeight()), height);
        }
        return ImageUtil.getTransparentBitmap(picture, MyConfig.getDefaultWatermarkAlpha(context));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            mWaterMarkImageView.setCenterPoint(new PointF(w / 2f, h / 2f)); // the mark starts in the middle
        }
    }

    public VerticalSeekBar getVerticalAlphaSeekBar() {
        return mVerticalAlphaSeekBar;
    }

    public ImgWaterMarkImageView getWaterMarkImageView() {
        return mWaterMarkImageView;
    }

    /** The folder the pictures of this camera go to; made here if it is not there. */
    public void setRootPath(String rootPath) {
        new File(rootPath).mkdirs();
    }

    public FlashMode getFlashMode() {
        return mCameraView.getFlashMode();
    }

    public void setFlashMode(FlashMode flashMode) {
        mCameraView.setFlashMode(flashMode);
    }

    public List<Camera.Size> getPictureSizeList() {
        return mCameraView.getPictureSizeList();
    }

    public void setSelectedsize(Camera.Size size) {
        mCameraView.setPictureSize(size);
    }

    public void switchCamera() {
        mCameraView.switchCamera();
    }

    /** A touch on the screen outside the watermark focuses the camera there. */
    public void onCameraFocus(MotionEvent event) {
        ImgWaterMarkImageView mark = mWaterMarkImageView;
        float x = event.getX(), y = event.getY();
        boolean onMark = mark.getWaterMarkBitmap() != null && x >= mark.mViewMinX && x <= mark.mViewMaxX
                && y >= mark.mViewMinY && y <= mark.mViewMinY + mark.mViewHeight;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !onMark) {
            mCameraView.focus(x, y);
        }
    }

    /** Takes a picture for the listener; false when the camera cannot take one now. */
    public boolean takePicture(TakePictureListener listener) {
        mListener = listener;
        return mCameraView.takePicture(this);
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        mCameraView.startPreview(); // taking a picture stops the preview
        // handed on in a later turn of the main loop, after takePicture has returned
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = mCameraView.toPreviewPicture(data, getWidth(), getHeight());
                mListener.onTakePictureEnd(picture);
                if (picture != null) {
                    mListener.onTakePictureWithWatermarkEnd(mWaterMarkImageView, picture);
                }
                mListener.onAnimtionEnd(picture, picture != null);
            }
        });
    }
}
