// Stands in for the video editor screen of Huawei's HMS video-editor SDK (no registry serves it):
// the editor is not rebuilt; a plain screen that says so and closes with back.
package com.huawei.hms.videoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvolin.wscamera.ui.R;

public class MainEditVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.edit_video_title);
        ((TextView) findViewById(R.id.page_text)).setText(R.string.edit_video_text);
        findViewById(R.id.returnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
