package com.syvolin.wscamera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

/**
 * Permission checks for screens that are not a BasePermissionActivity, and the counters of refused
 * requests (kept with com.syvolin.imageedit.utils.L, where MyConfig.setRejectPermissionCount writes).
 * With ask set, a missing grant also sends a request whose result goes to the activity.
 */
public class PermissionUtils {
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] CAMERA_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean canWrite(Context context, Activity activity) {
        return AndPermission.checkPermission(context, WRITE);
    }

    public static boolean canCamera(Context context, Activity activity) {
        return AndPermission.checkPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean haveGetPermissionForWrite(Context context, Activity activity, int reqCode, boolean ask) {
        return have(context, activity, WRITE, reqCode, ask);
    }

    public static boolean haveWriteRead(Context context, Activity activity, int reqCode, boolean ask) {
        return have(context, activity, WRITE, reqCode, ask);
    }

    public static boolean haveCameraAudio(Context context, Activity activity, int reqCode, boolean ask) {
        return have(context, activity, CAMERA_AUDIO, reqCode, ask);
    }

    private static boolean have(Context context, Activity activity, String[] permissions, int reqCode, boolean ask) {
        if (AndPermission.checkPermission(context, permissions)) {
            return true;
        }
        if (ask) {
            AndPermission.with(activity).requestCode(reqCode).permission(permissions).send();
        }
        return false;
    }

    public static int getWritePermissionFailCount(Context context) {
        return com.syvolin.imageedit.utils.L.getWritePermissionFailCount(context);
    }

    /** Counts one more refusal when storage is still not granted. */
    public static void adjustWritePermissionFailCount(Context context, Activity activity, int reqCode, boolean ask) {
        if (!haveGetPermissionForWrite(context, activity, reqCode, ask)) {
            com.syvolin.imageedit.utils.L.setWritePermissionFailCount(context, getWritePermissionFailCount(context) + 1);
        }
    }

    public static int getCameraPermissionFailCount(Context context) {
        return com.syvolin.imageedit.utils.L.getCameraPermissionFailCount(context);
    }

    /** Counts one more refusal when camera and microphone are still not both granted. */
    public static void adjustCameraPermissionFailCount(Context context, Activity activity, int reqCode, boolean ask) {
        if (!haveCameraAudio(context, activity, reqCode, ask)) {
            com.syvolin.imageedit.utils.L.setCameraPermissionFailCount(context, getCameraPermissionFailCount(context) + 1);
        }
    }
}
