/*
 * Robolectric tests of the puzzle screen with native graphics. picture writes a one-colour PNG to
 * the app's external cache and returns its file URI. pick taps a select button and hands the
 * pictures back as the ClipData of a multi-select result; the edit and switch tests use both
 * helpers as well. One test saves three pictures and checks each in its quarter of a two-by-two
 * grid, with the fourth quarter white. The other checks that none or one picture is refused.
 */
package com.syvolin.imageedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPuzzleActivityTest {
    /** A one-colour PNG of the test. */
    static Uri picture(String name, int color, int width, int height) throws Exception {
        // An existing file of the same name is overwritten, so tests can reuse a name such as
        // "red.png".
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so each pixel read back keeps the colour erased into it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the pictures in the activity's picker as the system picker hands them back. */
    static void pick(Activity activity, int button, Uri... pictures) {
        activity.findViewById(button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The first picture goes in with no label, and the rest follow in order; the main test
        // expects that order to be the order of the cells.
        ClipData clip = ClipData.newRawUri(null, pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(pictures[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // The result reaches the activity's onActivityResult as if the system picker had sent it
        // for this request.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    @Test
    public void threePicturesAreSavedEachInItsCell() throws Exception {
        Activity activity = Robolectric.buildActivity(MainPuzzleActivity.class).setup().get();
        pick(activity, R.id.select_puzzle, picture("red.png", Color.RED, 300, 200),
                picture("green.png", Color.GREEN, 200, 300), picture("blue.png", Color.BLUE, 100, 100));
        activity.findViewById(R.id.save_puzzle).performClick();

        String text = ShadowToast.getTextOfLatestToast();
        String path = text.substring(text.indexOf('/'));
        assertEquals(activity.getString(R.string.img_already_saved, path), text);
        Bitmap saved = BitmapFactory.decodeFile(path);
        View view = activity.findViewById(R.id.puzzle_view);
        assertEquals(view.getWidth(), saved.getWidth());
        // Quarter and three-quarter points fall in the middle of each cell; for a 400x400 image
        // these are (100,100), (300,100), (100,300) and (300,300).
        int w = saved.getWidth() / 4, h = saved.getHeight() / 4; // two columns, two rows
        int[] colors = {saved.getPixel(w, h), saved.getPixel(3 * w, h), saved.getPixel(w, 3 * h)};
        int[] expected = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], colors[i] | 0xFF000000, 0x80808);
        }
        // With three pictures, the fourth cell stays empty and white.
        assertEquals(Color.WHITE, saved.getPixel(3 * w, 3 * h), 0x80808);
    }

    @Test
    public void fewerThanTwoPicturesAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(MainPuzzleActivity.class).setup().get();
        activity.findViewById(R.id.save_puzzle).performClick();
        assertEquals(activity.getString(R.string.picture_puzzle_count), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees the toast raised by picking one picture, not the one
        // left by the empty save.
        ShadowToast.reset();
        pick(activity, R.id.select_puzzle, picture("red.png", Color.RED, 30, 20));
        assertEquals(activity.getString(R.string.picture_puzzle_count), ShadowToast.getTextOfLatestToast());
    }
}
