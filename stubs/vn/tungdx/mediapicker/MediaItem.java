// Stand-in for vn.tungdx.mediapicker.MediaItem of the android-media-picker library (not served by
// Maven Central): the members the app calls.
package vn.tungdx.mediapicker;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** One picked photo or video: its origin and, once cropped, the cropped copy. */
public class MediaItem implements Parcelable {
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    private final int mType;
    private final Uri mUriOrigin;
    private Uri mUriCropped;

    public MediaItem(int type, Uri uriOrigin) {
        mType = type;
        mUriOrigin = uriOrigin;
    }

    public Uri getUriOrigin() {
        return mUriOrigin;
    }

    public Uri getUriCropped() {
        return mUriCropped;
    }

    public void setUriCropped(Uri uriCropped) {
        mUriCropped = uriCropped;
    }

    /** The file path of the origin: a file Uri's path, or the media store's path of a content Uri. */
    public String getPathOrigin(Context context) {
        return com.syvolin.wscamera.utils.UriUtil.getAbsolutePathFromUri(context, mUriOrigin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeParcelable(mUriOrigin, flags);
        dest.writeParcelable(mUriCropped, flags);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            MediaItem item = new MediaItem(in.readInt(), in.<Uri>readParcelable(Uri.class.getClassLoader()));
            item.mUriCropped = in.readParcelable(Uri.class.getClassLoader());
            return item;
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
