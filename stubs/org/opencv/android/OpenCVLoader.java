package org.opencv.android;

/**
 * Stands in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, part of OpenCV's Android
 * SDK only). It loads the native library that the served org.openpnp:opencv jar carries for this
 * machine (Linux x86-64 or Arm64).
 */
public class OpenCVLoader {
    /** Loads OpenCV's natives; false when they cannot be loaded here. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
