/*
 * Robolectric tests of the audio-extraction screen, run on a real clip that ffmpeg writes to the
 * test storage; the saved .m4a is then measured with ffprobe. The first test goes in a fixed
 * order: refusal toast, picker, faked player preparation, stopping the played-time loop, two range
 * taps, then save. The range taps need the duration that preparation supplies, and the loop must
 * be stopped or the main looper never empties. The second test opens the clip through a path extra
 * and saves before any prepared callback has run.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.wscamera.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAudioActivityTest {

    @Test
    public void audioOfTheChosenSecondsIsExtracted() throws Exception {
        // Saved audio lands in this folder, and the test finds it here afterwards by name prefix
        // and extension.
        File videos = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        videos.mkdirs(); // the launcher creates the app's folders
        // "null" is ffmpeg's pass-through filter, so the clip is a plain blue 4-second video with
        // a tone and a key frame each second.
        File video = TestVideos.make("song.mp4", 4, "null");
        VideoAudioActivity activity = Robolectric.buildActivity(VideoAudioActivity.class).setup().get();
        activity.findViewById(R.id.saveButton).performClick();
        // Saving with no video chosen stops at this toast.
        assertEquals("请先选择视频！", ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the picker opens by itself
        TestVideos.pick(activity, video);
        TestVideos.prepared(activity.findViewById(R.id.vv), video);
        // The display re-posts itself with no delay, so without this the idle below would never
        // return.
        TestVideos.stopPlayedTimeLoop(activity);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.cut).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_time_layout).getVisibility());
        View range = activity.findViewById(R.id.video_audio_setting_time_range);
        // Each drag presses, moves and releases at one point, so it acts as a tap at that fraction
        // of the width; a third of the height keeps the touch inside the view.
        float y = range.getHeight() / 3f;
        TestVideos.drag(range, range.getWidth() * 0.3f, y, range.getWidth() * 0.3f, y); // about 30 %: second 1
        TestVideos.drag(range, range.getWidth() * 0.8f, y, range.getWidth() * 0.8f, y); // about 80 %: second 3

        activity.findViewById(R.id.saveButton).performClick();
        assertEquals(FinishedWatermarkActivity.class.getName(),
                TestVideos.nextScreenAfterSaving(activity).getComponent().getClassName());
        File[] saved = videos.listFiles((dir, name) -> name.startsWith(FileUtils.PREFIX_VIDEO_Audio) && name.endsWith(".m4a"));
        assertEquals(1, saved.length);
        // Seconds 1 to 3 give 2 seconds of audio, and up to 0.2 s either way is accepted.
        assertEquals(2, TestVideos.duration(saved[0]), 0.2);
    }

    @Test
    public void videoInAFolderWithASpaceIsExtractedBeforeItsLengthIsKnown() throws Exception {
        File videos = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        videos.mkdirs();
        File video = TestVideos.make("my clips/my song.mp4", 2, "null");
        File other = new File(video.getParentFile(), "mysong.mp4"); // another file under the name without spaces
        // A one-byte file at the path with the spaces removed; its length is checked again after
        // saving to show the app neither wrote to nor deleted it.
        Files.write(other.toPath(), new byte[]{7});
        VideoAudioActivity activity = Robolectric.buildActivity(VideoAudioActivity.class,
                new Intent().putExtra(VideoAudioActivity.KEY_PATH, video.getPath())).setup().get();
        activity.findViewById(R.id.saveButton).performClick(); // the player has not told the length yet
        assertEquals(FinishedWatermarkActivity.class.getName(),
                TestVideos.nextScreenAfterSaving(activity).getComponent().getClassName());
        assertEquals(1, videos.listFiles((dir, name) -> name.endsWith(".m4a")).length);
        // Extracting the audio leaves the source video in place.
        assertTrue(video.exists());
        assertEquals(1, other.length());
    }
}
