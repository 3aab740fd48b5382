/*
 * Shows a menu screen with two entries and a back button. Tapping the edit layout opens
 * CoverCropActivity, and tapping the long layout opens PintuActivity. Each opens a new screen on
 * top of this one, and the back button finishes this one.
 */
package com.syvolin.wscamera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.wscamera.utils.L;

public class MoreMainFunctionActivity extends AppCompatActivity {
    private Button returnBackButton;

    private View editImage, switchImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_main_more_function);
        initView();
    }

    /**
     * Must run after setContentView, because the findViewById lookups search the inflated
     * activity_main_more_function layout. The two listeners are small named inner classes that
     * each start their own screen.
     */
    private void initView() {
        editImage = findViewById(R.id.edit_layout);
        switchImage = findViewById(R.id.long_layout);
        returnBackButton = (Button) findViewById(R.id.back_edit);

        editImage.setOnClickListener(new EditImageClick());
        switchImage.setOnClickListener(new SwitchImageClick());
        returnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreMainFunctionActivity.this.finish();
            }
        });
    }

    private final class EditImageClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MoreMainFunctionActivity.this, CoverCropActivity.class);
            startActivity(intent);
        }
    }

    private final class SwitchImageClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MoreMainFunctionActivity.this, PintuActivity.class);
            startActivity(intent);
        }
    }
}
