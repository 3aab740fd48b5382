/*
 * Tests TemplateStoreActivity's grid of templates. copyBundledTemplates is the shared fixture that
 * fills the template folder from the app's template assets. Tapping a cell must return the path of
 * a PNG that exists and decodes, and must finish the screen.
 */
package com.syvolin.moutianshuiyinwang.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.GridView;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.wscamera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class TemplateStoreActivityTest {
    /** What the app's start does: the bundled templates copied into the template folder. */
    static void copyBundledTemplates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName));
        folder.mkdirs();
        for (String name : context.getAssets().list("template")) {
            try (InputStream in = context.getAssets().open("template/" + name);
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                in.transferTo(out);
            }
        }
    }

    @Test
    public void tappingATemplateReturnsItsPng() throws Exception {
        copyBundledTemplates();
        Activity activity = Robolectric.buildActivity(TemplateStoreActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.template_grid);
        // The grid is expected to hold three templates once the folder holds the copied assets.
        assertEquals(3, grid.getAdapter().getCount());

        // Clicks the second cell (position 1, id 1) through the grid's item-click listener.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("bitmapPath");
        assertTrue(path, new File(path).isFile());
        assertNotNull(BitmapFactory.decodeFile(path));
        // Returning the chosen path also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
