/*
 * Shows a grid of image search results passed in by the caller, and opens
 * MultiImagePreviewActivity for the one the user taps. initView sets mGridView, and InitData later
 * fills it. InitData takes the parcelable list under "DATA" / "all_find", adds it to the base
 * class's list and attaches the adapter and tap handler. If that bundle is missing, the grid gets
 * no adapter.
 */
package com.syvolin.wscamera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.syvolin.wscamera.model.BaiduImageInfo;
import com.syvolin.wscamera.ui.adapter.ShowBaiduImageAdapter;

import java.util.ArrayList;

/**
 * 此类用于显示百度搜索出来的图片
 */

public class ShowBaiduImageActivity extends AbstractGridViewActivity {
    protected ShowBaiduImageAdapter mAdapter;
    private Button mBackButton;
    private Button mDownloadAllButton;

    /**
     * Request code for the preview started from this grid.
     */
    public static int FROM_BAIDU = 0x0001;

    @Override
    protected void InitData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("DATA");
            if (bundle != null) {
                mGridViewDataList.addAll(bundle.<BaiduImageInfo>getParcelableArrayList("all_find"));
                mAdapter = new ShowBaiduImageAdapter(this, mGridViewDataList, R.layout.baiduimage_grid_view);
                mGridView.setAdapter(mAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        // The base list is not typed as BaiduImageInfo, so the cast is needed.
                        // Only the tapped result's objURL is sent, as a one-element list.
                        arrayList.add(((BaiduImageInfo) mGridViewDataList.get(position)).objURL);
                        openPreviewActivity(arrayList);
                    }
                });
            }
        }
    }

    private void openPreviewActivity(ArrayList<String> arrayList) {
        Intent intent = new Intent(ShowBaiduImageActivity.this, MultiImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("AllSelected", arrayList);
        // Marks the request as coming from this screen. The URL goes under the same "All_Select" /
        // "AllSelected" keys that the selection screen uses.
        bundle.putString("From", "showBaidu");
        intent.putExtra("All_Select", bundle);
        startActivityForResult(intent, FROM_BAIDU);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.show_baidu_main);
        mGridView = (GridView) findViewById(R.id.common_gridview);
        mBackButton = (Button) findViewById(R.id.back_showbaiduimage);
        mDownloadAllButton = (Button) findViewById(R.id.all_download);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
