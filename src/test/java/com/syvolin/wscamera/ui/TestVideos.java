package com.syvolin.wscamera.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** Videos on the test device: made with ffmpeg, read back with ffprobe and ffmpeg. */
public class TestVideos {
    static final int WIDTH = 320, HEIGHT = 240;

    /** A blue WIDTH x HEIGHT video with a tone, drawn over by the ffmpeg filter (e.g. a drawbox), in DCIM. */
    static File make(String name, int seconds, String filter) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:r=10:s=" + WIDTH + "x" + HEIGHT + ":d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-vf", filter, "-pix_fmt", "yuv420p", "-shortest", file.getPath());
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
