// Stand-in for vn.tungdx.mediapicker.CropListener of the android-media-picker library (not served by
// Maven Central).
package vn.tungdx.mediapicker;

/** Told by the crop screen when a photo has been cropped. */
public interface CropListener {
    void onSuccess(MediaItem item);
}
