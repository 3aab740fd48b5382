/*
 * Shows the picture, video and font save paths and the version, and lets the user choose the
 * default watermark font from a horizontal list. onCreate builds the list once: a "Default"
 * placeholder, then the .ttf files in the app's font folder, then those in the system font folder.
 * A tap stores the tapped file's absolute path through MyConfig and redraws the list.
 * FontTypeFaceAdapter highlights the entry whose path equals the stored default, and draws each
 * font name in its own typeface.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.adapter.MyAbstractAdapter;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.ui.view.HorizontalListView;
import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.moutianshuiyinwang.utils.TTFParser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener {
    private TextView mSavePictureTextView;
    private TextView mSaveVideoTextView;
    private TextView mVersion;
    private TextView mFontTypefaceTextView;
    private Button mBackButton;
    private ArrayList<File> mFontTypefaceList = new ArrayList<File>();
    private HorizontalListView mFontTypefaceListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);

        mVersion = (TextView) findViewById(R.id.version);
        mFontTypefaceListView = (HorizontalListView) findViewById(R.id.font_typeface_setting);
        mSavePictureTextView = (TextView) findViewById(R.id.save_picture_path);
        mSaveVideoTextView = (TextView) findViewById(R.id.save_video_path);
        mFontTypefaceTextView = (TextView) findViewById(R.id.font_typeface_path);
        mBackButton = (Button) findViewById(R.id.back);
        mSavePictureTextView.setText(getResources().getString(R.string.save_pic_path) + AllConstanceData
                .OutWatermarkPicturePathName);
        mSaveVideoTextView.setText(getResources().getString(R.string.save_video_path) + AllConstanceData.VideoPathName);
        mBackButton.setOnClickListener(this);
        mVersion.setText(getResources().getString(R.string.current_version_name) + getString(R.string.version_name));
        // brief 添加字体选项
        mFontTypefaceTextView.setText(getResources().getString(R.string.font_path) + AllConstanceData.getNamePath
                (AllConstanceData.FontTypeFacePathName));
        // The relative File "Default" stands for the built-in typeface. convert matches it by the
        // absolute path "/Default", which is what getAbsolutePath gives when the working directory
        // is the root.
        mFontTypefaceList.add(0, new File("Default"));
        mFontTypefaceList.addAll(getArrayListFromDirPath(AllConstanceData.getNamePath(AllConstanceData
                .FontTypeFacePathName)));
        // Order: default first, then app fonts, then system fonts. A font found in both folders
        // appears twice.
        mFontTypefaceList.addAll(getArrayListFromDirPath(AllConstanceData.DefaultSystemFontPath));
        final FontTypeFaceAdapter fontAdapter = new FontTypeFaceAdapter(SettingActivity.this, mFontTypefaceList, R
                .layout.font_horizontal_list_item);
        mFontTypefaceListView.setAdapter(fontAdapter);
        mFontTypefaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Stores the absolute path. notifyDataSetChanged reruns convert, so the highlight
                // moves to the tapped item.
                MyConfig.setDefautWaterFontTypeface(SettingActivity.this, mFontTypefaceList.get(position)
                        .getAbsolutePath());
                fontAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.back) {
            this.finish();
        }
    }


    // 获取目录中的 .ttf 字体文件

    public List<File> getArrayListFromDirPath(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return new ArrayList<File>();
        } else {
            File[] listFiles = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String filename) {
                    return filename.endsWith(".ttf") && !filename.startsWith(".");
                }
            });
            if (listFiles == null) {
                return new ArrayList<File>();
            }
            return Arrays.asList(listFiles);
        }
    }

    /**
     * Marks an item as chosen by comparing its path with MyConfig's stored font path, not through
     * a selection list.
     */
    class FontTypeFaceAdapter extends MyAbstractAdapter<File> {
        protected ArrayList<String> mSelectedFonts;

        public FontTypeFaceAdapter(final Context context,
                                   final List<File> mPaths,
                                   final int itemLayoutId) {
            super(context, mPaths, itemLayoutId);
            mSelectedFonts = new ArrayList<String>();
        }

        public ArrayList<String> getSelectArrayList() {
            return mSelectedFonts;
        }

        public void setSelectArrayList(ArrayList<String> sa) {
            mSelectedFonts = sa;
        }

        @Override
        public void convert(final ViewHolder helper, final File item, int position) {
            final String path = item.getAbsolutePath();
            final TextView textView = helper.getView(R.id.font_name);
            // The match ignores case. The first colour pair marks the chosen font and the second
            // marks all the others.
            if (path.equalsIgnoreCase(MyConfig.getDefautlFontPath(SettingActivity.this))) {
                textView.setBackgroundColor(Color.parseColor("#fe7c09"));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                textView.setBackgroundColor(Color.parseColor("#33fe7c09"));
                textView.setTextColor(Color.parseColor("#000000"));
            }
            textView.setTag(path);
            // The "Default" placeholder has no file to parse, so it gets the system default
            // typeface and a string resource for its label.
            if (path.equalsIgnoreCase("/Default")) {
                textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                textView.setText(SettingActivity.this.getResources().getString(R.string.default_font));
            } else {
                TTFParser ttfParser = new TTFParser();
                String typefaceName;
                try {
                    // Cuts the parsed name at its first space, or if there is none, at its first
                    // hyphen. "Foo Bar" and "Foo-Bold" both become "Foo", and the fixed suffix is
                    // then added. If an IOException is thrown, this item gets neither a typeface
                    // nor a label.
                    typefaceName = ttfParser.parse(path);
                    if (typefaceName.contains(" ")) {     //从中文字体中去掉英文名称
                        typefaceName = typefaceName.split(" ")[0];
                    } else if (typefaceName.contains("-")) {
                        typefaceName = typefaceName.split("-")[0];
                    }
                    typefaceName = typefaceName + "(k王)";
                    textView.setTypeface(Typeface.createFromFile(path));
                    textView.setText(typefaceName);

                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

}
