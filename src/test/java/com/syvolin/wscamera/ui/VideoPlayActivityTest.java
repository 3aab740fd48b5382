/*
 * Tests of the online video player against a local stub server. setUp starts the server, makes the
 * video folder, grants storage, maps bindService for DownloadService to a real service's binder,
 * and clears the static connection so each test binds again. open() takes the first video the
 * server lists, registers a 1000 ms media info for its URL so the shadow player can prepare it,
 * and launches the player. The tests cover playback and pausing while the surface is recreated,
 * download refusals, and a VIP download that writes the mp4 and broadcasts a media scan for it.
 */
package com.syvolin.wscamera.ui;

import static com.syvolin.stubserver.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.download.DownloadService;
import com.syvolin.moutianshuiyinwang.download.DownloaderServiceConnection;
import com.syvolin.stubserver.TestServer;
import com.syvolin.wscamera.manager.VideoFactoryManager;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.utils.FileUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private File videoDir;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The app's folders are made by the menu screen.
        videoDir = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        videoDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Any bind to DownloadService receives this real service's binder, so downloads run in the
        // test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
        // The process-wide binding kept from an earlier test would reach that test's service.
        ReflectionHelpers.setStaticField(DownloaderServiceConnection.class, "sConnection", null);
    }

    @After
    public void signOut() {
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
    }

    /** Opens the player on the server's first video, which the media player of the test can play. */
    private VideoPlayActivity open() {
        Video video = VideoFactoryManager.parserVideoList(VideoFactoryManager.getVideosFromSource(1, 10)).get(0);
        // Duration 1000 ms with no preparation delay; without this entry the shadow player has no
        // media for the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("video_url", video)).setup().get();
    }

    @Test
    public void playsTheVideoOnceItBuffers() {
        VideoPlayActivity activity = open();
        SurfaceView surface = activity.findViewById(R.id.controll_surfaceView);
        // The fake surface holder does not call its callbacks itself, so the test calls
        // surfaceCreated on each one, as a device does once the surface is ready.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Runs the preparation work posted to the main looper.
        ShadowLooper.idleMainLooper();
        // Playback starts at the first buffering update after preparation.
        activity.onBufferingUpdate(null, 10);
        assertTrue(activity.isPlaying());
        // A pause holds while the stream buffers on, and again once the surface comes back.
        activity.pause();
        activity.onBufferingUpdate(null, 20);
        assertFalse(activity.isPlaying());
        // The surface is created a second time, as when the screen returns to the foreground.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowLooper.idleMainLooper();
        // Kept paused, not prepared again (which a device's player refuses with an exception).
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).getState());
        activity.start();
        assertTrue(activity.isPlaying());
        activity.findViewById(R.id.return_play_video).performClick();
        // The return button finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadIsRefusedUnlessVip() {
        VideoPlayActivity activity = open();
        activity.findViewById(R.id.download_button).performClick();
        assertEquals("请先登录且是VIP才能下载！", ShadowToast.getTextOfLatestToast());
        TestServer.signInDemo();
        activity.findViewById(R.id.download_button).performClick();
        assertEquals("您不是VIP，请到【我的】升级VIP！", ShadowToast.getTextOfLatestToast());
        // Neither refusal writes anything into the video folder.
        assertEquals(0, videoDir.list().length);
    }

    @Test
    public void vipDownloadsTheVideoAndTheReceiverGetsItsPath() throws Exception {
        // A VIP user is set straight into the singleton, so no sign-in request is made.
        SYWUser.Instance().setUserName("vip").setWebToken("test-token").setGroupId(LoginUserManager.VIP_GROUP_ID);
        VideoPlayActivity activity = open();
        activity.findViewById(R.id.download_button).performClick();
        String done = activity.getString(R.string.success_download) + "保存在作品库！";
        // The download runs off the main thread, so waitFor polls until the completion toast
        // shows.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.begin_download)));
        File[] files = videoDir.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith(FileUtils.PREFIX_VIDEO));
        // The saved file must match the server's stub file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/videos/clip1.mp4").toPath()), Files.readAllBytes(files[0].toPath()));
        boolean scanned = false;
        // Only a scan broadcast carrying the saved file's Uri counts.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction()) && Uri.fromFile(files[0]).equals(broadcast.getData());
        }
        assertTrue(scanned);
    }
}
