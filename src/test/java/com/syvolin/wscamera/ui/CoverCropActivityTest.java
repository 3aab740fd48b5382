/*
 * Exercises the cover crop screen: choosing a source through its popup, either a gallery pick or a
 * camera shot, cropping through the crop library's CropImageActivity, and saving into the output
 * folder. Robolectric does not run the started activities, so each test takes the started intent
 * and answers it with receiveResult, writing the crop output file itself. Toasts are checked for
 * the messages shown before any photo is chosen, for the save that succeeds, and for the storage
 * message when a camera shot returns without storage permission. Cancelled picks and shots are
 * expected to leave the current picture in place.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.soundcloud.android.crop.CropImageActivity;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverCropActivityTest {
    private Application app;
    private File out;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)).mkdirs(); // the launcher creates the app's folders
        out = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
        // Created here so that listFiles returns an array and the single saved file can be
        // counted.
        out.mkdirs();
    }

    /**
     * Opens the source popup through select_picture, then clicks the given source inside the
     * activity's private popupWindow.
     */
    private static void clickInPopup(CoverCropActivity activity, int id) {
        activity.findViewById(R.id.select_picture).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void pickedPhotoIsCroppedAndTheCropSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestPictures.install(); // the camera's file goes through FileProvider
        CoverCropActivity activity = Robolectric.buildActivity(CoverCropActivity.class).setup().get();
        // With no photo chosen, crop and save only show a toast.
        activity.findViewById(R.id.crop).performClick();
        assertEquals("请先选择照片！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.save_pictrue).performClick();
        assertEquals("没有要保存的照片", ShadowToast.getTextOfLatestToast());

        clickInPopup(activity, R.id.pictrue);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = TestPictures.write("photo.jpg", Color.BLUE, 400, 300);
        // The gallery pick is answered with a file Uri of a 400x300 blue photo, which the image
        // view must then show.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageview)).getDrawable());

        activity.findViewById(R.id.crop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is told where to write through EXTRA_OUTPUT; the test writes a 200x100
        // PNG to that path and returns the same Uri.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap cropped = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        try (FileOutputStream stream = new FileOutputStream(output.getPath())) { // what the crop screen writes
            cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        for (int source : new int[]{R.id.pictrue, R.id.camera}) { // a pick and a shot, both cancelled, keep the crop
            clickInPopup(activity, source);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        }
        activity.findViewById(R.id.cover).performClick();
        // The cover button is expected to pass the cropped file's path, not the picked photo's.
        assertEquals(output.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));

        activity.findViewById(R.id.save_pictrue).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // Exactly one file is written; inJustDecodeBounds reads its size without decoding pixels,
        // and 200x100 shows the crop was saved rather than the 400x300 photo.
        File[] saved = out.listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getAbsolutePath(), options);
        assertEquals(200, options.outWidth);
        assertEquals(100, options.outHeight);
    }

    @Test
    public void cameraShotIsNotShownWithoutStoragePermission() {
        // Only the camera permission is granted here, so the storage check fails when a shot comes
        // back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestPictures.install();
        CoverCropActivity activity = Robolectric.buildActivity(CoverCropActivity.class).setup().get();
        clickInPopup(activity, R.id.camera);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.save_pictrue).performClick(); // the cancelled shot left nothing to save
        assertEquals("没有要保存的照片", ShadowToast.getTextOfLatestToast());
        clickInPopup(activity, R.id.camera);
        Intent shot = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // A successful shot with null data is expected to end in the storage toast and no image in
        // the view.
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals("没有【存储】权限，先到【我的】授权", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) activity.findViewById(R.id.imageview)).getDrawable());
    }
}
