/*
 * Checks the extra-functions screen: its two buttons start the crop and long-image screens, read
 * one at a time from the queue of started intents, and its back button finishes it.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreMainFunctionActivityTest {
    @Test
    public void buttonsOpenCropAndLongImageAndBackCloses() {
        Activity activity = Robolectric.buildActivity(MoreMainFunctionActivity.class).setup().get();
        activity.findViewById(R.id.edit_layout).performClick();
        assertEquals(CoverCropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.long_layout).performClick();
        assertEquals(PintuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.back_edit).performClick();
        assertTrue(activity.isFinishing());
    }
}
