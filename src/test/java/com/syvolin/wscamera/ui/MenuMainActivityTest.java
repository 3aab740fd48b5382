/*
 * Tests the main menu against the stub server: the video list and banner it fills, the user header
 * it refreshes on resume, the screen each button starts, and the camera permission flow. start
 * grants the two storage permissions plus any it is given before building the activity, so each
 * test decides whether the camera is already allowed. The server is started once for the class,
 * and the singleton user is cleared after each test.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.syvolin.stubserver.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.huawei.hms.videoeditor.MainEditVideoActivity;
import com.syvolin.imageedit.activity.MainEditImageActivity;
import com.syvolin.imageedit.activity.MainPuzzleActivity;
import com.syvolin.imageedit.activity.MainSwitchActivity;
import com.syvolin.model.SYWUser;
import com.syvolin.moutianshuiyinwang.ui.view.HorizontalListView;
import com.syvolin.stubserver.TestServer;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.view.CycleViewPager;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuMainActivityTest {
    /**
     * The camera and audio pair: passing it to start lets the camera button open its screen
     * directly, and the denial test reuses it as the array of requested permissions.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void signOut() {
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<MenuMainActivity> start(String... granted) {
        // Storage is granted on every start, so only the extra permissions differ between tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // The controller is returned, not just the activity, so headerFollowsSignInAndOut can
        // drive pause and resume.
        return Robolectric.buildActivity(MenuMainActivity.class).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersVideosAndATapPlaysOne() throws Exception {
        MenuMainActivity activity = start().get();
        HorizontalListView list = activity.findViewById(R.id.horizontal_list_view);
        // The list fills from the server asynchronously; the wait ends once the adapter holds the
        // 10 entries the stub data provides.
        waitFor(() -> list.getAdapter().getCount() == 10);
        // getView builds row 0 outside the list's own layout so its description text can be read.
        assertEquals("示例视频 1：测试图", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.description)).getText().toString());

        // Position 1 is the second entry, whose id is "2"; the tap starts playback with that Video
        // serialized under "video_url".
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Video video = (Video) play.getSerializableExtra("video_url");
        assertEquals("2", video.getID());
        // The clip URL carries the server address from the wscamera.server property, so it depends
        // on where the stub server was started.
        assertEquals(System.getProperty("wscamera.server") + "/videos/clip2.mp4", video.getVideoUrl());

        // The banner: three pictures with a twin page at each end, starting on the first.
        CycleViewPager banner = (CycleViewPager) activity.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // The ViewPager is the first child of the banner fragment's view.
        ViewPager pager = (ViewPager) ((ViewGroup) banner.getView()).getChildAt(0);
        // Three pictures plus one twin at each end make 5 pages; the first real picture is at
        // index 1, because index 0 is the twin placed before it.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Within five seconds of main-looper time the banner advances on its own by exactly one
        // page, from 1 to 2.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void headerFollowsSignInAndOut() throws Exception {
        ActivityController<MenuMainActivity> controller = start();
        MenuMainActivity activity = controller.get();
        assertEquals("未登录", text(activity, R.id.home_user_name));

        // Signs the demo user in without the login screen; the header reads the user only when the
        // screen resumes, hence pause().resume().
        TestServer.signInDemo();
        controller.pause().resume();
        assertEquals("demo", text(activity, R.id.home_user_name));
        // The demo user is not VIP, so the second header line shows the not-VIP text rather than a
        // time.
        assertEquals("(普通用户)成为VIP可享受特权", text(activity, R.id.home_vip_time));

        // Clearing the singleton and then resuming brings back the signed-out label.
        SYWUser.Instance().clear(activity);
        controller.pause().resume();
        assertEquals("未登录", text(activity, R.id.home_user_name));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // The camera pair is granted so that the camera button starts CameraActivity rather than
        // showing its permission notice.
        MenuMainActivity activity = start(CAMERA).get();
        // LinkedHashMap keeps the clicks in insertion order, so the first button that starts the
        // wrong screen is the one reported.
        Map<Integer, Class<?>> screens = new LinkedHashMap<Integer, Class<?>>();
        screens.put(R.id.addwatermark, ImgMainActivity.class);
        screens.put(R.id.yijingshuiyin, FinishedWatermarkActivity.class);
        screens.put(R.id.camera, CameraActivity.class);
        screens.put(R.id.watermark_video, VideoMainActivity.class);
        screens.put(R.id.sub_watermark, MainRepaintVideoActivity.class);
        screens.put(R.id.video_audio, VideoAudioActivity.class);
        screens.put(R.id.crop_video, CropVideoActivity.class);
        screens.put(R.id.find_pictures, DouyinMainActivity.class);
        screens.put(R.id.crop_paint, MainEditImageActivity.class);
        screens.put(R.id.all_puzzle, MainPuzzleActivity.class);
        screens.put(R.id.pintu_layout, MainSwitchActivity.class);
        screens.put(R.id.all_function, MoreMainFunctionActivity.class);
        screens.put(R.id.buy_vip_button, BuyVipActivity.class);
        screens.put(R.id.me, AboutMeActivity.class);
        screens.put(R.id.more_template, MainEditVideoActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            activity.findViewById(screen.getKey()).performClick();
            // The looper is idled before the intent is read, since a button may start its screen
            // through a posted task; removing each intent keeps every check to its own click.
            ShadowLooper.idleMainLooper();
            assertEquals(screen.getValue().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.more_source).performClick();
        // This button starts nothing and only shows a toast.
        assertEquals("更多功能研发中...", ShadowToast.getTextOfLatestToast());
        // A back key press finishes the menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAsksAfterItsNoticeAndARefusalIsNotAskedAgain() {
        MenuMainActivity activity = start().get();
        // Without the camera pair the button first shows a notice dialog, and the permission
        // request follows only after its positive button.
        activity.findViewById(R.id.camera).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 100 is the request code used for the camera pair; the denial below is delivered with the
        // same code.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The queued intent is drained here so the last null check sees only what the second click
        // starts.
        shadowOf(activity).getNextStartedActivity();

        // The result of the permission request is delivered by hand, with both permissions denied.
        activity.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.camera).performClick();
        // After a refusal the button no longer asks; it shows a toast and starts no screen.
        assertEquals("您已拒绝过授权【相机/录音】，请到【我的】打开权限。", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
