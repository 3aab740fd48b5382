/*
 * Robolectric tests of the switch screen, which joins two picked pictures one above the other.
 * They reuse MainPuzzleActivityTest's picture and pick helpers. They check the saved PNG's size
 * and colours, the failure toast when external storage is removed, and the refusal when fewer than
 * two pictures are picked.
 */
package com.syvolin.imageedit.activity;

import static com.syvolin.imageedit.activity.MainPuzzleActivityTest.pick;
import static com.syvolin.imageedit.activity.MainPuzzleActivityTest.picture;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.syvolin.wscamera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSwitchActivityTest {
    @Test
    public void twoPicturesAreSavedOneAboveTheOther() throws Exception {
        Activity activity = Robolectric.buildActivity(MainSwitchActivity.class).setup().get();
        // A 100x60 picture over a 100x40 one gives 100x100: red covers rows 0 to 59 and green rows
        // 60 to 99, so (50, 30) and (50, 80) fall one in each.
        pick(activity, R.id.select_switch, picture("red.png", Color.RED, 100, 60), picture("green.png", Color.GREEN, 100, 40));
        activity.findViewById(R.id.save_switch).performClick();

        String text = ShadowToast.getTextOfLatestToast();
        String path = text.substring(text.indexOf('/'));
        assertEquals(activity.getString(R.string.img_already_saved, path), text);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // Full alpha is ORed in so only the colour channels are compared.
        assertEquals(Color.RED, saved.getPixel(50, 30) | 0xFF000000, 0x80808);
        assertEquals(Color.GREEN, saved.getPixel(50, 80) | 0xFF000000, 0x80808);
    }

    @Test
    public void savingWithNoStorageSaysItFailed() throws Exception {
        Activity activity = Robolectric.buildActivity(MainSwitchActivity.class).setup().get();
        pick(activity, R.id.select_switch, picture("red.png", Color.RED, 30, 20), picture("green.png", Color.GREEN, 30, 20));
        // storage removed: its folder is gone and cannot be made
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // createTempFile makes a plain file, and a directory cannot be created below a file, so
        // the save cannot make its folder.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", "").toPath().resolve("gone"));
        activity.findViewById(R.id.save_switch).performClick();
        assertEquals(activity.getString(R.string.failed_to_save_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerThanTwoPicturesAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(MainSwitchActivity.class).setup().get();
        activity.findViewById(R.id.save_switch).performClick();
        assertEquals(activity.getString(R.string.picture_switch_count), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Picking a single picture is refused right away, before any save.
        pick(activity, R.id.select_switch, picture("red.png", Color.RED, 30, 20));
        assertEquals(activity.getString(R.string.picture_switch_count), ShadowToast.getTextOfLatestToast());
    }
}
