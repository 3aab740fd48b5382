/*
 * Checks the screen that paints over a photo: each test writes a blue photo, opens the activity
 * with its path in the "path" extra, and renders the paint view into a bitmap with show to read
 * what it displays. stroke drags one finger horizontally across 80% of the view's width at a
 * chosen fraction of its height and then redraws. The first test draws two strokes, undoes the
 * later one, and checks that the saved file keeps the photo's full 800-pixel width, the kept red
 * stroke and no trace of the undone one; the second checks that a square photo fits the view's
 * height.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverActivityTest {
    /** Drags a finger across the view at the height y (a fraction of its height). */
    static void stroke(View view, float y) {
        long now = SystemClock.uptimeMillis();
        // h is the absolute y of the stroke, and the finger runs from 10% to 90% of the width.
        float h = view.getHeight() * y, w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w * 0.1f, h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w * 0.9f, h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, w * 0.9f, h, 0));
        show(view);
    }

    /** Draws the view as the screen would (Robolectric's window draws nothing). */
    static Bitmap show(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void strokeIsSavedAtFullSizeAndAnUndoneOneIsNot() throws Exception {
        File photo = TestPictures.write("cover.jpg", Color.BLUE, 800, 600);
        Activity activity = Robolectric.buildActivity(CoverActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CoverActivity.class).putExtra("path", photo.getAbsolutePath())).setup().get();
        ShadowLooper.idleMainLooper();
        View view = activity.findViewById(R.id.cover_paint);
        show(view);
        stroke(view, 0.5f);
        // The second stroke lies 5% of the view height above the first; draw_back then removes it.
        stroke(view, 0.45f);
        activity.findViewById(R.id.draw_back).performClick();
        // ORing with 0xFF000000 drops any alpha difference, and the delta 0x30303 is applied to
        // the packed colour value.
        assertEquals(Color.RED, show(view).getPixel(view.getWidth() / 2, view.getHeight() / 2) | 0xFF000000, 0x30303); // the stroke left

        activity.findViewById(R.id.save_cover).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved file's path comes back in the result under the DATA bundle's img_path key.
        String path = shadowOf(activity).getResultIntent().getBundleExtra("DATA").getString("img_path");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(800, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(400, 300) | 0xFF000000, 0x30303); // the default pen is red
        // Maps the 5% gap between strokes from view to picture scale, taking the 800-wide picture
        // to span the view's width; for a view 480 wide and 800 tall that is 40 * 800 / 480, about
        // 66 pixels above row 300.
        int undone = saved.getPixel(400, 300 - (int) (view.getHeight() * 0.05f * 800 / view.getWidth()));
        // Still blue there means the undone stroke did not reach the saved file.
        assertTrue(Color.blue(undone) > 200 && Color.red(undone) < 40);
    }

    @Test
    public void squarePhotoIsShownWhole() throws Exception {
        File photo = TestPictures.write("square.jpg", Color.BLUE, 600, 600);
        Activity activity = Robolectric.buildActivity(CoverActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CoverActivity.class).putExtra("path", photo.getAbsolutePath())).setup().get();
        ShadowLooper.idleMainLooper();
        View view = activity.findViewById(R.id.cover_paint);
        Bitmap shown = show(view);
        assertTrue(view.getWidth() > view.getHeight()); // so the picture fills the height, with room at the sides
        // Blue at the top centre shows the picture reaches the top edge, and non-blue at the
        // middle of the left edge shows the margin at the sides.
        assertTrue(Color.blue(shown.getPixel(view.getWidth() / 2, 1)) > 200);
        assertTrue(Color.blue(shown.getPixel(1, view.getHeight() / 2)) < 100);
    }
}
