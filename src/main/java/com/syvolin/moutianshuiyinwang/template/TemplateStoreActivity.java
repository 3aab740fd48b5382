/*
 * Builds a grid of template pictures and hands the chosen path back to the activity that started
 * it. onCreate reads the template folder once and keeps the PNG paths in sorted order. The adapter
 * decodes each path into its cell. The click listener reads the path from that same list by
 * position, so the list and the adapter must stay in step.
 */
package com.syvolin.moutianshuiyinwang.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syvolin.moutianshuiyinwang.adapter.MyAbstractAdapter;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.template.view.TemplateImageView;
import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the template PNGs of the template folder (the bundled ones copied there at start, and the
 * customised ones saved there). Tapping one returns its path as "bitmapPath" with RESULT_OK; back
 * returns nothing.
 */
public class TemplateStoreActivity extends Activity {
    private final List<String> mTemplatePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_template_store);

        // listFiles gives null when the folder does not exist or cannot be read, and the grid is
        // then empty.
        File[] files = new File(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)).listFiles();
        if (files != null) {
            // Sorting File objects orders them by path. Customised templates, named with the app
            // tag and a millisecond time, therefore come out oldest first among themselves.
            Arrays.sort(files);
            for (File file : files) {
                // The match ignores case, so .PNG files are listed too; every other file in the
                // folder is left out.
                if (file.getName().toLowerCase().endsWith(".png")) {
                    mTemplatePaths.add(file.getAbsolutePath());
                }
            }
        }

        GridView grid = (GridView) findViewById(R.id.template_grid);
        grid.setAdapter(new TemplateAdapter(this, mTemplatePaths));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the same list the adapter shows, so it gives the path of the
                // tapped cell.
                intent.putExtra("bitmapPath", mTemplatePaths.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.back_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class TemplateAdapter extends MyAbstractAdapter<String> {
        TemplateAdapter(Context context, List<String> paths) {
            super(context, paths, R.layout.template_grid_item);
        }

        /**
         * Each bind decodes the file again, with nothing cached between binds. An unreadable file
         * decodes to null, and the cell then shows no picture.
         */
        @Override
        public void convert(ViewHolder holder, String path, int position) {
            ((TemplateImageView) holder.getView(R.id.template_item_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
