package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance;
import com.syvolin.moutianshuiyinwang.download.DownloadService;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FontManagerActivityTest {
    private File fontDir;

    @Before
    public void setUp() throws Exception {
        if (System.getProperty("wscamera.server") == null) {
            System.setProperty("wscamera.server", ReplacementServer.start(0).getBaseUrl());
        }
        // The app's folders are made by the menu screen; the list is built under this test's storage.
        fontDir = new File(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName));
        fontDir.mkdirs();
        GetFontTTFSingleInstance.instance().init();
        // Binding reaches the real service, as the system would connect it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
    }

    private FontManagerActivity open() {
        return Robolectric.buildActivity(FontManagerActivity.class).setup().get();
    }

    private Button button(FontManagerActivity activity, int row) {
        ListView list = activity.findViewById(R.id.font_typeface_setting);
        return list.getChildAt(row).findViewById(R.id.download_ttf);
    }

    @Test
    public void listsTheFonts() {
        FontManagerActivity activity = open();
        ListView list = activity.findViewById(R.id.font_typeface_setting);
        assertEquals(3, list.getChildCount());
        assertEquals("DejaVu Sans", ((TextView) list.getChildAt(0).findViewById(R.id.font_name)).getText().toString());
        assertEquals(activity.getString(R.string.download), button(activity, 0).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.font_guide)).getText().toString()
                .endsWith(AllConstanceData.getNamePath(AllConstanceData.RootPathName)));
    }

    @Test
    public void downloadsAFontFromTheServer() throws Exception {
        FontManagerActivity activity = open();
        button(activity, 1).performClick();
        assertEquals(activity.getString(R.string.downloading), button(activity, 1).getText().toString());
        for (int i = 0; i < 400 && !button(activity, 1).getText().toString().equals(activity.getString(R.string.unuse)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.unuse), button(activity, 1).getText().toString());
        assertEquals(new File("stubs/server-data/static/fonts/DejaVuSerif.ttf").length(), new File(fontDir, "DejaVuSerif.ttf").length());
    }

    @Test
    public void choosingAFontSetsTheWatermarkFont() throws Exception {
        File font = new File(fontDir, "DejaVuSansMono.ttf");
        Files.copy(new File("stubs/server-data/static/fonts/DejaVuSansMono.ttf").toPath(), font.toPath());
        FontManagerActivity activity = open();
        button(activity, 2).performClick();
        assertEquals(font.getAbsolutePath(), MyConfig.getDefautlFontPath(activity));
        assertNotSame(Typeface.DEFAULT, MyConfig.getDefaultTypeface(activity));
        assertEquals(activity.getString(R.string.using), button(activity, 2).getText().toString());
        button(activity, 2).performClick();
        assertEquals("/Default", MyConfig.getDefautlFontPath(activity));
        assertSame(Typeface.DEFAULT, MyConfig.getDefaultTypeface(activity));
    }
}
