package com.syvolin.moutianshuiyinwang.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.syvolin.wscamera.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The live preview of the device's camera (android.hardware.Camera). The camera opens with the
 * view, previews while the surface is there and is released when the surface or the view goes.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    /** Flash settings; their names are the camera's flash-mode values. MyConfig keeps the ordinal. */
    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    private Camera mCamera;
    private int mCameraId;
    private boolean mFront;
    private int mDisplayOrientation;
    private boolean mHaveSurface;
    private FlashMode mFlashMode = FlashMode.OFF;
    private Camera.Size mPictureSize;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
        openCamera();
    }

    private void openCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            mFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // turn the preview like the screen (the camera documentation's formula)
            int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            mDisplayOrientation = mFront ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
            mCamera = Camera.open(mCameraId);
            mCamera.setDisplayOrientation(mDisplayOrientation);
            setFlashMode(mFlashMode);
            if (mPictureSize != null) {
                setPictureSize(mPictureSize); // kept when the camera opens again after the screen was away
            }
            startPreview();
        } catch (RuntimeException e) {
            L.l("camera " + mCameraId + " does not open: " + e);
            mCamera = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    void startPreview() {
        if (mCamera != null && mHaveSurface) {
            try {
                mCamera.setPreviewDisplay(getHolder());
                mCamera.startPreview();
            } catch (Exception e) {
                L.l("no preview: " + e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHaveSurface = true;
        if (mCamera == null) {
            openCamera();
        } else {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHaveSurface = false;
        releaseCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseCamera();
    }

    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    /** Keeps the mode and gives it to the camera when the camera offers it. */
    public void setFlashMode(FlashMode flashMode) {
        mFlashMode = flashMode;
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        String value = flashMode.name().toLowerCase(Locale.US);
        if (supported != null && supported.contains(value)) {
            parameters.setFlashMode(value);
            mCamera.setParameters(parameters);
        }
    }

    /** The picture sizes the camera offers (none while no camera is open). */
    public List<Camera.Size> getPictureSizeList() {
        return mCamera == null ? new ArrayList<Camera.Size>() : mCamera.getParameters().getSupportedPictureSizes();
    }

    public void setPictureSize(Camera.Size size) {
        mPictureSize = size;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPictureSize(size.width, size.height);
            mCamera.setParameters(parameters);
        }
    }

    /** Goes over to the next camera of the device (back and front); nothing when there is only one. */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            releaseCamera();
            mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
            mPictureSize = null; // the other camera offers its own sizes
            openCamera();
        }
    }

    /** Focuses on the point x, y of this view. */
    public void focus(float x, float y) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                // the camera's areas run from -1000 to 1000 across the sensor, which is turned and mirrored like the preview
                Matrix toView = new Matrix();
                toView.setScale(mFront ? -1 : 1, 1);
                toView.postRotate(mDisplayOrientation);
                toView.postScale(getWidth() / 2000f, getHeight() / 2000f);
                toView.postTranslate(getWidth() / 2f, getHeight() / 2f);
                Matrix toCamera = new Matrix();
                toView.invert(toCamera);
                float[] point = {x, y};
                toCamera.mapPoints(point);
                int cx = Math.max(-900, Math.min(900, (int) point[0])), cy = Math.max(-900, Math.min(900, (int) point[1]));
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000)));
                mCamera.setParameters(parameters);
            }
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(null);
        } catch (RuntimeException e) {
            L.l("no focus: " + e);
        }
    }

    /** Takes a picture; false when no camera is open or the camera refuses. */
    public boolean takePicture(Camera.PictureCallback callback) {
        if (mCamera == null) {
            return false;
        }
        try {
            mCamera.takePicture(null, null, callback);
            return true;
        } catch (RuntimeException e) {
            L.l("takePicture: " + e);
            return false;
        }
    }

    /** The JPEG the camera took, turned and mirrored as the preview showed it and stretched over width x height; null if it does not decode. */
    public Bitmap toPreviewPicture(byte[] jpeg, int width, int height) {
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (picture == null || width == 0 || height == 0) {
            return null;
        }
        boolean turned = mDisplayOrientation % 180 != 0;
        Matrix matrix = new Matrix();
        matrix.setScale(mFront ? -1 : 1, 1);
        matrix.postRotate(mDisplayOrientation);
        matrix.postScale((float) width / (turned ? picture.getHeight() : picture.getWidth()),
                (float) height / (turned ? picture.getWidth() : picture.getHeight()));
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }
}
