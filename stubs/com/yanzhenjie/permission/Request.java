// Stands in for the early AndPermission library (com.yanzhenjie:permission 1.0.x, not on Maven Central):
// one permission request built by AndPermission.with(activity), sent through ActivityCompat.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

public class Request implements Rationale {
    private final Activity mActivity;
    private int mRequestCode;
    private RationaleListener mRationaleListener;
    private String[] mPermissions = {};

    Request(Activity activity) {
        mActivity = activity;
    }

    public Request requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        mRationaleListener = listener;
        return this;
    }

    public Request permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Everything already granted: the activity gets its result at once. Otherwise the rationale
     * listener is asked first when the system would show a rationale, then the system request.
     */
    public void send() {
        if (AndPermission.checkPermission(mActivity, mPermissions)) {
            deliver(PackageManager.PERMISSION_GRANTED);
        } else if (mRationaleListener != null
                && AndPermission.getShouldShowRationalePermissions(mActivity, mPermissions)) {
            mRationaleListener.showRequestPermissionRationale(mRequestCode, this);
        } else {
            resume();
        }
    }

    @Override
    public void resume() {
        ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
    }

    private void deliver(int result) {
        int[] results = new int[mPermissions.length];
        Arrays.fill(results, result);
        mActivity.onRequestPermissionsResult(mRequestCode, mPermissions, results);
    }
}
