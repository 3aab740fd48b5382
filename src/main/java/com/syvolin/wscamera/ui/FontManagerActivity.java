/*
 * Lists the fonts from the shared font list and lets the user download a font or make it the
 * default watermark font. Each row's button state is derived from three things: whether the font
 * has a url, whether its isDownloading flag is set, and whether a non-empty file exists at its
 * path. Downloads go through a bound DownloadService, which broadcasts progress back to
 * downloadReceiver. The receiver flips the isDownloading flag on matching entries and redraws the
 * list. The service is bound and the receiver registered in onCreate, and both are released in
 * onDestroy.
 */
package com.syvolin.wscamera.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.moutianshuiyinwang.adapter.MyAbstractAdapter;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance.FontInfo;
import com.syvolin.moutianshuiyinwang.download.DownloadService;
import com.syvolin.moutianshuiyinwang.download.DownloaderServiceConnection;
import com.syvolin.moutianshuiyinwang.template.view.TemplateTextView;
import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;
import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontManagerActivity extends MyCatchException {
    private Button backButton;
    private ListView mFontTypefaceListView;
    private FontTypeFaceAdapter fontAdapter;
    /**
     * Replaced in onCreate by the singleton's list, so flags set here are seen by the adapter,
     * which shares the same list.
     */
    private ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
    /**
     * 下载递交给service
     */
    private DownloaderServiceConnection connection;

    private TextView fontGuideTextView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(this);
        L.title_white(this);
        setContentView(R.layout.activity_main_font);
        mFontTypefaceListView = (ListView) findViewById(R.id.font_typeface_setting);
        backButton = (Button) findViewById(R.id.back_font);
        fontGuideTextView = (TextView) this.findViewById(R.id.font_guide);
        // The adapter and checkInstallList both work on this same list object.
        fontList = GetFontTTFSingleInstance.instance().getFontArrayList();

        fontAdapter = new FontTypeFaceAdapter(this, fontList, R.layout.font_horizontal_list_item);
        mFontTypefaceListView.setAdapter(fontAdapter);
        // The guide text is the font_guide string followed by the root folder path.
        fontGuideTextView.setText(getResources().getString(R.string.font_guide) + AllConstanceData.getNamePath(AllConstanceData.RootPathName));
        // The same connection object is passed to unbindService in onDestroy and used by the
        // adapter to start downloads.
        connection = DownloaderServiceConnection.instance(this);
        bindService(new Intent(getApplicationContext(), DownloadService.class),
                connection, Context.BIND_AUTO_CREATE);

        // 注册服务接受广播
        IntentFilter filter = new IntentFilter();
        // Only DOCIN_ACTION_DOWN broadcasts reach downloadReceiver.
        filter.addAction(DownloadService.DOCIN_ACTION_DOWN);
        registerReceiver(downloadReceiver, filter);

        mFontTypefaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toast.makeText(FontManagerActivity.this, fontList.get(position).getFontAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        });
        // Same result as the back key in onKeyDown: RESULT_OK with an empty intent.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                FontManagerActivity.this.setResult(RESULT_OK, intent);
                FontManagerActivity.this.finish();
            }
        });
    }

    /**
     * Extras "name" and "tag" identify the file and the phase; a missing tag becomes -1, which
     * matches neither branch and shows a toast with an empty string.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String toastString = "";
            String filename = intent.getStringExtra("name");
            int tag = intent.getIntExtra("tag", -1);
            if (tag == DownloadService.BEGIN_DOWNLOAD) {
                // Marks the list entry as downloading, without a redraw, so the row reads
                // "downloading" the next time it is bound.
                FontManagerActivity.this.checkInstallList(filename, true);
                toastString = getResources().getString(R.string.begin_download) + filename;
            } else if (tag == DownloadService.END_DOWNLOAD) {
                FontManagerActivity.this.checkInstallList(filename, false);
                toastString = getResources().getString(R.string.success_download) + filename;
                // Redraws so the finished row is checked again against the file on disk and shows
                // "unuse" or "using".
                fontAdapter.setData(fontList);
                fontAdapter.notifyDataSetChanged();
            }
            Toast.makeText(FontManagerActivity.this, toastString,
                    Toast.LENGTH_SHORT).show();
        }
    };

    class FontTypeFaceAdapter extends MyAbstractAdapter<FontInfo> {
        protected ArrayList<FontInfo> mSelectedFonts = new ArrayList<FontInfo>();
        /**
         * Captured so the anonymous click listener can reach the adapter, because inside that
         * listener `this` is the listener itself.
         */
        FontTypeFaceAdapter fontTypeAdapter = this;

        public FontTypeFaceAdapter(Context context, List<FontInfo> data, int listResource) {
            super(context, data, listResource);
        }

        public ArrayList<FontInfo> getSelectArrayList() {
            return mSelectedFonts;
        }

        public void setSelectArrayList(ArrayList<FontInfo> arraylist) {
            mSelectedFonts = arraylist;
        }

        @Override
        public void convert(ViewHolder holder, final FontInfo item, int position) {
            TemplateTextView fontName = holder.getView(R.id.font_name);
            final Button downloadButton = holder.getView(R.id.download_ttf);
            // Reset on every bind because only the downloading branch disables the button, and a
            // view bound before could still be disabled.
            downloadButton.setEnabled(true);
            // A null url marks a font that is never downloaded, so it can only be in use or not in
            // use.
            if (item.url == null) {
                downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.unuse));
                if (checkTTFisUsing(item)) {
                    downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.using));
                }
            } else {
                if (item.isDownloading) {
                    downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.downloading));
                    downloadButton.setEnabled(false);
                } else if (checkTTFexistInLocal(item)) {
                    downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.unuse));
                    if (checkTTFisUsing(item)) {
                        downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.using));
                    }
                } else {
                    downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.download));
                }
            }

            // The preview uses the font file only when a non-empty file exists; otherwise it falls
            // back to the default typeface.
            if (checkTTFexistInLocal(item)) {
                fontName.setMyTypeface(item.getFontAbsolutePath());
            } else {
                fontName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            fontName.setText(item.showName);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the font is present or downloading, a click toggles it as the default;
                    // otherwise it starts a download.
                    if (item.isDownloading || checkTTFexistInLocal(item)) {
                        if (checkTTFisUsing(item)) {
                            // Clearing the current font sets the stored default to "/Default".
                            MyConfig.setDefautWaterFontTypeface(FontManagerActivity.this, "/Default");
                            downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.unuse));
                        } else {
                            MyConfig.setDefautWaterFontTypeface(FontManagerActivity.this, item.getFontAbsolutePath());
                            downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.using));
                        }
                    } else {
                        // The service later reports BEGIN_DOWNLOAD and END_DOWNLOAD for
                        // item.downloadFileName, which checkInstallList matches.
                        connection.beginDownload(item.url, item.dir, item.downloadFileName);
                        downloadButton.setText(FontManagerActivity.this.getResources().getString(R.string.downloading));
                        // Set locally at once so the button stays disabled even before the
                        // service's begin broadcast arrives.
                        item.isDownloading = true;
                        downloadButton.setEnabled(false);
                    }
                    // Rebinds every row, so when font B is chosen, the row of the previous default
                    // A switches from "using" back to "unuse".
                    fontTypeAdapter.notifyDataSetChanged();
                }
            });
            downloadButton.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext, item.getFontAbsolutePath(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            FontManagerActivity.this.setResult(RESULT_OK, intent);
            FontManagerActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A font counts as installed only by its file on disk, not by any flag.
     */
    private boolean checkTTFexistInLocal(FontInfo info) {
        return checkTTFexistInLocal(info.getFontAbsolutePath());
    }

    private boolean checkTTFexistInLocal(String fullPath) {
        File fontFile = new File(fullPath);
        // File.length() is 0 for a missing file, so a zero-byte file is treated as not installed,
        // the same as an absent one.
        return fontFile.length() > 0 && fontFile.exists();
    }

    private boolean checkTTFisUsing(FontInfo info) {
        // Compares with the stored default path ignoring case, so at most the rows whose path
        // equals the default show "using".
        if (info.getFontAbsolutePath().equalsIgnoreCase(MyConfig.getDefautlFontPath(FontManagerActivity.this))) {
            return true;
        }
        return false;
    }

    /**
     * Every entry whose downloadFileName equals name, ignoring case, gets the flag, not only the
     * first match.
     */
    private void checkInstallList(String name, boolean isDownloading) {
        for (int i = 0; i < fontList.size(); i++) {
            if (name.equalsIgnoreCase(fontList.get(i).downloadFileName)) {
                fontList.get(i).isDownloading = isDownloading;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver and bindService calls made in onCreate.
        unregisterReceiver(downloadReceiver);
        unbindService(connection);
        super.onDestroy();
    }
}
