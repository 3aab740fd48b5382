// Stand-in for vn.tungdx.mediapicker.activities.MediaPickerActivity of the android-media-picker library
// (not served by Maven Central): instead of its own gallery it hands on to the system picker over the
// media store, and returns what was picked as the library does.
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity extends Activity {
    public static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
    public static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";
    private static final int REQUEST_SYSTEM_PICK = 1;

    private MediaOptions mOptions;

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<MediaItem> getMediaItemSelected(Intent intent) {
        return intent.getParcelableArrayListExtra(EXTRA_MEDIA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptions = getIntent().getParcelableExtra(EXTRA_MEDIA_OPTIONS);
        if (mOptions == null) {
            mOptions = new MediaOptions.Builder().build();
        }
        if (savedInstanceState == null) {
            // The stub opens only one media store: video when canSelectVideo is set, and images
            // otherwise. So it offers no combined photo-and-video choice like the library's own
            // gallery.
            Intent pick = new Intent(Intent.ACTION_PICK, mOptions.canSelectVideo()
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mOptions.canSelectMultiple());
            startActivityForResult(pick, REQUEST_SYSTEM_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned item gets this one type from the options, whatever the user actually
        // picked.
        int type = mOptions.canSelectVideo() ? MediaItem.VIDEO : MediaItem.PHOTO;
        ArrayList<MediaItem> selected = new ArrayList<MediaItem>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    selected.add(new MediaItem(type, clip.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                selected.add(new MediaItem(type, data.getData()));
            }
        }
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_MEDIA_SELECTED, selected));
        }
        finish();
    }
}
