/*
 * Robolectric tests, run with native graphics, for the screen that removes a painted-over mark
 * from a picture and saves the result. start() builds the activity, gives it window focus and
 * drains the main looper. The tests feed a picked picture back as an activity result, paint a
 * short stroke by touch, then apply and save. They check the preview, the saved file and the
 * toasts. Saving depends on the SYWUser singleton, which signOut clears after each test so a user
 * set by one test does not carry into the next.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvolin.model.SYWUser;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.wscamera.utils.KuaiquConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InpaintActivityTest {
    /**
     * A mid blue ground that the removed mark should blend back into.
     */
    private static final int GROUND = Color.rgb(60, 140, 200);
    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));

    @After
    public void signOut() {
        SYWUser.Instance().clear(app);
    }

    private static InpaintActivity start() {
        // Delivers window focus after setup, as a shown window would receive it.
        InpaintActivity activity = Robolectric.buildActivity(InpaintActivity.class).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void paintedMarkIsGoneFromThePreviewAndTheSavedPicture() throws Exception {
        SYWUser.Instance().setWebToken("test-token").setGroupId(9); // a VIP, set up by the test
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GROUND);
        // A default Paint fills black: a 10 by 10 square at the picture's centre, from (195,145)
        // to (205,155).
        new Canvas(picture).drawRect(195, 145, 205, 155, new Paint()); // a black mark
        File file = new File(app.getExternalFilesDir(null), "marked.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        InpaintActivity activity = start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the first opens warn
        activity.findViewById(R.id.select_picture_inpaint).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("inpaint_activity", pick.getStringExtra("actvity_tag"));
        // Result code 1 with image_path hands the marked picture to the screen, as the picker
        // would.
        shadowOf(activity).receiveResult(pick, 1, new Intent().putExtra("image_path", file.getAbsolutePath()));

        View view = activity.findViewById(R.id.paintMat);
        long now = SystemClock.uptimeMillis();
        // A 4-pixel stroke through the view centre covers the mark drawn at the picture's centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 2, y, 0));
        // sure applies the removal; afterwards the centre pixel is within 30 of the ground colour.
        activity.findViewById(R.id.sure).performClick();
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertTrue(distance(GROUND, shown.getPixel((int) x, (int) y)) < 30);
        activity.findViewById(R.id.sure).performClick(); // again, with no new stroke
        Bitmap again = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(again));
        // sameAs shows that a second apply with no new stroke changes nothing.
        assertTrue(shown.sameAs(again));

        activity.findViewById(R.id.save_inpaint).performClick();
        // Polls up to 300 rounds of 100 ms, draining the looper, until the latest toast equals the
        // success text.
        for (int i = 0; i < 300 && !"保存成功！".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        File[] saved = out.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap result = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The saved file keeps the source width of 400, and the mark is gone at (200,150).
        assertEquals(400, result.getWidth());
        assertTrue(distance(GROUND, result.getPixel(200, 150)) < 30);
    }

    @Test
    public void saveIsRefusedUnlessSignedInAsVip() {
        KuaiquConfig.setInpaintOpenTime(app, 4); // warned often enough
        InpaintActivity activity = start();
        // After enough earlier opens, no warning dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The pen size button shows the pen size slider.
        activity.findViewById(R.id.penSize).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pensize_seekbar).getVisibility());

        activity.findViewById(R.id.save_inpaint).performClick();
        // Signed out, saving is refused with need_to_login.
        assertEquals(app.getString(R.string.need_to_login), ShadowToast.getTextOfLatestToast());
        SYWUser.Instance().setWebToken("test-token").setGroupId(1); // a normal user
        activity.findViewById(R.id.save_inpaint).performClick();
        // Signed in with group 1, saving is refused with need_to_vip.
        assertEquals(app.getString(R.string.need_to_vip), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // Neither refusal writes a file, and the output folder may not even exist.
        assertFalse(out.exists() && out.listFiles().length > 0);
    }
}
