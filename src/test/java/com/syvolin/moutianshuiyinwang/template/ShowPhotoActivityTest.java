/*
 * Tests ShowPhotoActivity, which starts the media picker as soon as it opens, shows the picked
 * photo and returns it on OK, optionally after a crop. writePhoto is the fixture other tests in
 * this package share to create a 60 by 40 PNG. Native graphics mode is required because the
 * activity decodes real image files. Each test initialises ImageLoader first, since the activity
 * loads images through it.
 */
package com.syvolin.moutianshuiyinwang.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soundcloud.android.crop.CropImageActivity;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.wscamera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes the cropped file
public class ShowPhotoActivityTest {
    /**
     * An absolute name is used as given and any other name is placed under the external storage
     * root; an existing file is overwritten. The File is returned so callers can turn it into a
     * URI.
     */
    static File writePhoto(String name) throws Exception {
        File file = name.startsWith("/") ? new File(name) : new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 60 by 40 bitmap; callers compare against these sizes. PNG is lossless, so
            // the quality argument has no effect.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void returnsThePhotoThePickerGave() throws Exception {
        // ImageLoader must be initialised before the activity asks it to load anything.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Activity activity = Robolectric.buildActivity(ShowPhotoActivity.class).setup().get();
        // The activity launches the picker by itself during setup; this intent is the one answered
        // later.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());

        Uri photo = Uri.fromFile(writePhoto("picked.png"));
        ArrayList<MediaItem> picked = new ArrayList<MediaItem>();
        picked.add(new MediaItem(MediaItem.PHOTO, photo));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_MEDIA_SELECTED, picked));
        activity.findViewById(R.id.btnOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<MediaItem> result = MediaPickerActivity.getMediaItemSelected(shadowOf(activity).getResultIntent());
        // Without a crop, the returned item's origin is the URI the picker gave.
        assertEquals(photo, result.get(0).getUriOrigin());
    }

    @Test
    public void theCroppedPhotoReplacesThePickedOne() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // Crop output goes into the temp image folder, which normally exists from app start and is
        // created by the test here.
        File tempFolder = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
        tempFolder.mkdirs(); // as the app's start does
        Activity activity = Robolectric.buildActivity(ShowPhotoActivity.class).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.btnCrop).performClick();
        // Pressing crop before any photo is picked only shows this toast and starts nothing.
        assertEquals("请先选择照片！", ShadowToast.getTextOfLatestToast());

        ArrayList<MediaItem> picked = new ArrayList<MediaItem>();
        picked.add(new MediaItem(MediaItem.PHOTO, Uri.fromFile(writePhoto("picked.png"))));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_MEDIA_SELECTED, picked));
        activity.findViewById(R.id.btnCrop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output file sits directly inside the temp folder.
        assertEquals(tempFolder.getAbsolutePath(), new File(output.getPath()).getParent());
        // writePhoto keeps the absolute path, so the fake crop result is a real 60 by 40 file at
        // the output URI.
        writePhoto(output.getPath()); // what the crop screen writes
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        activity.findViewById(R.id.btnOk).performClick();

        List<MediaItem> result = MediaPickerActivity.getMediaItemSelected(shadowOf(activity).getResultIntent());
        // A single item comes back whose origin is the crop output, so the crop replaces the
        // picked photo rather than adding a second one.
        assertEquals(1, result.size());
        assertEquals(output, result.get(0).getUriOrigin());
    }
}
