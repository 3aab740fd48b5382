/*
 * Runs the video download screen against a local stub server started once for the class, whose
 * base address comes from the wscamera.server system property. open puts the share text on the
 * clipboard before building the activity, and the tests expect it copied into the search field.
 * download taps the button and polls up to 200 times at 50 ms, about 10 seconds, idling the main
 * looper each time, until a screen starts or, when untilStarted is false, a toast appears. The
 * signed-in user is cleared after each test so one test's login does not carry into the next.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.syvolin.model.SYWUser;
import com.syvolin.stubserver.TestServer;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DouyinMainActivityTest {
    /**
     * The id whose file the stub serves for the share code iRNBho6u; the saved DCIM file name
     * contains it.
     */
    private static final String ID = "7100000000000000001";

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void signOut() {
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
    }

    /** Puts the share text on the clipboard and opens the screen, which takes it from there. */
    private DouyinMainActivity open(String clip) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", clip));
        return Robolectric.buildActivity(DouyinMainActivity.class).setup().get();
    }

    private static String shareText(String code) {
        return "7.43 复制打开抖音，看看【作品】 " + System.getProperty("wscamera.server") + "/douyin/s/" + code + "/ 复制此链接";
    }

    /** Taps download and waits (bounded) for a started screen, or else for the next toast; returns the started screen. */
    private Intent download(DouyinMainActivity activity, boolean untilStarted) throws InterruptedException {
        activity.findViewById(R.id.search_button).performClick();
        // Cleared after the click, so the loop waits for a toast raised while the download runs.
        ShadowToast.reset();
        Intent started = null;
        // Stops at 200 rounds, when a screen has started, or, unless untilStarted, once any toast
        // has been shown.
        for (int i = 0; i < 200 && started == null && (untilStarted || ShadowToast.shownToastCount() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    private static File dcim(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
    }

    @Test
    public void downloadsTheSharedVideoThenShowsTheWorks() throws Exception {
        DouyinMainActivity activity = open(shareText("iRNBho6u"));
        EditText input = activity.findViewById(R.id.video_search_editor);
        assertEquals(shareText("iRNBho6u"), input.getText().toString());

        Intent started = download(activity, true);
        assertEquals(FinishedWatermarkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("已下载到我的作品！", ShadowToast.getTextOfLatestToast());
        // The served file is read from the stub's data folder, stubs/server-data unless the
        // property names another, and must match the saved copy byte for byte.
        File served = new File(System.getProperty("wscamera.server.data", "stubs/server-data"), "douyin/" + ID + ".mp4");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(dcim("微商相机_" + ID + ".mp4").toPath()));
        // One successful download raises the stored save count to 1.
        assertEquals(1, KuaiquConfig.getDouyinSaveCount(activity));

        activity.findViewById(R.id.clear_button).performClick();
        assertEquals("", input.getText().toString());
        activity.findViewById(R.id.return_douyin).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textWithoutAKnownLinkEndsInAnErrorAndNoFile() throws Exception {
        DouyinMainActivity activity = open("复制此链接，打开抖音");
        // Text with no link yields no started screen and a toast with the exception text.
        assertNull(download(activity, false));
        assertEquals("java.io.IOException: no link in the share text", ShadowToast.getTextOfLatestToast());

        // An unknown share code gets an HTTP 404 and leaves the DCIM folder missing or empty.
        activity = open(shareText("unknown1"));
        assertNull(download(activity, false));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"));
        String[] files = dcim("").list();
        assertTrue(files == null || files.length == 0);

        ((EditText) activity.findViewById(R.id.video_search_editor)).setText("");
        activity.findViewById(R.id.search_button).performClick();
        // An empty field is expected to produce only a toast.
        assertEquals("请先复制平台的的分享链接！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastTheTrialANormalUserIsSentToSignInThenToVip() throws Exception {
        // Setting the count to the maximum uses up the free downloads, so the next tap asks for
        // sign-in.
        KuaiquConfig.setDouyinSaveCount(RuntimeEnvironment.getApplication(), KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        DouyinMainActivity activity = open(shareText("iRNBho6u"));
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(LoginUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.need_to_login), ShadowToast.getTextOfLatestToast());

        // With a token and group id 1 set, the tap leads to BuyVipActivity instead.
        SYWUser.Instance().setWebToken("test-token").setGroupId(1);
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(BuyVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.need_to_vip), ShadowToast.getTextOfLatestToast());
    }
}
