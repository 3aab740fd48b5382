// Stands in for the early AndPermission library (com.yanzhenjie:permission 1.0.x, not on Maven Central).
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
