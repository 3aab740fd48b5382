// Stands in for the early AndPermission library (com.yanzhenjie:permission 1.0.x, not on Maven Central):
// the outcome of a permission request.
package com.yanzhenjie.permission;

public interface PermissionListener {
    void onSucceed(int requestCode);

    void onFailed(int requestCode);
}
