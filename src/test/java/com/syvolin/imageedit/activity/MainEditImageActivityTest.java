/*
 * Robolectric test of the image-edit screen; native graphics makes bitmaps hold real pixels.
 * Saving with no picture must be refused. The test then picks a 400x300 blue picture and goes
 * through cropping by putting a 200x150 blue file where the crop intent asks. It draws a
 * horizontal stroke across the paint view, saves, and reads the PNG back to check its size, the
 * stroke and the untouched blue.
 */
package com.syvolin.imageedit.activity;

import static com.syvolin.imageedit.activity.MainPuzzleActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.soundcloud.android.crop.CropImageActivity;
import com.syvolin.wscamera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainEditImageActivityTest {
    /** Draws the view as the screen would (Robolectric's window draws nothing). */
    private static void show(View view) {
        // The bitmap takes the view's own size, so the view must already be laid out with a
        // nonzero width and height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void pickedPictureIsCroppedDrawnOnAndSaved() throws Exception {
        Activity activity = Robolectric.buildActivity(MainEditImageActivity.class).setup().get();
        activity.findViewById(R.id.save_edit).performClick();
        assertEquals(activity.getString(R.string.picture_choose_first), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.select_edit).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("photo.png", Color.BLUE, 400, 300)));
        activity.findViewById(R.id.crop_edit).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // renameTo moves the 200x150 file to the EXTRA_OUTPUT path, so the activity finds the
        // result where it asked for it.
        new File(picture("cropped.png", Color.BLUE, 200, 150).getPath()).renameTo(new File(output.getPath())); // what the crop screen writes
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        View view = activity.findViewById(R.id.edit_paint);
        show(view);
        long now = SystemClock.uptimeMillis();
        // The stroke runs along the middle row, 10 px in from each side, so it crosses the centre
        // of the picture.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, view.getWidth() - 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() - 10, y, 0));
        show(view);
        activity.findViewById(R.id.save_edit).performClick();

        String text = ShadowToast.getTextOfLatestToast();
        // The toast ends with the saved file's absolute path, so everything from the first '/' is
        // that path; the next line checks that the whole text matches the format.
        String path = text.substring(text.indexOf('/'));
        assertEquals(activity.getString(R.string.img_already_saved, path), text);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(200, saved.getWidth());
        // Full alpha is ORed in so only colour is compared; the third argument is assertEquals'
        // delta, because the ints are compared as doubles.
        assertEquals(Color.RED, saved.getPixel(100, 75) | 0xFF000000, 0x80808); // the default pen is red
        // This point lies near the top edge, away from the stroke, so it keeps the cropped blue.
        assertTrue(Color.blue(saved.getPixel(100, 10)) > 200);
    }
}
