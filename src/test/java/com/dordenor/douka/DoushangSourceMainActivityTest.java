/*
 * Robolectric tests of the video grid, which loads pages of videos from TestServer; the server is
 * started once for the class. waitForVideos polls until the adapter holds the expected count and
 * rows are laid out. drag sends a slow gesture that scrolls or pulls without flinging. One test
 * reads the first video and checks that a tap starts VideoPlayActivity with it. The other loads
 * pages of 10, then 5, then nothing, and then refreshes back to the first page.
 */
package com.dordenor.douka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.syvolin.stubserver.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syvolin.stubserver.TestServer;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.ui.VideoPlayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class DoushangSourceMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Waits until the grid holds count videos (the header row not counted) and has drawn them. */
    private static void waitForVideos(XRecyclerView list, int count) throws InterruptedException {
        // Subtracting one leaves out the header; more than one child means at least one video row
        // is laid out besides the header.
        waitFor(() -> list.getAdapter().getItemCount() - 1 == count && list.getChildCount() > 1);
        // Runs the work queued on the main thread, so pending layout and image updates land before
        // the test reads the rows.
        ShadowLooper.idleMainLooper();
    }

    /** A slow finger drag from fromY to toY, held still before it lets go (no fling); then the main thread runs if idle. */
    private static void drag(View view, float fromY, float toY, boolean idle) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves 100 ms apart spread the drag over one second; from 400 to -3000 each step
        // moves 340 px.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // A last move at the same spot, 4 s after the one before, leaves no speed at release, so
        // only the drag itself scrolls or pulls.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, toY, 0));
        if (idle) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsTheServersVideosAndATapPlaysOne() throws Exception {
        DoushangSourceMainActivity activity = Robolectric.buildActivity(DoushangSourceMainActivity.class).setup().get();
        XRecyclerView list = activity.findViewById(R.id.video_list);
        waitForVideos(list, 10);
        // Child 0 is the header, so child 1 is the first video.
        View first = list.getChildAt(1);
        assertEquals("示例视频 1：测试图", ((TextView) first.findViewById(R.id.description)).getText().toString());
        waitFor(() -> ((ImageView) first.findViewById(R.id.video_screen)).getDrawable() instanceof BitmapDrawable);

        first.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Video video = (Video) play.getSerializableExtra("video_url");
        assertEquals("1", video.getID());
        assertEquals(System.getProperty("wscamera.server") + "/videos/clip1.mp4", video.getVideoUrl());
        activity.findViewById(R.id.return_source).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingMoreAppendsTheNextPageUntilAShortPageAndRefreshStartsOver() throws Exception {
        DoushangSourceMainActivity activity = Robolectric.buildActivity(DoushangSourceMainActivity.class).setup().get();
        XRecyclerView list = activity.findViewById(R.id.video_list);
        waitForVideos(list, 10);
        drag(list, 400, -3000, true);
        waitForVideos(list, 15);
        // No toast yet, even though the second page held only 5; the "no more" message comes from
        // the load after it.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        drag(list, 400, -3000, true);
        assertEquals("已没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(15, list.getAdapter().getItemCount() - 1);

        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // A downward pull at the top starts a refresh; idle is false so the reply is not handled
        // by this call.
        drag(list, 60, 460, false);
        Thread.sleep(1000); // the page comes in; the grid's rows change only on the main thread
        // Still 15 after the sleep, which shows the refresh reply has not touched the rows; after
        // waitForVideos, only the first page of 10 is left.
        assertEquals(15, list.getAdapter().getItemCount() - 1);
        waitForVideos(list, 10);
    }
}
