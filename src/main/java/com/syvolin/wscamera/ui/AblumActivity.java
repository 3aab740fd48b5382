/*
 * Album picker that reuses the grid, adapter and buttons of SelectOriginalPicturesActivity and
 * turns the confirm button into a share button. The label shows the selected count, updated from
 * InitData and from each adapter click. The camera entry starts a capture into a timestamped file.
 * When the capture succeeds, that file is added to the shared folder list and to the grid. onClick
 * shares the selection, opens a preview of it, goes back, or shows the folder popup.
 */
package com.syvolin.wscamera.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 自定义相冊
 */

public class AblumActivity extends SelectOriginalPicturesActivity {
    /**
     * Never assigned here, so it stays 0; the same value is the request code when the camera
     * starts and when its result is matched.
     */
    private int RESULT_FROM_TAG;
    private TextView mPictureTitleTextView;

    @Override
    public void initView() {
        super.initView();
        mPictureTitleTextView = (TextView) findViewById(R.id.picture_title);
        mPictureTitleTextView.setText(getResources().getString(R.string.ablum_name));
        btnComfirm.setText(getResources().getString(R.string.share_name));

    }

    @Override
    public void InitData() {
        super.InitData();
        // Restores the count label and enables preview when the adapter already holds selections
        // at load time.
        if (mAdapter.getSelectArrayList().size() > 0) {
            btnComfirm.setText(getResources().getString(R.string.share_name)+"("+mAdapter.getSelectArrayList().size()+")");
            btnReviewImages.setEnabled(true);
        }
    }

    @Override
    public void onAdapterItemClick(int selectedCount) {
        // The value is the number of selected items, not a grid index. Zero resets the
        // label and disables preview.
        if(selectedCount > 0){
            btnComfirm.setText(getResources().getString(R.string.share_name)+"("+selectedCount+")");
            btnReviewImages.setEnabled(true);
        }else{
            btnComfirm.setText(getResources().getString(R.string.share_name));
            btnReviewImages.setEnabled(false);
        }
    }

    @Override
    public void onCameraEnter() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is kept in the inherited field so onActivityResult can find the file the camera
        // writes through EXTRA_OUTPUT. Example: a folder path plus "/1700000000000_img.jpg".
        m_strCameraImgPathName= AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)+ File.separator+System.currentTimeMillis()+"_img.jpg";
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(m_strCameraImgPathName));
        startActivityForResult(intentFromCapture, RESULT_FROM_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_FROM_TAG && resultCode == RESULT_OK){
            // The new file goes first in the shared folder list. In the grid list it goes at
            // position 1, so the item at index 0 keeps its place.
            GetImageFolderSingleInstance.Instance(this).getImgListFile().add(0,new File(m_strCameraImgPathName));
            mGridViewDataList.add(1,new File(m_strCameraImgPathName));
            mAdapter.setData(mGridViewDataList);
            mAdapter.notifyDataSetChanged();
        }
        // Called for every result, so the base class still handles its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns each selected path into a Uri and sends them all in one ACTION_SEND_MULTIPLE chooser,
     * granting receivers read access. An empty list still opens the chooser, with no streams.
     */
    private void sharePicsFromListString(List<String> list) {
        int numList = list.size();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for(int i = 0; i < numList; i++) {
            Uri uri = getImageUri(list.get(i));
            uris.add(uri);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "分享图片"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_multimg) {
            finish();
        }
        if (v.getId() == R.id.picture_sure) { //分享
            sharePicsFromListString(mAdapter.getSelectArrayList());
        }
        if(v.getId() == R.id.btn_review_images){ //預覽
            Intent previewIntent = new Intent(AblumActivity.this,PicturesPreviewActivity.class);
            Bundle b = new Bundle();
            // The receiver must read the "VALUE" bundle and then the "SELECT_LIST" list inside it.
            b.putStringArrayList("SELECT_LIST", mAdapter.getSelectArrayList());
            previewIntent.putExtra("VALUE", b);
            startActivity(previewIntent);
        }
        // 彈出框跟選擇框，顯示全部圖片
        if (v.getId() == R.id.all_pics_layout) {
            // The popup can be null until the base class has built it; the window behind it is
            // dimmed to 30% opacity.
            if(null!=mListImageDirPopupWindow){
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        }
    }
}
