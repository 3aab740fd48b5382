/*
 * Builds MainMenuActivity under Robolectric, clicks each menu button in turn and checks which
 * activity, if any, the click asks to start, reading the intents its shadow records.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvolin.wscamera.ui.AboutMeActivity;
import com.syvolin.wscamera.ui.CoverCropActivity;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    @Test
    public void buttonsOpenTheirScreensAndTheEmptyOnesNothing() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertTrue(KuaiquConfig.getScreenWidth(activity) > 0);
        // Paired by index with screens below: the button at ids[i] must start screens[i], so both
        // arrays need the same order and length.
        int[] ids = {R.id.cover_crop, R.id.finish, R.id.me, R.id.find_original, R.id.tech, R.id.recomment_soft};
        Class<?>[] screens = {CoverCropActivity.class, FinishDealActivity.class, AboutMeActivity.class,
                FindOriginalActivity.class, TechActivity.class, AppRecommendActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the intent off the recorded queue, so each pass sees
            // only its own click's intent and the null checks below start from an empty queue.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        for (int id : new int[]{R.id.high_level, R.id.logo_button, R.id.inpaint_video, R.id.rengong}) {
            activity.findViewById(id).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
