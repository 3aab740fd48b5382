/*
 * Opens MainMougeAd with no ad set up and expects the points label to show a zero balance, and
 * checks how this package's MyConfig.getRealPath turns a path into a mounted one.
 */
package com.syvolin.wscamera.ad;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMougeAdTest {
    @Test
    public void opensWithoutAnAdAndShowsThePoints() {
        MainMougeAd activity = Robolectric.buildActivity(MainMougeAd.class).setup().get();
        TextView points = activity.findViewById(com.welvevia.kuaiqu.ui.R.id.showSpot);
        assertEquals("积分余额：0", points.getText().toString());
    }

    @Test
    public void realPathPutsTheMountPrefixInFront() {
        // A file URI under /sdcard gains the /mnt prefix, and a path that already has it is
        // returned unchanged.
        assertEquals("/mnt/sdcard/a.jpg", MyConfig.getRealPath("file:///sdcard/a.jpg"));
        assertEquals("/mnt/sdcard/a.jpg", MyConfig.getRealPath("/mnt/sdcard/a.jpg"));
    }
}
