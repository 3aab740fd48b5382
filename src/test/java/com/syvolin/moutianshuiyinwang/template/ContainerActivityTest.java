/*
 * Feeds ContainerActivity a 60 by 40 PNG as the selected media item and checks that tapping its
 * finishing control returns RESULT_OK with a cropped item. The extras use the literal keys the
 * activity reads, with default MediaOptions. The result must carry a cropped file 40 pixels wide
 * and must keep the origin URI.
 */
package com.syvolin.moutianshuiyinwang.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
    @Test
    public void returnsTheCroppedItem() throws Exception {
        Uri photo = Uri.fromFile(ShowPhotoActivityTest.writePhoto("to_crop.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("extra_media_options", new MediaOptions.Builder().build())
                .putExtra("extra_media_selected", new MediaItem(MediaItem.PHOTO, photo));
        Activity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Runs the work posted during setup, such as the fragment transaction, so the fragment's
        // view exists before it is searched.
        ShadowLooper.idleMainLooper();

        // The fragment root is the first child of the content container, and its second child is
        // the control that ends the crop; reordering that layout breaks this lookup.
        ViewGroup fragmentView = (ViewGroup) ((ViewGroup) activity.findViewById(com.syvolin.R.id.content)).getChildAt(0);
        fragmentView.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaItem cropped = MediaPickerActivity.getMediaItemSelected(shadowOf(activity).getResultIntent()).get(0);
        // The source is 60 pixels wide, so a width of 40 shows the cropped file differs from the
        // picked one.
        assertEquals(40, BitmapFactory.decodeFile(cropped.getUriCropped().getPath()).getWidth());
        assertNotNull(cropped.getUriOrigin());
    }
}
