/*
 * Robolectric tests, run with native graphics so bitmaps really decode and draw, for the screen
 * that puts a text or picture watermark on chosen photos and saves them. The start helper packs
 * photo paths into the All bundle under AllSelected, launches the activity and advances the main
 * looper 100 ms. saveAndWait taps save and polls until the activity starts its next screen, which
 * marks the end of saving. The tests reach private popups and lists by reflection, feed touches
 * and activity results, and check MyConfig and KuaiquConfig values. They also check the count and
 * pixels of the files written to the output folder.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.syvolin.moutianshuiyinwang.adapter.SelectWatermarkPictureAdapter;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.ui.view.HorizontalListView;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.utils.KuaiquConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgMainActivityTest {
    private Application app;
    private File out;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        out = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
        out.mkdirs(); // the launcher creates the app's folders
    }

    private ImgMainActivity start(File... photos) {
        ArrayList<String> paths = new ArrayList<String>();
        for (File photo : photos) {
            paths.add(photo.getAbsolutePath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("AllSelected", paths);
        ImgMainActivity activity = Robolectric.buildActivity(ImgMainActivity.class,
                new Intent(app, ImgMainActivity.class).putExtra("All", bundle)).setup().get();
        // Advances the main looper clock by 100 ms, so work the activity posts with a short delay
        // during start-up has run before a test reads its views.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Opens the watermark-type dialog and clicks an item. In these tests, 0 opens the text mark
     * editor popup and 1 starts the watermark-picture picker.
     */
    private static void chooseWatermark(ImgMainActivity activity, int option) {
        activity.findViewById(R.id.img_shuiyin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /** Taps save and waits for the screen opened when saving ends. */
    private static Intent saveAndWait(ImgMainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_save_share).performClick();
        // Allows up to 600 rounds of 100 ms, about 60 seconds. Each round drains the main looper
        // so results posted back by the saving work are delivered.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("saving did not end");
    }

    /**
     * Sum of the absolute red, green and blue differences, from 0 to 765, ignoring alpha; for
     * example, pure blue against pure red gives 255 + 0 + 255 = 510.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void textWatermarkFromThePopupIsBurntIntoEachPhoto() throws Exception {
        File wide = TestPictures.write("wide.jpg", Color.BLUE, 400, 300);
        File tall = TestPictures.write("tall.jpg", Color.GREEN, 300, 400);
        // A red background makes the mark stand out from the blue and green photos in the pixel
        // checks below.
        MyConfig.setDefaultWatermarkBackgroundColor(app, Color.RED);
        ImgMainActivity activity = start(wide, tall);

        chooseWatermark(activity, 0);
        // popupWindow is private, so it is read by reflection to reach the editor's views.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        SeekBar alpha = popup.getContentView().findViewById(R.id.alpha_seekbar);
        SeekBar.OnSeekBarChangeListener touch = shadowOf(alpha).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(alpha); // touched and let go without moving
        touch.onStopTrackingTouch(alpha);
        // Letting go of the slider stores its current progress as the watermark alpha, even
        // without a move.
        assertEquals(alpha.getProgress(), MyConfig.getDefaultWatermarkAlpha(app));
        // Confirming with empty text is refused with a toast, and the popup stays open for the
        // text entered next.
        popup.getContentView().findViewById(R.id.sure).performClick();
        assertEquals(app.getString(R.string.please_input_word), ShadowToast.getTextOfLatestToast());
        ((EditText) popup.getContentView().findViewById(R.id.edtInput)).setText("WATERMARK");
        popup.getContentView().findViewById(R.id.sure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("WATERMARK", MyConfig.getDefaultWatermarkText(app));
        ImgWaterMarkImageView mark = activity.findViewById(R.id.iv_watermark);
        long now = SystemClock.uptimeMillis();
        // A down and up pair at the mark's centre, with the same timestamp, counts as a tap.
        float x = mark.getCenterPoint().x, y = mark.getCenterPoint().y;
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        PopupWindow reopened = ReflectionHelpers.getField(activity, "popupWindow"); // a tap in the mark reopens its editor
        assertTrue(reopened != popup && reopened.isShowing());
        reopened.dismiss();

        Intent next = saveAndWait(activity);
        assertEquals(FinishedWatermarkActivity.class.getName(), next.getComponent().getClassName());
        File[] results = out.listFiles();
        // One result file is written per input photo, two in all.
        assertEquals(2, results.length);
        for (File result : results) {
            Bitmap bitmap = BitmapFactory.decodeFile(result.getAbsolutePath());
            // The landscape output came from the 400x300 blue photo and the portrait one from the
            // 300x400 green photo.
            int source = bitmap.getWidth() > bitmap.getHeight() ? Color.BLUE : Color.GREEN;
            // the mark was left in the middle of the preview
            assertTrue(distance(source, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 200);
            // Near the corner the photo keeps its own colour, within a distance of 60.
            assertTrue(distance(source, bitmap.getPixel(5, 5)) < 60);
        }
    }

    @Test
    public void pictureReturnedBySelectWatermarkPictureIsShownAtTheSavedHeight() throws Exception {
        File photo = TestPictures.write("photo.jpg", Color.BLUE, 400, 300);
        File mark = TestPictures.write("mark.jpg", Color.RED, 200, 100);
        TestPictures.install(photo, mark);
        ImgMainActivity activity = start(photo);

        chooseWatermark(activity, 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker learns which screen asked it through activity_tag set to img.
        assertEquals("img", pick.getStringExtra("activity_tag"));
        SelectWatermarkPictureActivity picker = Robolectric.buildActivity(SelectWatermarkPictureActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.select_gridview);
        // Finds the mark's cell by looking up its file in the adapter's data, then clicks that
        // laid-out cell.
        int position = ((SelectWatermarkPictureAdapter) grid.getAdapter()).getListData().indexOf(mark);
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertTrue(picker.isFinishing());
        // Two separately built activities are not linked, so the picker's result is handed back to
        // the screen by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Bitmap shown = ((ImgWaterMarkImageView) activity.findViewById(R.id.iv_watermark)).getWaterMarkBitmap();
        // The picked picture is scaled to the saved watermark height.
        assertEquals(MyConfig.getImgWatermarkHeight(), shown.getHeight());
        // The OR forces full alpha. The delta applies to the packed ARGB value, so 0x30303 allows
        // a red difference of about 3 steps plus small green and blue differences.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) | 0xFF000000, 0x30303);
        assertEquals(MyConfig.WATERMARK_TYPE_PICTURE, MyConfig.getDefaultWatermarkWatermarkType(app));

        // Reuses the position found above, since this picker lists the same pictures.
        SelectWatermarkPictureActivity untagged = Robolectric.buildActivity(SelectWatermarkPictureActivity.class).setup().get();
        grid = untagged.findViewById(R.id.select_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position); // started with no tag: it just closes
        assertTrue(untagged.isFinishing());
    }

    @Test
    public void thirdSaveAsksForARatingAndSavingGoesOnAfterRating() throws Exception {
        KuaiquConfig.setImgSaveTime(app, 3); // two free saves used
        ImgMainActivity activity = start(TestPictures.write("photo.jpg", Color.BLUE, 400, 300));

        activity.findViewById(R.id.btn_save_share).performClick();
        // Instead of saving, the third save shows a rating dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A whole second of looper time still starts nothing and writes no file, because saving
        // waits on the dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, out.listFiles().length);

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button records that a rating was given and starts an intent with a market:
        // URI.
        assertTrue(KuaiquConfig.getImgHaveComment(app));
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // After rating, a new tap on save goes through to the finished screen and writes one file.
        Intent next = saveAndWait(activity);
        assertEquals(FinishedWatermarkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, out.listFiles().length);
    }

    @Test
    public void pictureSentByAnotherAppIsListedAndCanBeRemovedOrAddedTo() throws Exception {
        File photo = TestPictures.write("sent.jpg", Color.BLUE, 400, 300);
        // Launched with ACTION_VIEW and a file URI, the way another app sends a picture, instead
        // of with the All bundle.
        ImgMainActivity activity = Robolectric.buildActivity(ImgMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo))).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View button = activity.findViewById(R.id.img_xiangce);
        long now = SystemClock.uptimeMillis();
        // A down, one second of looper time, and then an up at the same point make a long press.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        // a long press opens the picker, and no click (the list popup) follows
        assertEquals(SelectOriginalPicturesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ReflectionHelpers.getField(activity, "popupWindow"));

        activity.findViewById(R.id.img_xiangce).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        HorizontalListView list = popup.getContentView().findViewById(R.id.img_horizon_listview2);
        assertEquals(2, list.getAdapter().getCount()); // the photo and the "add" cell
        // Position 1 is the add cell, which opens the picker with the current list under IMG and
        // IMGLIST.
        list.performItemClick(null, 1, 1);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectOriginalPicturesActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), add.getBundleExtra("IMG").getStringArrayList("IMGLIST").get(0));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1); // the "add" cell stays
        assertEquals(2, list.getAdapter().getCount());
        // Long-pressing the photo removes it from the list only; the file itself stays on disk.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(photo.exists());
    }

    @Test
    public void pictureSentAsContentOrEncodedFileUriOpensAsItsFile() throws Exception {
        // The space in the name makes Uri.fromFile encode it, so the URI must be decoded to match
        // the path.
        File photo = TestPictures.write("sent photo.jpg", Color.BLUE, 400, 300);
        // Registers the photo so the content URI below can be resolved to this file.
        TestPictures.install(photo);
        for (Uri uri : new Uri[]{Uri.parse("content://media/external/images/media/1"), Uri.fromFile(photo)}) {
            ImgMainActivity activity = Robolectric.buildActivity(ImgMainActivity.class,
                    new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")).setup().get();
            // Both URI forms end up as the same plain absolute path in mListImgFiles.
            assertEquals(Arrays.asList(photo.getAbsolutePath()), ReflectionHelpers.getField(activity, "mListImgFiles"));
        }
    }

    @Test
    public void cancellingTheShadowRedrawsTheTextMarkWithoutIt() throws Exception {
        // With saved text, the activity draws a text mark at start.
        MyConfig.setDefaultWatermarkTex(app, "WATERMARK");
        ImgMainActivity activity = start(TestPictures.write("photo.jpg", Color.BLUE, 400, 300));
        ImgWaterMarkImageView mark = activity.findViewById(R.id.iv_watermark);
        // Kept for comparison: a different bitmap after cancelling the shadow shows that the mark
        // was redrawn.
        Bitmap shadowed = mark.getWaterMarkBitmap();

        chooseWatermark(activity, 0);
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        popup.getContentView().findViewById(R.id.setting_shadower_color).performClick();
        popup.getContentView().findViewById(R.id.cancel_shadow_button).performClick();
        assertFalse(shadowed.sameAs(mark.getWaterMarkBitmap()));
    }

    @Test
    public void alphaSliderStoresTheAlphaAndRedrawsTheMark() throws Exception {
        MyConfig.setDefaultWatermarkBackgroundColor(app, Color.RED);
        ImgMainActivity activity = start(TestPictures.write("photo.jpg", Color.BLUE, 400, 300));
        VerticalSeekBar bar = activity.findViewById(R.id.verticalSeekBar);
        long now = SystemClock.uptimeMillis();
        // The touch lands at half the bar's height.
        float y = bar.getHeight() / 2f;
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));

        int alpha = MyConfig.getDefaultWatermarkAlpha(app);
        // A touch at mid height gives an alpha near the middle of 0 to 255, checked loosely as 101
        // to 154.
        assertTrue(alpha > 100 && alpha < 155);
        Bitmap mark = ((ImgWaterMarkImageView) activity.findViewById(R.id.iv_watermark)).getWaterMarkBitmap();
        // The mark's corner pixel, on the red background, carries that alpha to within 3.
        assertEquals(alpha, Color.alpha(mark.getPixel(1, 1)), 3);

        MyConfig.setDefaultWatermarkWatermarkType(app, MyConfig.WATERMARK_TYPE_PICTURE); // a picture mark whose file is gone
        MyConfig.setDefaultWatermarkPath(app, new File(out, "gone.png").getPath());
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y / 2, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y / 2, 0));
        // With the picture file missing, the mark keeps the very same bitmap object instead of
        // being rebuilt.
        assertSame(mark, ((ImgWaterMarkImageView) activity.findViewById(R.id.iv_watermark)).getWaterMarkBitmap());
    }

    @Test
    public void photoWithSpacesKeepsTheOtherPhotoNamedWithout() throws Exception {
        // ab.jpg is a b.jpg with the space dropped; after saving it must still be green, so the
        // save did not write over it.
        File other = TestPictures.write("ab.jpg", Color.GREEN, 40, 30);
        ImgMainActivity activity = start(TestPictures.write("a b.jpg", Color.BLUE, 400, 300));
        saveAndWait(activity);
        assertTrue(distance(Color.GREEN, BitmapFactory.decodeFile(other.getPath()).getPixel(5, 5)) < 60);
        for (File result : out.listFiles()) {
            assertTrue(result.length() > 0); // no empty file for a picture ffmpeg could not make
        }
    }
}
