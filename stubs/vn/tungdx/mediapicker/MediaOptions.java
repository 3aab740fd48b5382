// Stand-in for vn.tungdx.mediapicker.MediaOptions of the android-media-picker library (not served by
// Maven Central): the members the app calls.
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

/** What the picker offers: photos (the default) or videos, one or several. */
public class MediaOptions implements Parcelable {
    private final boolean mVideo;
    private final boolean mMultiple;

    private MediaOptions(boolean video, boolean multiple) {
        mVideo = video;
        mMultiple = multiple;
    }

    public boolean canSelectVideo() {
        return mVideo;
    }

    public boolean canSelectMultiple() {
        return mMultiple;
    }

    public static class Builder {
        private boolean mVideo;
        private boolean mMultiple;

        public Builder selectVideo() {
            mVideo = true;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multiple) {
            mMultiple = multiple;
            return this;
        }

        public Builder canSelectMultiPhoto(boolean multiple) {
            mMultiple = multiple;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(mVideo, mMultiple);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVideo ? 1 : 0);
        dest.writeInt(mMultiple ? 1 : 0);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            return new MediaOptions(in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };
}
