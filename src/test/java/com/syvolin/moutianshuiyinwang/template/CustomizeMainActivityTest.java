/*
 * Walks CustomizeMainActivity through editing the template text, picking a photo and saving. It
 * fakes each child screen's answer by passing the launched intent back through receiveResult. The
 * bundled templates are copied first and one of them is set as the default watermark path, which
 * the activity opens with. The saved PNG must land in the template folder and be as wide as the
 * on-screen template layout.
 */
package com.syvolin.moutianshuiyinwang.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class CustomizeMainActivityTest {
    @Test
    public void editedTextAndPickedPhotoAreSavedAsTemplatePng() throws Exception {
        TemplateStoreActivityTest.copyBundledTemplates();
        // template_blue.png must be among the assets copied just before; otherwise the default
        // path names a missing file.
        MyConfig.setDefaultWatermarkPath(RuntimeEnvironment.getApplication(), new File(
                AllConstanceData.getNamePath(AllConstanceData.TemplatePathName), "template_blue.png").getAbsolutePath());
        Activity activity = Robolectric.buildActivity(CustomizeMainActivity.class).setup().get();

        activity.findViewById(R.id.template_text).performClick();
        // The intent the tap launched is captured so the fake answer can be routed back to the
        // request that started it.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), edit.getComponent().getClassName());
        // These extras match what SecondActivity returns on save, as SecondActivityTest checks.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent()
                .putExtra("text", "水印").putExtra("fontPath", "/Default").putExtra("color", Color.RED));
        assertEquals("水印", ((TextView) activity.findViewById(R.id.template_text)).getText().toString());

        activity.findViewById(R.id.template_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<MediaItem> picked = new ArrayList<MediaItem>();
        // The picked photo is a real 60 by 40 PNG written to external storage, so the activity can
        // decode it.
        picked.add(new MediaItem(MediaItem.PHOTO, Uri.fromFile(ShowPhotoActivityTest.writePhoto("photo.png"))));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_media_selected", picked));
        // Lets the work that the photo result posted to the main thread finish before the save is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        activity.findViewById(R.id.save_customize).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("bitmapPath");
        assertTrue(path.startsWith(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Equal widths show the save renders the template layout at its on-screen size.
        assertEquals(activity.findViewById(R.id.template_layout).getWidth(), saved.getWidth());
    }
}
