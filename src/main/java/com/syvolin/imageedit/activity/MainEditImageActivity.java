/*
 * Keeps one picture path and one doodle view. The path stays null until a picked or cropped file
 * decodes, and crop and save are refused until then. Pick and crop both come back through
 * onActivityResult into show(), which adopts a path only if its file decodes. show() then clears
 * the drawing tools and sets the bitmap as the view's background. Saving renders the view to a new
 * file, registers it with the media scanner and reloads it through show().
 */
package com.syvolin.imageedit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.imageedit.utils.FileUtils;
import com.syvolin.moutianshuiyinwang.crop.Crop;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.wscamera.ui.CoverActivity;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.ImageUtils;
import com.syvolin.wscamera.utils.UriUtil;
import com.syvolin.wscamera.view.AbstractDrawView;
import com.syvolin.wscamera.view.CoverPaintDrawView;

import java.io.File;

/**
 * Edit a picture: pick one, crop it, draw on it with the doodle tools and save it at full size as a
 * new JPEG; the saved picture is then the one shown.
 */
public class MainEditImageActivity extends AppCompatActivity {
    /**
     * The doodle view both shows the current picture and renders the saved file.
     */
    private CoverPaintDrawView mPaintView;
    /**
     * Path of the picture being edited. It is set only by show() after a successful decode and
     * serves as the input of every crop.
     */
    private String mPicturePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit_image);
        mPaintView = (CoverPaintDrawView) findViewById(R.id.edit_paint);
        findViewById(R.id.select_edit).setOnClickListener(mListener);
        findViewById(R.id.crop_edit).setOnClickListener(mListener);
        findViewById(R.id.save_edit).setOnClickListener(mListener);
        findViewById(R.id.back_edit_image).setOnClickListener(mListener);
        CoverActivity.bindDrawTools(this, mPaintView);
    }

    /**
     * Pick and back are handled before the null check, so they work with no picture loaded, while
     * crop and save need a path first.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.select_edit) {
                Crop.pickImage(MainEditImageActivity.this);
            } else if (v.getId() == R.id.back_edit_image) {
                finish();
            } else if (mPicturePath == null) {
                Toast.makeText(MainEditImageActivity.this, R.string.picture_choose_first, Toast.LENGTH_SHORT).show();
            } else if (v.getId() == R.id.crop_edit) {
                // Each crop writes a new file named with the current millisecond, so earlier crop
                // outputs are not overwritten. mkdirs makes sure the folder exists before the crop
                // activity writes to it.
                File output = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName), "Temp_edit" + System.currentTimeMillis() + ".png");
                output.getParentFile().mkdirs();
                // The crop starts from the current path, which after an earlier crop or save is
                // that result, so repeated crops keep narrowing the same picture.
                new Crop(Uri.fromFile(new File(mPicturePath))).output(Uri.fromFile(output)).start(MainEditImageActivity.this);
            } else if (v.getId() == R.id.save_edit) {
                File file = FileUtils.getNewFile(MainEditImageActivity.this, FileUtils.FOLDER_NAME);
                // reDrawBigBitmap takes the folder and file name separately; a false result leaves
                // the picture and path unchanged.
                if (mPaintView.reDrawBigBitmap(file.getParent(), file.getName())) {
                    ImageUtils.scanImageFile(MainEditImageActivity.this, file.getAbsolutePath());
                    Toast.makeText(MainEditImageActivity.this, getString(R.string.img_already_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    // the strokes are in the saved picture now; further drawing goes over it
                    show(file.getAbsolutePath());
                } else {
                    Toast.makeText(MainEditImageActivity.this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * If the file fails to decode, the toast shows and both the previous path and the picture in
     * the view stay as they were.
     */
    private void show(String path) {
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) {
            Toast.makeText(this, R.string.picture_choose_first, Toast.LENGTH_SHORT).show();
            return;
        }
        mPicturePath = path;
        // The tools are cleared before the new background is set, so strokes on the old picture do
        // not carry over.
        mPaintView.clearDrawTool();
        mPaintView.setViewWidthHeight(mPaintView.getWidth(), mPaintView.getHeight());
        mPaintView.setBackgroundBitmap(picture, AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, and the current picture stays.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A pick is used only when it carries a URI, which is converted to a file path before
        // decoding; a crop result is read back through Crop.getOutput.
        if (requestCode == Crop.REQUEST_PICK && data.getData() != null) {
            show(UriUtil.getAbsolutePathFromUri(this, data.getData()));
        } else if (requestCode == Crop.REQUEST_CROP) {
            show(Crop.getOutput(data).getPath());
        }
    }
}
