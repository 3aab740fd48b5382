// Stand-in for vn.tungdx.mediapicker.imageloader.MediaImageLoaderImpl of the android-media-picker
// library (not served by Maven Central): decodes the picture with Android's own classes.
package vn.tungdx.mediapicker.imageloader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class MediaImageLoaderImpl implements MediaImageLoader {
    private final Context mContext;

    public MediaImageLoaderImpl(Context context) {
        mContext = context;
    }

    @Override
    public void displayImage(Uri uri, ImageView imageView) {
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            imageView.setImageDrawable(null);
        }
    }
}
