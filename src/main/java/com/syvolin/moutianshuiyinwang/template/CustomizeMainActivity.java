/*
 * Edits a template watermark on screen and saves what is shown as a picture file. onCreate loads
 * the current watermark file into the image view, and taps start a child activity for a result.
 * onActivityResult copies the returned text, font path and colour, or the picked picture, back
 * into the views. Saving draws the whole template layout as currently shown into a bitmap, so
 * every change made on screen ends up in the file.
 */
package com.syvolin.moutianshuiyinwang.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.template.view.TemplateImageView;
import com.syvolin.moutianshuiyinwang.template.view.TemplateTextView;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Customises the template watermark in use (MyConfig's watermark path): its picture, with a text
 * on it. Tapping the text edits it in SecondActivity, tapping the picture replaces it through
 * ShowPhotoActivity. Save renders the template into a PNG in the template folder and returns its
 * path as "bitmapPath" with RESULT_OK.
 */
public class CustomizeMainActivity extends Activity implements View.OnClickListener {
    /**
     * These tell onActivityResult which child answered; they only need to differ from each other.
     */
    private static final int REQUEST_EDIT_TEXT = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    private View mTemplateLayout;
    private TemplateImageView mImageView;
    private TemplateTextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_customize_main);
        mTemplateLayout = findViewById(R.id.template_layout);
        mImageView = (TemplateImageView) findViewById(R.id.template_image);
        mTextView = (TemplateTextView) findViewById(R.id.template_text);
        // decodeFile gives null when the watermark file is missing or unreadable, and the image
        // view is then left empty.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(this)));

        mImageView.setOnClickListener(this);
        mTextView.setOnClickListener(this);
        findViewById(R.id.back_customize).setOnClickListener(this);
        findViewById(R.id.save_customize).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.template_text) {
            Intent intent = new Intent(this, SecondActivity.class);
            // The shown text, font path and colour are sent so the editor starts from the current
            // state; onActivityResult reads the same three keys from the reply.
            intent.putExtra("text", mTextView.getText().toString());
            intent.putExtra("fontPath", mTextView.getTypefacePath());
            intent.putExtra("color", mTextView.getCurrentTextColor());
            startActivityForResult(intent, REQUEST_EDIT_TEXT);
        } else if (v.getId() == R.id.template_image) {
            startActivityForResult(new Intent(this, ShowPhotoActivity.class), REQUEST_PICK_PHOTO);
        } else if (v.getId() == R.id.save_customize) {
            saveTemplate();
        } else if (v.getId() == R.id.back_customize) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, or one that sends no intent, leaves the template as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT_TEXT) {
            mTextView.setText(data.getStringExtra("text"));
            mTextView.setMyTypeface(data.getStringExtra("fontPath"));
            // If the reply carries no colour, the text keeps the colour it has.
            mTextView.setTextColor(data.getIntExtra("color", mTextView.getCurrentTextColor()));
        } else if (requestCode == REQUEST_PICK_PHOTO) {
            // Only the first picked item is used, and a cropped copy is preferred over the
            // original when the picker made one.
            List<MediaItem> items = MediaPickerActivity.getMediaItemSelected(data);
            if (items != null && !items.isEmpty()) {
                MediaItem item = items.get(0);
                mImageView.setImageBitmap(BitmapFactory.decodeFile(UriUtil.getAbsolutePathFromUri(this,
                        item.getUriCropped() != null ? item.getUriCropped() : item.getUriOrigin())));
            }
        }
    }

    private void saveTemplate() {
        // The hint only invites a text; it is no part of the template.
        mTextView.setHint(null);
        // The bitmap takes the layout's on-screen size in pixels, so the saved PNG matches what
        // the user sees.
        Bitmap bitmap = Bitmap.createBitmap(mTemplateLayout.getWidth(), mTemplateLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the layout with all its children, picture and text, into the bitmap.
        mTemplateLayout.draw(new Canvas(bitmap));
        File folder = new File(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName));
        // mkdirs also creates any missing parent folders. Its result is not checked, so a failure
        // surfaces as the write below failing.
        folder.mkdirs();
        // The name is the app tag, an underscore and the millisecond time, so a later save does
        // not replace an earlier template.
        File file = new File(folder, AllConstanceData.APP_TAG + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the bitmap's transparency; the quality value does not change a PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.template_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // The caller gets the new file's absolute path under bitmapPath, the same key
        // TemplateStoreActivity answers with.
        intent.putExtra("bitmapPath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
