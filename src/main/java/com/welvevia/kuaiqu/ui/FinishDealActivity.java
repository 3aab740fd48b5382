/*
 * Shows the media files found in AllConstanceData.SavePath as a grid and lets the user select them
 * to preview, share or delete. InitData checks that external storage is mounted and then posts
 * message 0, so that mHandler loads and sorts the directory listing into the inherited
 * mGridViewDataList and binds FinishedWatermarkAdapter to it. The adapter and this activity use
 * the same grid list, and the current selection is kept in mSelectedList. That list is replaced by
 * the adapter's selectItem callback and by the delete and select-all buttons, and each onClick
 * then refreshes the title counter. Deletion runs in MyImgsProcessTask off the UI thread, then
 * posts message 1 so the handler rebinds the shrunken list, clears the selection and rescans the
 * folder.
 */
package com.welvevia.kuaiqu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.share.Share2;
import com.syvolin.moutianshuiyinwang.adapter.FinishedWatermarkAdapter;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.view.AppQuitDialog;
import com.syvolin.wscamera.ui.CommonGridViewActivity;
import com.syvolin.wscamera.ui.MultiImagePreviewActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid screen listing the files under AllConstanceData.SavePath. It lets the user select files to
 * preview, share or delete, and receives selection changes back from FinishedWatermarkAdapter.
 */
public class FinishDealActivity extends CommonGridViewActivity implements FinishedWatermarkAdapter.SelectInterface {

    private Button mSharePicturesButton;
    private Button mBackButton;
    private TextView mPictureTitTextView;
    private FinishedWatermarkAdapter mAdapter;
    /**
     * After selectItem or a delete click, this field refers to the list the adapter handed over
     * rather than this initial one.
     */
    private List<File> mSelectedList = new ArrayList<>();
    private TextView mDeleteButton;
    private TextView mAllImgButton;
    private TextView mYulanButton;
    /**
     * Holds the path dialog so its cancel listener can dismiss it through the field and clear the
     * reference.
     */
    private Dialog dialog = null;
    /**
     * Dismissed in onStop when it is set.
     */
    AlertDialog mDlgChooseShare = null;
    String weixinAppID = "YOUR_WEIXIN_APP_ID";
    String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";

    /**
     * Keeps only the entries whose names end in .jpg, .png, .jpeg, .gif or .mp4, and the match is
     * case-sensitive, so "a.JPG" is left out. A missing directory, or a listFiles failure that
     * returns null, gives an empty list. Arrays.asList returns a fixed-size view of the array,
     * which is fine here because the caller copies it with addAll.
     */
    @Override
    public List<File> getArrayListFromDirPath(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".jpg") || s.endsWith(".png") || s.endsWith(".jpeg") || s.endsWith(".gif") || s.endsWith(".mp4");
            }
        });
        if (files == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(files);
    }

    /**
     * Appends to mGridViewDataList without clearing it first, so it expects that list to be empty
     * on entry. The adapter receives the same list object, so later removals in the delete task
     * show up in the grid once notified.
     */
    private void initMyData() {
        List<File> folderList = getArrayListFromDirPath(AllConstanceData.SavePath);
        if (folderList == null) {
            folderList = new ArrayList<>();
        }
        mGridViewDataList.addAll(folderList);

        collectionsSort(mGridViewDataList);

        mAdapter = new FinishedWatermarkAdapter(getApplicationContext(), mGridViewDataList, R.layout.finish_deal_item);
        mAdapter.setSelectInterface(this);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Shows the absolute path of a long-pressed file with only a cancel button.
     */
    protected void showDialog(File file) {
        AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.save_path));
        builder.setMessage(file.getAbsolutePath());

        // Dismisses through the activity field, not the listener's dialog parameter, so the field
        // is cleared as well.
        builder.setBackButton(getResources().getString(R.string.api_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FinishDealActivity.this.dialog.dismiss();
                FinishDealActivity.this.dialog = null;
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Registers the activity itself as the click listener for all five controls, so every click
     * goes through onClick.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.finish_main_activity);
        mGridView = (GridView) findViewById(R.id.id_gridView);
        mSharePicturesButton = (Button) findViewById(R.id.share_imgs);
        mBackButton = (Button) findViewById(R.id.back_imgs);
        mPictureTitTextView = (TextView) findViewById(R.id.picture_title);
        mDeleteButton = (TextView) findViewById(R.id.img_delete);
        mAllImgButton = (TextView) findViewById(R.id.img_all);
        mYulanButton = (TextView) findViewById(R.id.img_yulan);
        myBackgroundLayout = (RelativeLayout) findViewById(R.id.finished_layout);

        mYulanButton.setOnClickListener(this);
        mSharePicturesButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mAllImgButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Whatever branch runs, the title is refreshed at the end; for example,
     * 3 of 10 files selected gives the title text followed by "(3/10)".
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_yulan) {
            if (mSelectedList.size() > 0) {
                Intent intent = new Intent(FinishDealActivity.this, MultiImagePreviewActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("AllSelected", getArrayListFromList(mSelectedList));
                intent.putExtra("All_Select", b);
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.should_select_pic_video), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.share_imgs) {
            // Stays -1 only when mSelectedList is null.
            int selectedCount = -1;
            if (mSelectedList != null) {
                selectedCount = mSelectedList.size();
            }

            if (selectedCount == -1) {
                Toast.makeText(this, getResources().getString(R.string.shoudl_have_watermark), Toast.LENGTH_SHORT).show();
            } else if (selectedCount == 0) {
                Toast.makeText(this, getResources().getString(R.string.shoudl_select_to_share), Toast.LENGTH_SHORT).show();
            } else {
                // The value is 1 for images only, 2 for videos only and 3 for a mix.
                int shareTag = getShareTag(mSelectedList);
                if (shareTag == 1) {//只有图片
                    originalShareImage(this, mSelectedList);
                } else if (shareTag == 2) {// 只有视频
                    shareVideoToThirdPart(mSelectedList);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.video_picture_all_select), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view.getId() == R.id.back_imgs) {
            finish();
        } else if (view.getId() == R.id.img_delete) {
            if (mAdapter != null) {
                // Takes the selection from the adapter before the task is built, because the
                // task's constructor sizes its progress dialog from mSelectedList.
                mSelectedList = mAdapter.getSelectImgsList();
                if (mSelectedList.size() > 0) {
                    new MyImgsProcessTask(this).execute(mSelectedList);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.should_select_pics), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.have_none_pic), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.img_all && mAdapter != null) {
            // Toggle: if every file is already selected, this clears the selection; otherwise it
            // selects all. Here mSelectedList is filled with a copy via addAll, while the adapter
            // is handed mGridViewDataList itself.
            if (mSelectedList.size() == mGridViewDataList.size()) {
                mAllImgButton.setText(getResources().getString(R.string.select_all));
                mAdapter.setSelectedImgsList(new ArrayList<File>());
                mSelectedList.clear();
                mAdapter.notifyDataSetInvalidated();
            } else {
                mAdapter.setSelectedImgsList(mGridViewDataList);
                mSelectedList.clear();
                mSelectedList.addAll(mGridViewDataList);
                mAdapter.notifyDataSetInvalidated();
                mAllImgButton.setText(getResources().getString(R.string.select_all) + "(" + mGridViewDataList.size() + ")");
            }
        }

        if (mSelectedList.size() > 0) {
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic)
                    + "(" + mSelectedList.size() + "/" + mGridViewDataList.size() + ")");
        } else {
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic));
        }
    }

    /**
     * Any path ending in ".mp4" sets the video flag to 2, and anything else sets the picture flag
     * to 1. For example, [a.jpg, b.mp4] gives 1 + 2 = 3, and an empty list gives 0.
     */
    private int getShareTag(List<File> selectedFiles) {
        int isPhotoExist = 0;
        int isVideoExist = 0;
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getAbsolutePath().endsWith(".mp4")) {
                isVideoExist = 2;
            } else {
                isPhotoExist = 1;
            }
        }
        return isPhotoExist + isVideoExist;
    }

    /**
     * Only the first file in the list is shared, through Share2 with a MediaStore content URI and
     * the system share sheet.
     */
    public void shareVideoToThirdPart(List<File> selectsList) {

        if(selectsList.size() == 0 ){
            return;
        }
        Share2.Builder build = new Share2.Builder(this);
        build.setContentType("video/*");
        build.setShareFileUri(getVideoContentUri(this, selectsList.get(0)));
        build.setTitle("分享视频");
        Share2 share2 = build.build();
        share2.shareBySystem();

    }

    public void originalShareVideo(List<File> selectsList) {
        Intent shareIntent = new Intent();
        ArrayList<Uri> files = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (File file : selectsList) {
                files.add(getVideoContentUri(this, file));
            }
        } else {
            for (File file : selectsList) {
                files.add((Uri.fromFile(file)));
            }
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 临时赋予权限
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 这句代码是为 Context 添加这个 flag
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("video/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        this.startActivity(Intent.createChooser(shareIntent, "快去分享视频"));
    }

    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    /**
     * Turns the files into absolute path strings so they can go into the preview Bundle.
     */
    private ArrayList<String> getArrayListFromList(List<File> images) {
        ArrayList<String> imgs = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            imgs.add(images.get(i).getAbsolutePath());
        }
        return imgs;
    }

    @Override
    protected void InitData() {
        // If storage is not mounted, the method only shows a toast, and the grid stays unloaded
        // and mAdapter stays null.
        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getResources().getString(
                    R.string.have_no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        // Posting the message defers loading to a later turn of the main looper instead of doing
        // it inline.
        mHandler.sendEmptyMessage(0);

    }

    /**
     * Created on the UI thread as a field, so it runs on the main looper; this is how the
     * background delete loop safely gets back to the views. Message 0 loads the grid, and message
     * 1 finishes a deletion.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                initMyData();
            } else if (msg.what == 1) {
                // Message 1 refreshes the folder singleton and calls ImageUtil.fileScan on the
                // save path once the grid has been rebound and the selection cleared.
                mAdapter.setData(mGridViewDataList);
                mAdapter.clearSelectedList();
                mAdapter.notifyDataSetChanged();
                pdialog.dismiss();
                GetImageFolderSingleInstance.Instance(FinishDealActivity.this).flashInit();
                ImageUtil.fileScan(FinishDealActivity.this, AllConstanceData.SavePath);
                Toast.makeText(FinishDealActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Called by the adapter when the selection changes. The select-all label shows the total count
     * once the selected count reaches the grid size.
     */
    @Override
    public void selectItem(List<File> selectsList) {
        this.mSelectedList = selectsList;
        if (selectsList.size() > 0) {
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic)
                    + "(" + mSelectedList.size() + "/" + mGridViewDataList.size() + ")");
        } else {
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic));
        }

        if (mSelectedList.size() < mGridViewDataList.size()) {
            mAllImgButton.setText(getResources().getString(R.string.select_all));
        } else {
            mAllImgButton.setText(getResources().getString(R.string.select_all) + "(" + mGridViewDataList.size() + ")");
        }
    }

    /**
     * Shared by the delete task, the message-1 handler branch and onPause.
     */
    private ProgressDialog pdialog;

    class MyImgsProcessTask extends AsyncTask<List, Integer, Boolean> {
        Context mContext;

        /**
         * The progress maximum is taken from mSelectedList when the task is built, so the
         * selection must already be set by this point, as the delete branch does.
         */
        public MyImgsProcessTask(Context context) {
            this.mContext = context;
            pdialog = null;
            pdialog = new ProgressDialog(context);
            pdialog.setTitle(context.getString(R.string.str_processing));
            pdialog.setProgress(0);
            pdialog.setMax(mSelectedList.size());
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pdialog != null && !pdialog.isShowing()) {
                pdialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(List... params) {
            if (params[0].size() > 0) {
                deleteImgsByThread(params[0]);
            }
            return null;
        }

        /**
         * Each file is deleted if it is present, and it is removed from the grid list either way,
         * so files already gone from disk also leave the grid. The published percentage is i * 100
         * / size, so 4 files give 0, 25, 50 and 75. Message 1 is sent after the loop.
         */
        public void deleteImgsByThread(List<File> params) {
            for (int i = 0; i < params.size(); i++) {
                File file = params.get(i);
                if (file.exists()) {
                    file.delete();
                }
                mGridViewDataList.remove(params.get(i));
                publishProgress((int) (i * 100.0 / params.size()));
            }
            mHandler.sendEmptyMessage(1);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pdialog.dismiss();
            // Resets the select-all label, because the handler clears the selection after
            // deletion.
            mAllImgButton.setText(getResources().getString(R.string.select_all));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the delete progress dialog when the screen loses focus.
        if (pdialog != null) {
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDlgChooseShare != null) {
            mDlgChooseShare.dismiss();
        }
    }

    /**
     * Callback for a long press on a grid item, which shows that file's path.
     */
    @Override
    public void onLongClickItem(File file) {
        showDialog(file);
    }


}
