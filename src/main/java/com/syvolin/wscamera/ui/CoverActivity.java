/*
 * Lets the user draw over one picture and hands the result back to the caller. onCreate waits
 * until the drawing view has its size, then loads the picture named by extra "path" into it, and
 * wires the back and save buttons. bindDrawTools connects the tool bar to that same view: style,
 * colour, undo, clear, pen size and alpha. Saving renders the drawing into a new PNG in the temp
 * folder. Only when that succeeds does it return the path and close; otherwise the screen stays
 * open and shows a toast.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.wscamera.utils.KuaiquConfig;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.view.AbstractDrawView;
import com.syvolin.wscamera.view.CoverPaintDrawView;
import com.syvolin.wscamera.view.drawtool.DrawToolFactory;

import java.io.File;

/**
 * Cover editor: the picture of extra "path" is drawn on with the doodle tools; "save" writes it at
 * full size into the temp folder and returns its path as "img_path" in the Bundle "DATA".
 */
public class CoverActivity extends AppCompatActivity {
    /**
     * The single drawing view that the post runnable, bindDrawTools and save all act on, so it
     * must be found before any of them run.
     */
    private CoverPaintDrawView mCoverPaintDrawView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.cover_main_activity);
        mCoverPaintDrawView = (CoverPaintDrawView) findViewById(R.id.cover_paint);
        final String path = getIntent().getStringExtra("path");
        // The picture is scaled to the view, whose size is known once it is laid out.
        mCoverPaintDrawView.post(new Runnable() {
            @Override
            public void run() {
                mCoverPaintDrawView.setViewWidthHeight(mCoverPaintDrawView.getWidth(), mCoverPaintDrawView.getHeight());
                // decodeFile gives null when the path is missing or is not a decodable picture,
                // and that null is passed straight to the view.
                mCoverPaintDrawView.setBackgroundBitmap(BitmapFactory.decodeFile(path), AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
            }
        });
        findViewById(R.id.back_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.save_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The tool bar listeners are attached here, after setContentView, so their findViewById
        // calls can find the views of this layout.
        bindDrawTools(this, mCoverPaintDrawView);
    }

    /**
     * Wires the tools of layout picture_draw_tools to the view: style, colour, pen size and alpha
     * (kept by KuaiquConfig), undo and clear.
     */
    public static void bindDrawTools(final Activity activity, final CoverPaintDrawView view) {
        // One listener serves all four buttons and tells them apart by view id. bindDrawTools is
        // static, so any activity whose layout holds these ids can use it. A missing id makes
        // findViewById return null, and the setOnClickListener call below then fails.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.draw_style) {
                    new AlertDialog.Builder(activity).setItems(R.array.picture_draw_styles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the style is remembered. The same number which is both the row
                            // picked in picture_draw_styles and the style DrawToolFactory builds,
                            // so the array order must match the factory's numbering.
                            KuaiquConfig.setDrawToolStyle(activity, which);
                            view.setDrawTool(DrawToolFactory.createDrawTool(activity, which));
                        }
                    }).show();
                } else if (v.getId() == R.id.draw_color) {
                    new AlertDialog.Builder(activity).setItems(R.array.picture_color_names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Row which of picture_color_names picks the same position in
                            // picture_colors, so the two arrays must keep the same length and
                            // order. The colour is not stored.
                            view.setDrawToolColor(activity.getResources().getIntArray(R.array.picture_colors)[which]);
                        }
                    }).show();
                } else if (v.getId() == R.id.draw_back) {
                    view.setRebackDraw(true);
                } else if (v.getId() == R.id.draw_clear) {
                    view.clearDrawTool();
                }
            }
        };
        for (int id : new int[]{R.id.draw_style, R.id.draw_color, R.id.draw_back, R.id.draw_clear}) {
            activity.findViewById(id).setOnClickListener(listener);
        }
        // Both seek bars share this listener: draw_pensize sets the stroke width and any other bar
        // sets alpha, each with the raw progress value.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar.getId() == R.id.draw_pensize) {
                    view.setDrawToolStrokeWidth(progress);
                } else {
                    view.setDrawToolAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        SeekBar penSize = (SeekBar) activity.findViewById(R.id.draw_pensize);
        // The saved values are set before the listeners are attached, so these setProgress calls
        // do not reach the view. The view gets a pen size or alpha only once the user moves a bar.
        penSize.setProgress(KuaiquConfig.getDrawToolPensize(activity));
        penSize.setOnSeekBarChangeListener(seekListener);
        SeekBar alpha = (SeekBar) activity.findViewById(R.id.draw_alpha);
        alpha.setProgress(KuaiquConfig.getDrawToolAlpha(activity));
        alpha.setOnSeekBarChangeListener(seekListener);
    }

    private void save() {
        // The millisecond time in the name gives each save its own file, as in
        // Temp_cover<millis>.png.
        String dir = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName);
        String name = "Temp_cover" + System.currentTimeMillis() + ".png";
        // reDrawBigBitmap writes to dir and name and reports success. The path returned below is
        // built from the same two parts, so both must stay in step.
        if (mCoverPaintDrawView.reDrawBigBitmap(dir, name)) {
            Bundle bundle = new Bundle();
            bundle.putString("img_path", dir + File.separator + name);
            // setResult must come before finish for the caller to receive the path.
            setResult(RESULT_OK, new Intent().putExtra("DATA", bundle));
            finish();
        } else {
            // On failure no result is set and the screen stays open, so the user can try again.
            Toast.makeText(this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
        }
    }
}
