/*
 * Checks that the settings screen lists the font files in the app's font folder by their family
 * name, and that tapping one stores its path as the default font. A bundled font is copied in as
 * myfont.ttf, so the name shown comes from inside the font file, not from its file name.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.ui.view.HorizontalListView;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void listsTheFontFolderByFamilyNameAndSetsTheTappedFont() throws Exception {
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName));
        dir.mkdirs();
        File font = new File(dir, "myfont.ttf");
        // Files.copy without options throws if myfont.ttf is already there, so the folder must not
        // already hold it.
        Files.copy(new File("stubs/server-data/static/fonts/DejaVuSerif.ttf").toPath(), font.toPath());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        HorizontalListView list = activity.findViewById(R.id.font_typeface_setting);
        // The copied font is in row 1, not row 0.
        View row = list.getChildAt(1);
        TextView name = row.findViewById(R.id.font_name);
        assertEquals("DejaVu(k王)", name.getText().toString());

        // The touch point is in the list's coordinates: the row's offset plus the label's offset
        // within the row, 5 px further in, so it lands on the label.
        float x = row.getLeft() + name.getLeft() + 5, y = row.getTop() + name.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down event, then an up event at the same point 50 ms later, reaches the list as a tap
        // made of raw motion events.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(font.getAbsolutePath(), MyConfig.getDefautlFontPath(activity));
    }
}
