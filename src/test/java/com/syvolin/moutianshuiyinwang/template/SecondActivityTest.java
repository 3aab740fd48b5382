/*
 * Checks SecondActivity's three duties: opening the font manager from the first font row, refusing
 * to save with empty text, and returning text, font path and colour. Save is pressed twice. The
 * first press, with no text entered, must show the prompt toast and leave the activity open.
 */
package com.syvolin.moutianshuiyinwang.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvolin.wscamera.ui.FontManagerActivity;
import com.syvolin.wscamera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
    @Test
    public void refusesEmptyTextAndReturnsTextFontAndColour() {
        Activity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        ListView fonts = activity.findViewById(R.id.font_typeface_setting);
        // Passing the adapter's own row view fires the list's item-click listener as a tap on row
        // 0 would.
        fonts.performItemClick(fonts.getAdapter().getView(0, null, fonts), 0, 0);
        assertEquals(FontManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.please_input_word), ShadowToast.getTextOfLatestToast());
        // A refused save must neither finish the screen nor set a result.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et)).setText("水印");
        View picker = activity.findViewById(R.id.word_color_picker);
        // MotionEvent.obtain needs a down time and an event time; the same uptime serves both.
        long now = SystemClock.uptimeMillis();
        // The fourth of the ten swatches is red.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() * 0.35f, 5, 0));
        activity.findViewById(R.id.save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("水印", shadowOf(activity).getResultIntent().getStringExtra("text"));
        // No font was chosen through the manager, so the expected path is the value the activity
        // returns by default.
        assertEquals("/Default", shadowOf(activity).getResultIntent().getStringExtra("fontPath"));
        assertEquals(Color.RED, shadowOf(activity).getResultIntent().getIntExtra("color", 0));
    }
}
