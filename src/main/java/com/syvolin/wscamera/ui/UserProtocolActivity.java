/*
 * Displays the user agreement layout. Its return button just closes the screen, going back to
 * whichever screen opened it.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.syvolin.wscamera.utils.L;

/** Shows the app's user agreement, opened from the sign-in screen. */
public class UserProtocolActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_user_protocol);
        findViewById(R.id.returnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
