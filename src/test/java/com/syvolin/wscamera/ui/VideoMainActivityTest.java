/*
 * Tests of the video watermark screen. setUp grants storage permissions, makes a 2-second clip,
 * opens the screen and loads the clip through the first item of the load dialog. The clip's
 * duration and first frame are registered under both the media-store Uri and its file Uri, so the
 * metadata retriever can answer under either. The tests burn a text mark in and compare frames
 * pixel by pixel, reload other videos to check the mark's size, the rotation flag and a Uri with
 * no file path, and check that the trial-save limit holds. signOut clears the user singleton after
 * each test so that a sign-in does not carry over.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syvolin.model.SYWUser;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMainActivityTest {
    private Application app;
    /**
     * The output folder for watermarked media; the tests list it to count what was saved.
     */
    private File out;
    private File video;
    private VideoMainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        out = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
        out.mkdirs(); // the launcher creates the app's folders
        video = TestVideos.make("clip.mp4", 2, "null");
        activity = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        // Lets work the screen posts at startup run before the dialogs are clicked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // the first item of the load dialog asks the system for a video; it hands back the media store's Uri
        activity.findViewById(R.id.button_video).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real pick request in EXTRA_INTENT, and its type shows that a video
        // was asked for.
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        TestPictures.install(video);
        TestVideos.register(video, picked, Uri.fromFile(video));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @After
    public void signOut() {
        SYWUser.Instance().clear(app);
    }

    @Test
    public void textMarkIsBurntIntoTheLoadedVideo() throws Exception {
        // A red background puts the mark's pixels far from the blue of the video, which the pixel
        // check below relies on.
        MyConfig.setDefaultWatermarkBackgroundColor(app, Color.RED);
        activity.findViewById(R.id.button_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The text-entry popup is only reachable through the activity's private field.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        ((EditText) popup.getContentView().findViewById(R.id.edtInput)).setText("MARK");
        popup.getContentView().findViewById(R.id.sure).performClick();

        activity.findViewById(R.id.button_save).performClick();
        Intent next = TestVideos.nextScreenAfterSaving(activity);
        assertEquals(FinishedWatermarkActivity.class.getName(), next.getComponent().getClassName());
        // One successful save uses up one trial save.
        assertEquals(1, KuaiquConfig.getRepaintVideoSaveCount(app));
        File[] saved = out.listFiles();
        assertEquals(1, saved.length);
        assertEquals(2, TestVideos.duration(saved[0]), 0.2);
        ImgWaterMarkImageView mark = activity.findViewById(R.id.imgview_water_mark);
        double scale = ReflectionHelpers.getField(activity, "m_fVideoScale");
        // View coordinates divided by the video scale give pixel coordinates in the video: x sits
        // 3 view pixels inside the mark's left edge, y at its vertical middle. For example, with a
        // scale of 2 and mViewMinX 100, x = 51.
        int x = (int) ((mark.mViewMinX + 3) / scale), y = (int) ((mark.mViewMinY + mark.mViewHeight / 2) / scale);
        Bitmap before = TestVideos.frame(video, 1), after = TestVideos.frame(saved[0], 1);
        // The sum of channel differences between pure red and pure blue is 510, so more than 150
        // shows the mark covers this pixel.
        assertTrue(TestVideos.distance(before.getPixel(x, y), after.getPixel(x, y)) > 150);
        // The bottom-right corner of the 320x240 frame lies outside the mark and must stay within
        // 40, which allows for re-encoding.
        assertTrue(TestVideos.distance(before.getPixel(310, 230), after.getPixel(310, 230)) < 40);
    }

    /** Loads the video the system picker hands back as uri. */
    private void load(Uri uri) {
        activity.findViewById(R.id.button_video).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The next started activity is the pick request just fired by the dialog item.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void markFollowsEachLoadedVideo() throws Exception {
        ImgWaterMarkImageView mark = activity.findViewById(R.id.imgview_water_mark);
        // The mark's height for the 320x240 clip, used as the baseline.
        int small = mark.getWaterMarkBitmap().getHeight();
        // a larger video, stored turned a quarter: a larger mark, and the turn outlasts a canceled picture pick
        File big = TestVideos.make("big.mp4", 1, "scale=640:480");
        // Registered only under the file Uri, because that is the Uri load passes in.
        TestVideos.register(big, Uri.fromFile(big));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(big)),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        load(Uri.fromFile(big));
        // A video twice as wide and tall must give a mark more than twice as tall.
        assertTrue(mark.getWaterMarkBitmap().getHeight() > 2 * small);
        activity.findViewById(R.id.button_img).performClick();
        // Item 1 asks for a picture; the pick is then canceled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The rotation read from the 90-degree metadata must survive the canceled pick.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mbNeedRotateWhenSave"));

        // a video whose file path cannot be found is not saved, and spends no trial
        Uri elsewhere = Uri.parse("content://com.example.volume/video/7");
        // The clip's metadata is registered under this Uri, so it loads even though the app finds
        // no file path for it.
        TestVideos.register(video, elsewhere);
        load(elsewhere);
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(app.getString(R.string.choose_file), ShadowToast.getTextOfLatestToast());
        // The counter is still 0, because nothing in this test has saved successfully.
        assertEquals(0, KuaiquConfig.getRepaintVideoSaveCount(app));

        // a picture mark whose file is gone stays shown when its alpha changes
        MyConfig.setDefaultWatermarkWatermarkType(app, MyConfig.WATERMARK_TYPE_PICTURE);
        MyConfig.setDefaultWatermarkPath(app, new File(out, "gone.png").getPath());
        // Changing the alpha rebuilds the mark; the picture file at the configured path does not
        // exist.
        activity.scrollMakeBitmapAlpah(100);
        assertNotNull(mark.getWaterMarkBitmap());
    }

    @Test
    public void normalUserIsRefusedOnceTheThreeTrialSavesAreSpent() throws Exception {
        // The counter starts at the maximum, and a signed-in user of group 1 is set directly in
        // the singleton.
        KuaiquConfig.setRepaintVideoSaveCount(app, KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        SYWUser.Instance().setWebToken("test-token").setGroupId(1);

        activity.findViewById(R.id.button_save).performClick();
        // Idles a full second so that toasts posted with a delay are shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both toasts appear: the VIP notice at some point, and the trial-limit text as the
        // latest.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.need_to_vip)));
        assertEquals("3次试用视频处理机会已满，请购买VIP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused save starts no next screen and writes no file.
        assertEquals(0, out.listFiles().length);
    }
}
