package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** How to use the app: a title, the steps as text and a back button. */
public class TechActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.tech_title);
        ((TextView) findViewById(R.id.page_text)).setText(R.string.tech_text);
        findViewById(R.id.returnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
