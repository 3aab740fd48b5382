/*
 * Hosts a PhotoCropFragment for a single media item and hands the cropped result back to the
 * caller. onCreate reads the media options and the selected item from the launching intent and
 * adds the crop fragment into the content frame. The fragment reports back through onSuccess,
 * which wraps the item in a one-element list, sets it as the RESULT_OK data and finishes. The back
 * button finishes without calling setResult, so the caller sees a cancelled result.
 */
package com.syvolin.moutianshuiyinwang.template;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.wscamera.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.CropListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.FragmentHost;
import vn.tungdx.mediapicker.activities.PhotoCropFragment;
import vn.tungdx.mediapicker.imageloader.MediaImageLoader;
import vn.tungdx.mediapicker.imageloader.MediaImageLoaderImpl;

public class ContainerActivity extends BaseActivity implements FragmentHost, CropListener {
    public static final String KEY_PHOTO_FILE_CAPTURE = "key_photo_file_capture";

    FrameLayout content;
    private File mPhotoFileCapture;
    private MediaOptions mMediaOptions;
    
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        content = (FrameLayout)findViewById(com.syvolin.R.id.content);
        
        backButton = (Button) findViewById(R.id.back_crop);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // Receive data from intent
        Bundle extras = getIntent().getExtras();

        // Both extras must be present; if either is missing no fragment is added and the screen
        // shows only the layout with its back button.
        if (extras != null && extras.containsKey("extra_media_options")
                && extras.containsKey("extra_media_selected")) {

            mMediaOptions = extras.getParcelable("extra_media_options");
            // The same options object is kept in mMediaOptions and passed to the fragment together
            // with the selected item.
            Fragment first = PhotoCropFragment.newInstance(extras.<MediaItem>getParcelable(
                    "extra_media_selected"), mMediaOptions);

            initFragment(first);
        }
    }

    /**
     * Adds the given fragment into the content frame with fade animations and commits the
     * transaction; switchFragment relies on this when there is no current fragment to hide.
     */
    protected void initFragment(Fragment first) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (!first.isAdded()) { // Prevent add twice
            ft.add(com.syvolin.R.id.content, first).commit();
        }
    }

    /**
     * Hides the current fragment rather than removing it, so it stays in the fragment manager. An
     * already added newFragment is only shown, and a new one is added. With no current fragment it
     * falls back to initFragment.
     */
    protected void switchFragment(Fragment currentFragment, Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (currentFragment != null) {
            if (!newFragment.isAdded()) { // Prevent add twice
                ft.hide(currentFragment).add(com.syvolin.R.id.content, newFragment).commit();
            } else {
                ft.hide(currentFragment).show(newFragment).commit();
            }
        } else {
            initFragment(newFragment);
        }
    }

    @Override
    public MediaImageLoader getImageLoader() {
        // A new loader is built on every call, from the application context rather than the
        // activity.
        return new MediaImageLoaderImpl(getApplicationContext());
    }

    @Override
    public void onSuccess(MediaItem item) {
        // The caller reads a list under the same key the picker uses, so the single cropped item
        // is wrapped in a one-element list.
        List<MediaItem> list = new ArrayList<MediaItem>();
        list.add(item);
        returnBackData(list);
    }

    private void returnBackData(List<MediaItem> list) {
        Intent intent = new Intent();
        // The cast holds because onSuccess always passes an ArrayList.
        intent.putParcelableArrayListExtra("extra_media_selected",
                (ArrayList<? extends Parcelable>) list);
        setResult(RESULT_OK, intent);
        finish();
    }
}
