// Stand-in for vn.tungdx.mediapicker.imageloader.MediaImageLoader of the android-media-picker library
// (not served by Maven Central).
package vn.tungdx.mediapicker.imageloader;

import android.net.Uri;
import android.widget.ImageView;

public interface MediaImageLoader {
    void displayImage(Uri uri, ImageView imageView);
}
