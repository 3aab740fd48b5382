package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/** Videos on the test device: made with ffmpeg, read back with ffprobe and ffmpeg. */
public class TestVideos {
    static final int WIDTH = 320, HEIGHT = 240;

    /** A blue WIDTH x HEIGHT video with a tone and a key frame each second (no B-frames, so a stream copy cuts exactly), drawn over by the ffmpeg filter (e.g. a drawbox), in DCIM. */
    static File make(String name, int seconds, String filter) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:r=10:s=" + WIDTH + "x" + HEIGHT + ":d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-vf", filter, "-g", "10", "-bf", "0", "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        return file;
    }

    /** What the device's media framework reads from the video (duration, first frame) under each Uri the app opens it by. */
    static void register(File video, Uri... sources) throws Exception {
        String duration = "" + (int) (duration(video) * 1000);
        Bitmap first = frame(video, 0);
        for (Uri uri : sources) {
            DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            ShadowMediaMetadataRetriever.addFrame(source, 1, first);
        }
    }

    /** The player has opened the video: its size and duration are known and the prepared listener runs. */
    static void prepared(VideoView view, File video) throws Exception {
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", WIDTH);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", HEIGHT);
        shadowOf(view).setDuration((int) (duration(video) * 1000));
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** The screen's video picker (the media picker) was opened: the system picker in it hands back the media store's Uri of the video. */
    static void pick(Activity activity, File video) {
        TestPictures.install(video);
        Intent open = shadowOf(activity).getNextStartedActivity();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, open).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, system.getData());
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")));
        shadowOf(activity).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The played-time display re-posts itself without delay: the device runs it beside other
     * messages, but Robolectric's looper would never run empty, so the test ends it as onDestroy does.
     */
    static void stopPlayedTimeLoop(Activity activity) {
        ReflectionHelpers.<Handler>getField(activity, "myHandler").removeMessages(0);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Waits for the screen that opens once saving ends. */
    static Intent nextScreenAfterSaving(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("saving did not end");
    }

    static double duration(File media) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", media.getPath()).trim());
    }

    /** The frame shown at the given second. */
    static Bitmap frame(File video, double seconds) throws Exception {
        File png = File.createTempFile("frame", ".png");
        run("ffmpeg", "-y", "-v", "error", "-ss", "" + seconds, "-i", video.getPath(), "-frames:v", "1", png.getPath());
        return BitmapFactory.decodeFile(png.getPath());
    }

    static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + ": " + out);
        }
        return out.toString();
    }
}
