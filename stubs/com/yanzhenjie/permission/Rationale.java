// Stands in for the early AndPermission library (com.yanzhenjie:permission 1.0.x, not on Maven Central):
// a request paused while the app explains why it asks.
package com.yanzhenjie.permission;

public interface Rationale {
    /** Goes on with the system request. */
    void resume();

}
