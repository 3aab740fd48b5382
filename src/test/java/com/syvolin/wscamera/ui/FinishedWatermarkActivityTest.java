/*
 * Robolectric tests for the screen that lists finished watermark works. Setup writes four files
 * into the output folder with rising modification times, launches the activity and drains the main
 * looper so the grid shows the works. Each test drives the grid through the tap helper and the
 * toolbar views. It then checks the title counter, dialogs, toasts, started intents and the files
 * left on disk. Setup's visible() and idle() must run before any grid cell is read, because the
 * helpers reach cells through getChildAt.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FinishedWatermarkActivityTest {
    private File out;
    private FinishedWatermarkActivity activity;
    private GridView grid;

    /** Three works, newest first: c.mp4, b.png, a.jpg; the text file is no work. */
    @Before
    public void putWorks() throws Exception {
        // Marks external storage as mounted, so that a storage-state check made by the app sees
        // usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        out = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
        out.mkdirs();
        String[] names = {"a.jpg", "b.png", "c.mp4", "note.txt"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(out, names[i]);
            f.createNewFile();
            // Modification times grow with the index: a.jpg gets 1,000,000 ms, b.png 2,000,000,
            // c.mp4 3,000,000 and note.txt 4,000,000. A newest-first sort therefore puts c.mp4 at
            // position 0 and a.jpg at position 2.
            f.setLastModified(1000000L * (i + 1));
        }
        // visible() attaches the window so the grid lays out its cells; the tap helper and the
        // getChildAt calls need those cells.
        activity = Robolectric.buildActivity(FinishedWatermarkActivity.class).setup().visible().get();
        // Drains work posted to the main looper during start-up, so the grid reflects the files
        // before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.id_gridView);
    }

    /**
     * getChildAt counts laid-out cells, so its position equals the adapter position while the
     * first cell holds the first item, as it does with this short list.
     */
    private void tap(int position) {
        grid.getChildAt(position).findViewById(R.id.id_share_image).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.picture_title)).getText().toString();
    }

    @Test
    public void listsTheWorksNewestFirstAndBackCloses() {
        // The count is three, not four, because note.txt is not listed.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("c.mp4", ((File) grid.getAdapter().getItem(0)).getName());
        assertEquals("a.jpg", ((File) grid.getAdapter().getItem(2)).getName());
        // Cell 0 holds the c.mp4 video, so its play mark is visible.
        assertEquals(TextView.VISIBLE, grid.getChildAt(0).findViewById(R.id.play_button).getVisibility());

        activity.findViewById(R.id.back_imgs).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapSelectsAndLongPressShowsThePath() {
        // The first tap on b.png selects it and the title gains the count over the total, (1/3);
        // the second tap on the same cell deselects it and the counter goes away.
        tap(1);
        assertEquals(activity.getString(R.string.have_watermark_pic) + "(1/3)", title());
        tap(1);
        assertEquals(activity.getString(R.string.have_watermark_pic), title());

        // A long press on cell 2 (a.jpg) shows an AlertDialog whose message is that file's
        // absolute path.
        grid.getChildAt(2).findViewById(R.id.id_share_image).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(new File(out, "a.jpg").getAbsolutePath(), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void selectAllThenNoneLeavesNothingSelected() {
        // img_all toggles: the first click selects all three works, shown as (3/3), and the second
        // click clears the selection.
        activity.findViewById(R.id.img_all).performClick();
        assertEquals(activity.getString(R.string.have_watermark_pic) + "(3/3)", title());

        activity.findViewById(R.id.img_all).performClick();
        assertEquals(activity.getString(R.string.have_watermark_pic), title());
        // With nothing selected, preview only shows a toast and starts no activity.
        activity.findViewById(R.id.img_yulan).performClick();
        assertEquals(activity.getString(R.string.should_select_pic_video), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletesTheSelectedWorks() throws Exception {
        // Selects c.mp4 (cell 0) and a.jpg (cell 2); b.png stays unselected.
        tap(0);
        tap(2);
        activity.findViewById(R.id.img_delete).performClick();
        // Deletion ends asynchronously, so the loop sleeps and drains the main looper until a
        // toast appears, giving up after 500 rounds of 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(new File(out, "c.mp4").exists());
        assertFalse(new File(out, "a.jpg").exists());
        assertTrue(new File(out, "b.png").exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsTheSelectedWorks() {
        tap(1);
        tap(2);
        // The selected paths travel in grid order, b.png then a.jpg, inside the VALUE bundle under
        // SELECT_LIST.
        activity.findViewById(R.id.img_yulan).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturesPreviewActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> paths = intent.getBundleExtra("VALUE").getStringArrayList("SELECT_LIST");
        assertEquals(Arrays.asList(new File(out, "b.png").getAbsolutePath(), new File(out, "a.jpg").getAbsolutePath()), paths);

        // Starting the preview with that same intent shows the first of the two items, 1/2.
        PicturesPreviewActivity preview = Robolectric.buildActivity(PicturesPreviewActivity.class, intent).setup().get();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.preview_num)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as the device does: a video is no picture
    public void previewOfAVideoShowsTheVideoMark() {
        tap(0);
        activity.findViewById(R.id.img_yulan).performClick();
        PicturesPreviewActivity preview = Robolectric.buildActivity(PicturesPreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        ImageView page = (ImageView) ((ViewPager) preview.findViewById(R.id.preview_pager)).getChildAt(0);
        // Comparing constant states shows whether the page's drawable came from the video_no
        // resource rather than from a decoded picture.
        assertEquals(preview.getDrawable(R.drawable.video_no).getConstantState(), page.getDrawable().getConstantState());
    }

    @Test
    public void sharesOneVideoThroughTheFileProvider() {
        // Registers a chooser activity with an ACTION_CHOOSER filter in the shadow package
        // manager, so that the share's chooser intent resolves to an activity.
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);
        tap(0);
        activity.findViewById(R.id.share_imgs).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The share button opens a popup, and the weixin entry inside it starts the share.
        popup.getContentView().findViewById(R.id.share_weixin).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.syvolin.wscamera.ui.fileprovider", uri.getAuthority());
    }
}
