/*
 * Joins picked pictures into one long bitmap kept in mLongBitmap, reusing MainPuzzleActivity's
 * picker and result parsing. A result with fewer than two decodable pictures is rejected and
 * leaves any previous long image in place. Otherwise the pictures are combined pairwise into one
 * bitmap, which is shown and kept for saving. Saving writes that bitmap through
 * FileUtils.saveBitmap under a name made from the current millisecond and registers the path with
 * the media scanner.
 */
package com.syvolin.imageedit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.imageedit.utils.FileUtils;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.ImageUtils;
import com.syvolin.wscamera.utils.L;

import java.util.List;

/**
 * Long image: two or more pictures from the system picker are joined top to bottom (each at the
 * width of the first) and saved as one JPEG.
 */
public class MainSwitchActivity extends AppCompatActivity {
    private ImageView mLongImageView;
    /**
     * Stays null until a pick of at least two pictures succeeds; the save button checks this field
     * and nothing else.
     */
    private Bitmap mLongBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_switch);
        mLongImageView = (ImageView) findViewById(R.id.long_image);
        findViewById(R.id.select_switch).setOnClickListener(mListener);
        findViewById(R.id.save_switch).setOnClickListener(mListener);
        findViewById(R.id.back_switch).setOnClickListener(mListener);
    }

    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.select_switch) {
                MainPuzzleActivity.pickPictures(MainSwitchActivity.this);
            } else if (v.getId() == R.id.save_switch) {
                if (mLongBitmap == null) {
                    Toast.makeText(MainSwitchActivity.this, R.string.picture_switch_count, Toast.LENGTH_SHORT).show();
                    return;
                }
                // saveBitmap reports failure as a null path, and the scan and success message run
                // only when a path comes back.
                String path = FileUtils.saveBitmap(MainSwitchActivity.this, System.currentTimeMillis() + ".jpg", mLongBitmap);
                if (path == null) {
                    Toast.makeText(MainSwitchActivity.this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registering the file with the media scanner makes it visible to gallery apps
                // without waiting for a rescan.
                ImageUtils.scanImageFile(MainSwitchActivity.this, path);
                Toast.makeText(MainSwitchActivity.this, getString(R.string.img_already_saved, path), Toast.LENGTH_LONG).show();
            } else if (v.getId() == R.id.back_switch) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the shared request code, because the request was started through
        // MainPuzzleActivity.pickPictures with this activity.
        if (requestCode == MainPuzzleActivity.REQUEST_PICK_PICTURES && resultCode == RESULT_OK) {
            List<Bitmap> pictures = MainPuzzleActivity.pickedPictures(this, data);
            // Unlike the collage screen there is no upper limit, so ten or more pictures are
            // joined too.
            if (pictures.size() < 2) {
                Toast.makeText(this, R.string.picture_switch_count, Toast.LENGTH_SHORT).show();
                return;
            }
            // The pictures are combined left to right in picking order: three pictures give
            // L.createBitmap(L.createBitmap(p0, p1), p2).
            Bitmap joined = pictures.get(0);
            for (int i = 1; i < pictures.size(); i++) {
                joined = L.createBitmap(joined, pictures.get(i));
            }
            // The joined bitmap replaces any earlier one, so only the latest pick is saved.
            mLongBitmap = joined;
            mLongImageView.setImageBitmap(joined);
        }
    }
}
