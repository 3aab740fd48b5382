/*
 * Shows a grid of images and returns the one the user taps, then closes. InitData puts an "all
 * pictures" folder entry in front of the base class's folder list and wraps the full image list in
 * the adapter. The folder popup lets the user narrow the grid, and selected() swaps in an adapter
 * for that folder. The grid's item listener reads the tapped file from whichever adapter is
 * current. It sends back its absolute path under "All_Shuiyin" / "Shuiyin_Path", and only when the
 * tag extra names one of three callers.
 */
package com.syvolin.wscamera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.adapter.SelectWatermarkPictureAdapter;
import com.syvolin.moutianshuiyinwang.data.ImageFloder;
import com.syvolin.moutianshuiyinwang.ui.view.ListImageDirPopupWindow;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.utils.L;

import java.io.File;
import java.util.List;

public class SelectWatermarkPictureActivity extends CommonGridViewActivity implements
        ListImageDirPopupWindow.OnImageDirSelected {

    private Button mBackShuiyinButton;

    protected RelativeLayout all_pics_layout;
    protected TextView btnChooseDir;
    protected ListImageDirPopupWindow mListImageDirPopupWindow; // 本页面选择图片相册目录 PopupWindow

    /**
     * Starts as "" but is replaced by getStringExtra, which gives null when the extra is absent.
     * equalsIgnoreCase(null) simply returns false, so no tag matches.
     */
    private String mTagString = "";

    //brief 单选，点击图片后返回相机、图片、短视频界面

    @Override
    public void initView() {
        L.title_white(this);
        setContentView(R.layout.shuiyin_main_activity);
        mGridView = (GridView) findViewById(R.id.select_gridview);
        mBackShuiyinButton = (Button) findViewById(R.id.back_shuiyin);
        myBackgroundLayout = (RelativeLayout) findViewById(R.id.select_water_layout);
        btnChooseDir = (TextView) findViewById(R.id.btn_choose_dir);
        all_pics_layout = (RelativeLayout) findViewById(R.id.all_pics_layout);
        all_pics_layout.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra key here is "activity_tag". SelectOriginalPicturesActivity reads
            // "actvity_tag", so a caller has to use the spelling of the screen it starts.
            mTagString = intent.getStringExtra("activity_tag");
        }
        mBackShuiyinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击关闭按钮
                SelectWatermarkPictureActivity.this.finish();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // This list has no placeholder, so the position indexes the current adapter's list
                // directly. After a folder switch it refers to that folder's sorted files. The
                // cast holds because mAdapter is only ever set to a SelectWatermarkPictureAdapter
                // in this class.
                bundle.putString("Shuiyin_Path", ((SelectWatermarkPictureAdapter) mAdapter)
                        .getListData().get(position).getAbsolutePath());
                intent.putExtra("All_Shuiyin", bundle);
                // A result is set only for the tags "camera", "video" and "img", ignoring case.
                // For any other tag, or none, the screen still finishes, and the caller gets
                // RESULT_CANCELED with no data.
                if ("camera".equalsIgnoreCase(mTagString)) {
                    SelectWatermarkPictureActivity.this.setResult(RESULT_OK, intent);
                } else if ("video".equalsIgnoreCase(mTagString)) {
                    SelectWatermarkPictureActivity.this.setResult(RESULT_OK, intent);
                } else if ("img".equalsIgnoreCase(mTagString)) {
                    SelectWatermarkPictureActivity.this.setResult(RESULT_OK, intent);
                }
                SelectWatermarkPictureActivity.this.finish();
            }
        });
    }

    @Override
    protected void InitData() {
        super.InitData();
        ImageFloder allImageFloder = new ImageFloder();
        allImageFloder.setName(getResources().getString(R.string.all_pictures));
        // Unlike the original-picture screen, no placeholder is inserted, so the count is the full
        // list size and the first image is at index 0. Twelve files give a count of 12.
        allImageFloder.setCount(mGridViewDataList.size());
        // optional to set the first imagepath of this floder
        if (mGridViewDataList.size() > 0) {
            String path = mGridViewDataList.get(0).getAbsolutePath();
            allImageFloder.setFirstImagePath(path);
        }
        mImageFloders.add(0, allImageFloder);
        mAdapter = new SelectWatermarkPictureAdapter(this, mGridViewDataList, R.layout.grid_item);
        mGridView.setAdapter(mAdapter);

        // Full width and 70% of the screen height. Dismissing it sets the window alpha back to
        // 1.0.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int)
                (MyConfig.getScreenHeight(this) * 0.7), mImageFloders, LayoutInflater.from(this).inflate(R.layout
                .list_dir, null));
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_pics_layout) {
            if (mListImageDirPopupWindow != null) {
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                // The popup drops below the folder bar itself, and the window dims to 30% while it
                // is open.
                mListImageDirPopupWindow.showAsDropDown(all_pics_layout, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        }
    }

    @Override
    public void selected(ImageFloder floder) {
        if (floder.getName().equalsIgnoreCase(getResources().getString(R.string.all_pictures))) {
            collectionsSort(mGridViewDataList);
            mAdapter = new SelectWatermarkPictureAdapter(this, mGridViewDataList, R.layout.grid_item);
        } else {
            List<File> list = getArrayListFromDirPath(floder.getDir());
            collectionsSort(list);
            mAdapter = new SelectWatermarkPictureAdapter(this, list, R.layout.grid_item);
        }
        mGridView.setAdapter(mAdapter);

        btnChooseDir.setText(floder.getName());

        // Dismissing the popup runs the dismiss listener, which brightens the window again.
        mListImageDirPopupWindow.dismiss();
    }

}
