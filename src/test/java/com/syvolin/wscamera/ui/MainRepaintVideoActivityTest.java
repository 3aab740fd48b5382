/*
 * Tests the video logo-removal screen with native graphics. setUp writes a short video with a
 * white box drawn into it and lets the screen's own picker take that video. It then waits until
 * playback is prepared and the default removal box appears on the cover view. The first test saves
 * and compares frames of the input and the output. The second checks the limit on box count and
 * the trial save limit, and the login and VIP screens they lead to. The user is cleared after each
 * test because the second test signs one in by hand.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syvolin.model.SYWUser;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.wscamera.utils.FileUtils;
import com.syvolin.wscamera.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainRepaintVideoActivityTest {
    /**
     * Per-test state built in setUp: the app, the folder where saved videos land, the source
     * video, the screen and its drawing overlay.
     */
    private Application app;
    private File videos;
    private File video;
    private MainRepaintVideoActivity activity;
    private CoverPaintDrawView cover;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The folder the screen saves into; the first test lists it to find the output, and the
        // second expects it to stay empty.
        videos = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        videos.mkdirs(); // the launcher creates the app's folders
        // a white "logo" in the top-left part, where the default box goes
        video = TestVideos.make("logo.mp4", 2, "drawbox=x=30:y=20:w=60:h=20:color=white:t=fill");
        activity = Robolectric.buildActivity(MainRepaintVideoActivity.class).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the picker opens by itself
        TestVideos.pick(activity, video);
        TestVideos.prepared(activity.findViewById(R.id.vv), video);
        TestVideos.stopPlayedTimeLoop(activity);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the default box comes 200 ms after the pick
        // The overlay holding the boxes; the size of its tool list counts every box, including the
        // default one.
        cover = activity.findViewById(R.id.cover_paint);
    }

    @After
    public void signOut() {
        SYWUser.Instance().clear(app);
    }

    @Test
    public void defaultBoxIsTakenOutOfThePickedVideo() throws Exception {
        // Only the default box exists before any drag.
        assertEquals(1, cover.getAllDrawToolsList().size());
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals(FinishedWatermarkActivity.class.getName(),
                TestVideos.nextScreenAfterSaving(activity).getComponent().getClassName());
        // Filtering on the save prefix and the .mp4 extension counts only the files the screen
        // wrote.
        File[] saved = videos.listFiles((dir, name) -> name.startsWith(FileUtils.PREFIX_VIDEO) && name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        // A successful save raises the trial counter from 0 to 1.
        assertEquals(1, KuaiquConfig.getRepaintVideoSaveCount(app));
        Bitmap before = TestVideos.frame(video, 1), after = TestVideos.frame(saved[0], 1);
        // Pixel (60,30) lies inside the white box drawn at x 30 to 90 and y 20 to 40, so a colour
        // distance above 150 shows the box was painted over.
        assertTrue(TestVideos.distance(before.getPixel(60, 30), after.getPixel(60, 30)) > 150); // the logo is gone
        // Pixel (250,180) is far outside the box, so it must stay close to the input, with a
        // distance under 40.
        assertTrue(TestVideos.distance(before.getPixel(250, 180), after.getPixel(250, 180)) < 40);
    }

    @Test
    public void atMostTwoBoxesAndPastTheTrialSavesSignInThenVipIsAsked() throws Exception {
        // The counter starts at the trial limit, so any save that passes the box check must ask
        // for login or VIP.
        KuaiquConfig.setRepaintVideoSaveCount(app, KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        // Two drags add two boxes, which makes three with the default one, one more than the limit
        // of two.
        TestVideos.drag(cover, 150, 100, 200, 150);
        TestVideos.drag(cover, 150, 160, 200, 200);
        assertEquals(3, cover.getAllDrawToolsList().size());
        activity.findViewById(R.id.saveButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("画框不能超过2个"));
        // The box check stops the save before any screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.draw_back).performClick();
        // the undo takes effect when the view is next drawn; Robolectric draws no frame by itself
        cover.draw(new Canvas(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888)));
        // After the undo there are two boxes, the most allowed.
        assertEquals(2, cover.getAllDrawToolsList().size());
        activity.findViewById(R.id.saveButton).performClick();
        // Past the trial and with nobody signed in, saving opens the login screen and shows the
        // need_to_login text.
        assertEquals(LoginUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.need_to_login), ShadowToast.getTextOfLatestToast());

        SYWUser.Instance().setWebToken("test-token").setGroupId(1); // a normal user
        activity.findViewById(R.id.saveButton).performClick();
        // Signed in as a normal user and past the trial, saving opens the VIP purchase screen
        // instead.
        assertEquals(BuyVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second of main-looper time lets any delayed work run before the folder and the counter
        // are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // No file was written and the counter stayed at the limit, so neither refused save
        // counted.
        assertEquals(0, videos.listFiles().length);
        assertEquals(KuaiquConfig.MAX_SAVE_VIDEO_COUNT, KuaiquConfig.getRepaintVideoSaveCount(app));
    }
}
