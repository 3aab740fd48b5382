/*
 * Previews a list of image locations, received under "AllSelected" in the "All_Select" bundle, in
 * a ShowPicturePager with an "n/total" counter. In the default mode the button deletes the current
 * image. The remaining list is returned under "Left_Select" on confirm, or automatically once the
 * list is empty. When the bundle's "From" value is "showBaidu", the button instead downloads the
 * current image on a background thread, and saveHandler shows a wait dialog and then a result
 * toast. Message code 1 on mHandler refreshes the counter after each page change or deletion.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.moutianshuiyinwang.ui.view.ShowPicturePager;
import com.syvolin.wscamera.utils.DownloadImgUtils;
import com.syvolin.wscamera.utils.ImageUtils;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.MyTimeUtils;
import com.syvolin.wscamera.view.WaitingProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class MultiImagePreviewActivity extends Activity {
    TextView tvImageNum;

    Button btnConfirm, mDeleteButton;

    private ShowPicturePager pager;

    /**
     * Starts empty and is replaced in onCreate by the list taken from the intent.
     */
    public ArrayList<String> bmpStr = new ArrayList<String>();

    private ShowPicturePager.ViewPagerAdapter adapter;

    private int currentPosition;

    private Dialog waitingProgresDialog;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Example: with currentPosition 0 and three items the counter shows "1/3"; an
                // empty list instead ends the screen and returns that empty list.
                case 1:
                    int countSize = bmpStr.size();
                    if (countSize == 0) {
                        finishActivity();
                    } else {
                        String numOfImage = (currentPosition + 1) + "/" + countSize;
                        tvImageNum.setText(numOfImage);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Nests the list inside a Bundle stored as the "All" extra, so the caller reads "All" first
     * and then "Left_Select".
     */
    private void finishActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("Left_Select", bmpStr);
        intent.putExtra("All", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_preview);
        tvImageNum = (TextView) findViewById(R.id.tv_num_of_images);
        btnConfirm = (Button) findViewById(R.id.btn_to_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        mDeleteButton = (Button) findViewById(R.id.photo_bt_del);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the current entry, clears the pager's child views and notifies the
                // adapter so that the pages are rebuilt, then refreshes the counter.
                bmpStr.remove(currentPosition);
                pager.removeAllViews();
                adapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(1);
            }
        });
        Intent mIntent = getIntent();

        if (mIntent != null) {
            Bundle bundle = mIntent.getBundleExtra("All_Select");
            if (bundle != null) {
                bmpStr = bundle.getStringArrayList("AllSelected");
                if (bmpStr != null) {
                    // Relabels the button and replaces the delete listener set above, so in this
                    // mode nothing can be deleted.
                    if ("showBaidu".equalsIgnoreCase(bundle.getString("From"))) {
                        mDeleteButton.setText("下载此图");
                        mDeleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveBitmap();
                            }
                        });
                    }
                }
            }
        }
        pager = (ShowPicturePager) findViewById(R.id.viewpager);
        pager.setOnPageChangeListener(pageChangeListener);
        // The adapter is an inner class of ShowPicturePager and is built on bmpStr after the
        // intent has been read.
        adapter = pager.new ViewPagerAdapter(this, bmpStr);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        currentPosition = 0;
        mHandler.sendEmptyMessage(1);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the selected index, which the delete and download actions use.
            currentPosition = position;
            mHandler.sendEmptyMessage(1);
        }
    };

    /**
     * On a new thread, takes the URL at currentPosition and downloads it into the watermark output
     * folder under a generated name. On success it scans the file into the media store and
     * refreshes the folder cache. The outcome is reported through saveHandler.
     */
    private void saveBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveHandler.sendEmptyMessage(Begin);
                String url = bmpStr.get(currentPosition);
                String savePath = AllConstanceData
                        .getNamePath(AllConstanceData.OutWatermarkPicturePathName)
                        + File.separator
                        + getSaveFileName(url);
                boolean result = DownloadImgUtils.downloadImgByUrl(
                        url, new File(savePath));
                if (result) {
                    saveHandler.sendEmptyMessage(Success);
                    ImageUtils.fileScan(
                            MultiImagePreviewActivity.this, savePath);
                    GetImageFolderSingleInstance.Instance(
                            MultiImagePreviewActivity.this).flashInit();
                } else {
                    saveHandler.sendEmptyMessage(Error);
                }
            }
        }).start();
    }

    /**
     * Codes for saveHandler; they use a separate handler, so Success sharing the value 1 with
     * mHandler's refresh code does not clash.
     */
    private int Begin = 0;

    private int Success = 1;

    private int Error = 2;

    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int eventTag = msg.what;
            if (eventTag == Begin) {
                // Begin creates and stores the dialog that the later Success or Error message
                // dismisses.
                waitingProgresDialog = WaitingProgressDialog
                        .createWaitingProgressDialog(MultiImagePreviewActivity.this, "正在保存，请稍等!");
                waitingProgresDialog.show();
            } else if (eventTag == Success) {
                // 关闭
                waitingProgresDialog.dismiss();
                Toast.makeText(MultiImagePreviewActivity.this, "保存成功！",
                        Toast.LENGTH_SHORT).show();
            } else if (eventTag == Error) {
                waitingProgresDialog.dismiss();
                Toast.makeText(MultiImagePreviewActivity.this, "保存失败！",
                        Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Takes the suffix from the last '.', dot included. For example, "pics/a.jpg" gives ".jpg", so
     * the name becomes APP_TAG plus the current date string plus ".jpg". A URL with no dot makes
     * lastIndexOf return -1, and substring then throws.
     */
    public String getSaveFileName(String url) {
        String suffix = url.substring(url.lastIndexOf("."));
        return AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString() + suffix;
    }
}
