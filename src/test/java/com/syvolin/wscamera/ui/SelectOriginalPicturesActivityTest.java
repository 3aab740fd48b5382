/*
 * Tests the picture picker with the media store faked by TestPictures, which lists only the JPEGs
 * each test writes. The grid's first tile is the camera, so picture tiles start at index 1. The
 * "actvity_tag" extra, spelled as the screen reads it, decides where confirming goes: on to
 * ImgMainActivity for "from_img", or back to the caller for "inpaint_activity". The tests cover
 * picking and confirming, removing a picture in the preview and passing the result back, and
 * adding a photo from the camera tile.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Color;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectOriginalPicturesActivityTest {
    @Test
    public void twoPhotosPickedAndConfirmedOpenImgMain() throws Exception {
        File a = TestPictures.write("a.jpg", Color.BLUE, 400, 300);
        File b = TestPictures.write("b.jpg", Color.GREEN, 300, 400);
        // Installing after writing makes the store list exactly a and b, in that order, which
        // fixes which grid tiles hold them.
        TestPictures.install(a, b);
        SelectOriginalPicturesActivity picker = Robolectric.buildActivity(SelectOriginalPicturesActivity.class,
                new Intent().putExtra("actvity_tag", "from_img")).setup().get();
        GridView grid = picker.findViewById(R.id.id_gridView);
        grid.getChildAt(1).performClick(); // 0 is the camera tile
        grid.getChildAt(2).performClick();
        Button sure = picker.findViewById(R.id.picture_sure);
        // The confirm button shows the done label followed by the number picked in brackets, here
        // 2 after two taps.
        assertEquals(picker.getString(R.string.done_name) + "(2)", sure.getText().toString());

        sure.performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImgMainActivity.class.getName(), next.getComponent().getClassName());
        // The paths are compared as sets, so their order in the "AllSelected" list does not
        // matter.
        assertEquals(new HashSet<String>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
                new HashSet<String>(next.getBundleExtra("All").getStringArrayList("AllSelected")));

        ImgMainActivity main = Robolectric.buildActivity(ImgMainActivity.class, next).setup().get();
        // ImgMainActivity shows its image only after setup, so 100 ms of looper time runs before
        // the drawable is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(((ImageView) main.findViewById(R.id.imgview_src)).getDrawable());
    }

    /**
     * Opens the picker with pictures already picked, passed as the "IMGLIST" list inside the "IMG"
     * bundle.
     */
    private static SelectOriginalPicturesActivity pickerWith(String tag, File... selected) {
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : selected) {
            paths.add(file.getAbsolutePath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("IMGLIST", paths);
        return Robolectric.buildActivity(SelectOriginalPicturesActivity.class,
                new Intent().putExtra("actvity_tag", tag).putExtra("IMG", bundle)).setup().get();
    }

    @Test
    public void previewRemovesOnePictureAndConfirmKeepsTheRest() throws Exception {
        File a = TestPictures.write("a.jpg", Color.BLUE, 40, 30);
        File b = TestPictures.write("b.jpg", Color.GREEN, 30, 40);
        TestPictures.install(a, b);
        SelectOriginalPicturesActivity picker = pickerWith("from_img", a, b);
        picker.findViewById(R.id.btn_review_images).performClick();
        // This intent is kept because it is the request the preview's result is handed back
        // against.
        Intent previewIntent = shadowOf(picker).getNextStartedActivity();
        MultiImagePreviewActivity preview = Robolectric.buildActivity(MultiImagePreviewActivity.class, previewIntent).setup().get();
        // Deleting the shown picture leaves one of one, so the counter reads 1/1.
        preview.findViewById(R.id.photo_bt_del).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/1", ((android.widget.TextView) preview.findViewById(R.id.tv_num_of_images)).getText().toString());
        preview.findViewById(R.id.btn_to_confirm).performClick();

        // The preview's result code and intent are handed to the picker by hand, as the request
        // that started it.
        shadowOf(picker).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // mAdapter is read directly; only b remains, in a one-element list.
        assertEquals(Arrays.asList(b.getAbsolutePath()), picker.mAdapter.getSelectArrayList());
        assertEquals(picker.getString(R.string.done_name) + "(1)", ((Button) picker.findViewById(R.id.picture_sure)).getText().toString());
    }

    @Test
    public void inpaintGetsTheFirstPathBackWithResultCodeOne() throws Exception {
        File a = TestPictures.write("a.jpg", Color.BLUE, 40, 30);
        TestPictures.install(a);
        SelectOriginalPicturesActivity none = pickerWith("inpaint_activity");
        none.findViewById(R.id.picture_sure).performClick(); // nothing picked yet: the screen stays
        assertFalse(none.isFinishing());
        SelectOriginalPicturesActivity picker = pickerWith("inpaint_activity", a);
        picker.findViewById(R.id.picture_sure).performClick();
        // The result code is 1, not RESULT_OK, which is -1, and the first picked path comes back
        // under "image_path".
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(a.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void cameraTilePhotoGoesToImgMainWithTheSelection() throws Exception {
        File a = TestPictures.write("a.jpg", Color.BLUE, 40, 30);
        TestPictures.install(a);
        SelectOriginalPicturesActivity picker = pickerWith("from_img", a);
        ((GridView) picker.findViewById(R.id.id_gridView)).getChildAt(0).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivity();
        // The camera tile starts an image capture whose output URI comes from the app's
        // FileProvider authority.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syvolin.wscamera.ui.fileprovider", output.getAuthority());

        // A RESULT_OK with an empty intent is enough, because the picker already knows the output
        // file it asked for.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, new Intent());
        ArrayList<String> selected = shadowOf(picker).getNextStartedActivity().getBundleExtra("All").getStringArrayList("AllSelected");
        assertEquals(2, selected.size());
        // The selection is a plus the new photo, added last, and that file's name equals the last
        // segment of the output URI.
        assertEquals(output.getLastPathSegment(), new File(selected.get(1)).getName());
    }
}
