/*
 * Cuts a section out of a generated 4-second video: TestVideos builds the file, answers the picker
 * the activity opens by itself, and reports the video view as prepared so the time range can be
 * set. Two taps at 30% and 80% of the range bar's width place its ends, after which the title
 * should read seconds 1 to 3. Saving is expected to lead to FinishedWatermarkActivity and leave
 * one prefixed .mp4 in the video folder lasting about 2 seconds.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropVideoActivityTest {

    @Test
    public void chosenSecondsAreCutOutOfThePickedVideo() throws Exception {
        File videos = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        videos.mkdirs(); // the launcher creates the app's folders
        File video = TestVideos.make("long.mp4", 4, "null");
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class).setup().get();
        // Saving before any video is chosen only shows a toast.
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("请先选择视频！", ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the picker opens by itself
        TestVideos.pick(activity, video);
        TestVideos.prepared(activity.findViewById(R.id.vv), video);
        View range = activity.findViewById(R.id.video_crop_time_range);
        float y = range.getHeight() / 3f;
        // Each drag starts and ends at one point, so it acts as a tap on the bar at a third of its
        // height.
        TestVideos.drag(range, range.getWidth() * 0.3f, y, range.getWidth() * 0.3f, y);
        TestVideos.drag(range, range.getWidth() * 0.8f, y, range.getWidth() * 0.8f, y);
        assertEquals(activity.getString(R.string.video_crop_time, 1, 3),
                ((TextView) activity.findViewById(R.id.show_video_title)).getText().toString());

        activity.findViewById(R.id.saveButton).performClick();
        assertEquals(FinishedWatermarkActivity.class.getName(),
                TestVideos.nextScreenAfterSaving(activity).getComponent().getClassName());
        File[] saved = videos.listFiles((dir, name) -> name.startsWith(FileUtils.PREFIX_VIDEO) && name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        // Seconds 1 to 3 give 2 seconds, allowed 0.2 either way.
        assertEquals(2, TestVideos.duration(saved[0]), 0.2);
    }
}
