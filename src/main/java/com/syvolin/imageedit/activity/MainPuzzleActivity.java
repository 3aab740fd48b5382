/*
 * Builds a collage from pictures returned by the system picker. The picker call and the result
 * parsing are package-level statics, so MainSwitchActivity reuses them with the same request code.
 * onActivityResult accepts only two to nine decodable pictures, replaces any earlier pieces and
 * sets mHasPieces, which is all the save button checks. Saving hands the view and a fresh file to
 * FileUtils.savePuzzle, and the outcome arrives through its callback.
 */
package com.syvolin.imageedit.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.imageedit.utils.FileUtils;
import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.UriUtil;
import com.xiaopo.flying.photolayout.Callback;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage: two to nine pictures from the system picker are laid out in the PuzzleView and saved as
 * one JPEG.
 */
public class MainPuzzleActivity extends AppCompatActivity {
    /**
     * Shared with MainSwitchActivity. Each activity gets back only the results of its own
     * requests, so the shared value does not mix them up.
     */
    static final int REQUEST_PICK_PICTURES = 1301;
    private PuzzleView mPuzzleView;
    /**
     * Once true, this stays true. A later rejected pick returns before clearPieces, so the earlier
     * collage remains and can still be saved.
     */
    private boolean mHasPieces;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_puzzle);
        mPuzzleView = (PuzzleView) findViewById(R.id.puzzle_view);
        findViewById(R.id.select_puzzle).setOnClickListener(mListener);
        findViewById(R.id.save_puzzle).setOnClickListener(mListener);
        findViewById(R.id.back_puzzle).setOnClickListener(mListener);
    }

    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.select_puzzle) {
                pickPictures(MainPuzzleActivity.this);
            } else if (v.getId() == R.id.save_puzzle) {
                // Without a valid pick the view holds no pieces, so saving is refused with the
                // same count message the picker result uses.
                if (!mHasPieces) {
                    Toast.makeText(MainPuzzleActivity.this, R.string.picture_puzzle_count, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The file is final because the callback reads its path later for the success
                // message.
                final File file = FileUtils.getNewFile(MainPuzzleActivity.this, FileUtils.FOLDER_NAME);
                FileUtils.savePuzzle(mPuzzleView, file, 100, new Callback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(MainPuzzleActivity.this, getString(R.string.img_already_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(MainPuzzleActivity.this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (v.getId() == R.id.back_puzzle) {
                finish();
            }
        }
    };

    /** Opens the system picker for several pictures. */
    static void pickPictures(Activity activity) {
        // Multiple selection is only requested; the picker may still return a single picture,
        // which pickedPictures also handles.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_PICK_PICTURES);
    }

    /** The pictures the picker handed back (one or several), those that decode. */
    static List<Bitmap> pickedPictures(Context context, Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        // A multiple selection arrives as ClipData. A null intent gives no URIs and thus an empty
        // list.
        ClipData clip = data == null ? null : data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        // The single URI is read only when there is no ClipData, so a picture present in both
        // places is not added twice.
        if (clip == null && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<Bitmap> pictures = new ArrayList<Bitmap>();
        for (Uri uri : uris) {
            // Pictures that fail to decode are dropped silently. So three picked pictures with one
            // unreadable yield two, and the caller's count check sees only the decodable ones.
            Bitmap picture = BitmapUtil.decodeSampled(UriUtil.getAbsolutePathFromUri(context, uri), 1280);
            if (picture != null) {
                pictures.add(picture);
            }
        }
        return pictures;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PICTURES && resultCode == RESULT_OK) {
            List<Bitmap> pictures = pickedPictures(this, data);
            // Accepts two to nine pictures. For example, one or ten decodable pictures give the
            // toast and keep whatever was shown before.
            if (pictures.size() < 2 || pictures.size() > 9) {
                Toast.makeText(this, R.string.picture_puzzle_count, Toast.LENGTH_SHORT).show();
                return;
            }
            // Old pieces are removed first, so a new pick replaces the collage rather than adding
            // to it.
            mPuzzleView.clearPieces();
            for (Bitmap picture : pictures) {
                mPuzzleView.addPiece(picture);
            }
            mHasPieces = true;
        }
    }
}
