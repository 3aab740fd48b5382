/*
 * Shows a fixed layout whose back control only closes the screen.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.syvolin.wscamera.utils.L;

/** Shows the app's privacy policy, opened from the sign-in screen. */
public class AboutPrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_about_privacy);
        // Finishing the activity returns to whichever screen opened it.
        findViewById(R.id.returnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
