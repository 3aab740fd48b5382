/*
 * Tests of the image search screen against the stub server. search() launches the screen, types a
 * word and clicks find; awaitStarted waits for the screen started when the search returns. The
 * first test follows one hit through the results grid and the preview, then saves the image and
 * checks that the saved file matches the served one. The second test checks the toasts for a blank
 * word and for a word with no hits.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.syvolin.stubserver.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.stubserver.TestServer;
import com.syvolin.wscamera.model.BaiduImageInfo;
import com.syvolin.wscamera.ui.MultiImagePreviewActivity;
import com.syvolin.wscamera.ui.ShowBaiduImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FindOriginalActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class.
        TestServer.start();
    }

    private FindOriginalActivity search(String word) {
        FindOriginalActivity activity = Robolectric.buildActivity(FindOriginalActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.find_word)).setText(word);
        activity.findViewById(R.id.find_button).performClick();
        return activity;
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // The search answers off the main thread; peek leaves the intent in place, so the get that
        // follows returns the same one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoHitsAreShownAndATappedOneIsDownloaded() throws Exception {
        Intent results = awaitStarted(search("花"));
        assertEquals(ShowBaiduImageActivity.class.getName(), results.getComponent().getClassName());
        ShowBaiduImageActivity show = Robolectric.buildActivity(ShowBaiduImageActivity.class, results).setup().get();
        GridView grid = show.findViewById(com.syvolin.wscamera.ui.R.id.common_gridview);
        // The stub server returns two hits for this word.
        assertEquals(2, grid.getAdapter().getCount());
        TextView size = grid.getAdapter().getView(1, null, grid).findViewById(com.syvolin.wscamera.ui.R.id.sieze_name);
        assertEquals("240X320", size.getText().toString());

        // Tapping position 1 opens the preview with that item's objURL as the first selected URL.
        grid.performItemClick(null, 1, 1);
        Intent preview = shadowOf(show).getNextStartedActivity();
        ArrayList<String> urls = preview.getBundleExtra("All_Select").getStringArrayList("AllSelected");
        assertEquals(((BaiduImageInfo) grid.getAdapter().getItem(1)).objURL, urls.get(0));
        assertEquals(MultiImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

        File out = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
        MultiImagePreviewActivity activity = Robolectric.buildActivity(MultiImagePreviewActivity.class, preview).setup().get();
        ViewGroup pager = activity.findViewById(com.syvolin.wscamera.ui.R.id.viewpager);
        // The preview page loads its image asynchronously, so the test waits for a drawable.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap served = BitmapFactory.decodeFile("stubs/server-data/images/yellow_flower.png");
        // The centre pixel of the shown page must equal the served image's pixel.
        assertEquals(served.getPixel(120, 160), page.getPixel(120, 160));
        // This button saves the shown image, and the test waits for the success toast.
        activity.findViewById(com.syvolin.wscamera.ui.R.id.photo_bt_del).performClick();
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = out.listFiles();
        assertEquals(1, saved.length);
        // The saved file must be byte-identical to the served image.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/images/yellow_flower.png").toPath()),
                Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void noWordsOrNoHitGiveAToast() throws Exception {
        // A blank word is turned down at once with a toast.
        FindOriginalActivity activity = search(" ");
        assertEquals("请输入要搜索的文字", ShadowToast.getTextOfLatestToast());
        activity = search("汽车");
        waitFor(() -> "没有找到相关的图片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有找到相关的图片", ShadowToast.getTextOfLatestToast());
        // A search with no hits starts no results screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
