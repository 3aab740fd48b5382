/*
 * Lets the user pick pictures from a grid of images and passes the picks on, either to
 * ImgMainActivity or back to the caller. InitData extends the list filled by the base class by
 * putting a placeholder entry named "capture" at index 0. It then builds the adapter and the
 * folder popup, and loads any preselection passed in the intent. The adapter reports taps through
 * onAdapterItemClick and onCameraEnter, and these keep the confirm label and the preview button in
 * step with the adapter's selection list. Preview and camera requests return through
 * onActivityResult: a preview result replaces the selection, and a finished capture is appended to
 * it before ImgMainActivity opens.
 */
package com.syvolin.wscamera.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.syvolin.moutianshuiyinwang.adapter.CommonAdapter;
import com.syvolin.moutianshuiyinwang.adapter.SelectOriginalPicturesAdapter;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.moutianshuiyinwang.data.ImageFloder;
import com.syvolin.moutianshuiyinwang.ui.view.ListImageDirPopupWindow;
import com.syvolin.wscamera.utils.L;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * mGridView, mGridViewDataList, mImageFloders, mAdapter and myBackgroundLayout are not declared
 * here, so they come from CommonGridViewActivity. The activity is also the popup's folder callback
 * and the adapter's item listener.
 */
public class SelectOriginalPicturesActivity extends CommonGridViewActivity implements
        ListImageDirPopupWindow.OnImageDirSelected, CommonAdapter.AdapterItemListener {
    protected Button btnComfirm;
    protected Button mBackButton;
    protected TextView btnChooseDir;
    protected Button btnReviewImages;
    protected RelativeLayout all_pics_layout;
    protected RelativeLayout mBottomLy;
    protected ListImageDirPopupWindow mListImageDirPopupWindow; // 本页面选择图片相册目录 PopupWindow

    /**
     * onActivityResult tells the two requests apart by this code, so it must stay different from
     * RESULT_PREVIEW.
     */
    protected int RESULT_CAMERA_IMAGE = 0x0065; //摄像机获取图片请求码

    /**
     * Request code for MultiImagePreviewActivity. Its result replaces the current selection.
     */
    protected int RESULT_PREVIEW = 0x0002;

    /**
     * Set in onCameraEnter just before the camera starts, and read in onActivityResult to add the
     * captured file to the selection.
     */
    protected String m_strCameraImgPathName; //摄像机拍照获得图片路径

    /**
     * InitData uses mGridView, btnComfirm and btnReviewImages, so these lookups have to be done
     * before it runs.
     */
    @Override
    public void initView() {
        L.title_white(this);
        setContentView(R.layout.activity_select_original_main);
        btnComfirm = (Button) findViewById(R.id.picture_sure);
        mBackButton = (Button) findViewById(R.id.back_multimg);
        mGridView = (GridView) findViewById(R.id.id_gridView);
        all_pics_layout = (RelativeLayout) findViewById(R.id.all_pics_layout);
        btnChooseDir = (TextView) findViewById(R.id.btn_choose_dir);
        btnReviewImages = (Button) findViewById(R.id.btn_review_images);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        myBackgroundLayout = (RelativeLayout) findViewById(R.id.original_layout);

        // All four views share onClick, which dispatches on the view id. Grid taps go to the
        // adapter instead, which reports back through the AdapterItemListener methods.
        mBackButton.setOnClickListener(this);
        btnReviewImages.setOnClickListener(this);
        btnComfirm.setOnClickListener(this);
        all_pics_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_multimg) {
            // 返回
            finish();
        } else if (v.getId() == R.id.picture_sure) {
            // 单个或者多图识别操作

            Intent intent;
            // The extra key is spelled "actvity_tag" here. Callers must use exactly that spelling.
            // A null or empty tag makes the confirm button do nothing, and so does an empty
            // selection under any tag other than "from_img".
            String tag = getIntent().getStringExtra("actvity_tag");
            // Sends the whole selection, even if it is empty. This screen does not finish itself
            // on this path. FLAG_ACTIVITY_CLEAR_TOP reuses an ImgMainActivity already in the task
            // and removes the activities above it.
            if ("from_img".equalsIgnoreCase(tag)) {
                intent = new Intent(this, ImgMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("AllSelected", mAdapter.getSelectArrayList());
                intent.putExtra("All", bundle);
                startActivity(intent);
            } else if (tag != null && !tag.isEmpty() && !mAdapter.getSelectArrayList().isEmpty()) {     //核实信息，跳转到上一层界面
                intent = new Intent();
                // Only the first selected path goes back, with result code 1 rather than
                // RESULT_OK. For a selection [a.jpg, b.jpg], the caller gets a.jpg.
                intent.putExtra("image_path", (String) mAdapter.getSelectArrayList().get(0));
                setResult(1, intent);
                finish();
            }
        } else if (v.getId() == R.id.btn_review_images) {
            // The preview gets the selection under "All_Select" / "AllSelected" and returns what
            // is left under "All" / "Left_Select".
            Intent intent = new Intent(SelectOriginalPicturesActivity.this, MultiImagePreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("AllSelected", mAdapter.getSelectArrayList());
            intent.putExtra("All_Select", bundle);
            startActivityForResult(intent, RESULT_PREVIEW);
        } else if (v.getId() == R.id.all_pics_layout) {
            // The popup is built in InitData, so a tap that comes before then does nothing.
            if (mListImageDirPopupWindow != null) {
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window to 30% while the popup is open. The dismiss listener set in
                // InitData restores it to 1.0.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        }
    }

    @Override
    protected void InitData() {
        // The base class fills mGridViewDataList and mImageFloders, and the code below builds on
        // both.
        super.InitData();
        // The relative File "capture" is never read from disk. Putting it at index 0 moves every
        // picture down one place, which is why the count below subtracts one and the first image
        // is taken from index 1. With 5 pictures, the list holds 6 entries, the count is 5, and
        // the path comes from entry 1.
        File dir = new File("capture");
        mGridViewDataList.add(0, dir);
        mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList, R.layout.grid_item);
        mAdapter.setAdapterItemListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("IMG");
            if (bundle != null) {
                ArrayList<String> arrayList = bundle.getStringArrayList("IMGLIST");
                // Replaces the adapter's selection with the paths passed under "IMG" / "IMGLIST".
                mAdapter.setSelectArrayList(arrayList);
            }
        }
        ImageFloder imageFloder = new ImageFloder();
        imageFloder.setName(getResources().getString(R.string.all_pictures));
        imageFloder.setCount(mGridViewDataList.size() - 1); // the "capture" entry is no picture
        // optional to set the first imagepath of this floder
        if (mGridViewDataList.size() > 1) {
            String path = mGridViewDataList.get(1).getAbsolutePath();
            imageFloder.setFirstImagePath(path);
        }
        // The "all pictures" entry goes first in the popup list. selected() knows it by its
        // display name.
        mImageFloders.add(0, imageFloder);

        mGridView.setAdapter(mAdapter);
        // The popup spans the full width and is 70% of the screen height tall, so a 2000 px screen
        // gives 1400 px.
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
        // Shows the preselection in the label the same way onAdapterItemClick does. Three
        // preloaded paths give the done text followed by "(3)".
        if (mAdapter.getSelectArrayList().size() > 0) {
            btnComfirm.setText(getResources().getString(R.string.done_name) + "(" + mAdapter.getSelectArrayList ().size
                    () + ")");
            btnReviewImages.setEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * selectedCount is the number of selected items. At zero the count is dropped from the label and
     * preview is disabled.
     */
    @Override
    public void onAdapterItemClick(int selectedCount) {
        if (selectedCount > 0) {
            btnComfirm.setText(getResources().getString(R.string.done_name) + "(" + selectedCount + ")");
            btnReviewImages.setEnabled(true);
        } else {
            btnComfirm.setText(getResources().getString(R.string.done_name));
            btnReviewImages.setEnabled(false);
        }
    }

    @Override
    public void selected(ImageFloder floder) {
        if (floder.getName().equalsIgnoreCase(getResources().getString(R.string.all_pictures))) {
            collectionsSort(mGridViewDataList);
            mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList, R.layout.grid_item);
        } else {
            List<File> list = getArrayListFromDirPath(floder.getDir());
            collectionsSort(list);
            mAdapter = new SelectOriginalPicturesAdapter(this, list, R.layout.grid_item);
        }
        mGridView.setAdapter(mAdapter);
        btnChooseDir.setText(floder.getName());
        // Each new adapter needs this listener again, or taps would stop updating the confirm
        // label and the preview button.
        mAdapter.setAdapterItemListener(this);
        mListImageDirPopupWindow.dismiss();
    }

    @Override
    public void onCameraEnter() {
        // 进入相机拍照
        Intent lt_intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        m_strCameraImgPathName = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)
                + File.separator + (System.currentTimeMillis() + "_img.jpg");
        lt_intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,

                getImageUri(m_strCameraImgPathName));
        startActivityForResult(lt_intentCamera, RESULT_CAMERA_IMAGE);
    }

    /**
     * 通过图片path获得图片的uri
     *
     * @param strImgPath
     * @return
     */
    public Uri getImageUri(String strImgPath) {
        Uri lt_uri;
        File lt_fileImg = new File(strImgPath);
        if (!lt_fileImg.exists()) {
            try {
                lt_fileImg.createNewFile();
            } catch (Exception e) {
            }

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lt_uri = FileProvider.getUriForFile(this, "com.syvolin.wscamera.ui.fileprovider", lt_fileImg);
        } else
            lt_uri = Uri.fromFile(new File(strImgPath));
        return lt_uri;
    }

    /**
     * Gets the content:// URI from the given corresponding path to a file
     *
     * @param context
     * @param imageFile
     * @return content Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The do/while(false) lets each branch break straight to the super call. Any other request
        // code goes to the base class unchanged.
        do {
            if (requestCode != RESULT_CAMERA_IMAGE) {
                if (requestCode != RESULT_PREVIEW) {
                    break;
                }
                // Only an OK result that carries data replaces the selection. onAdapterItemClick
                // is then called by hand, because the list was changed without a tap.
                if (resultCode == RESULT_OK && intent != null) {
                    Bundle bundle = intent.getBundleExtra("All");
                    if (bundle != null) {
                        ArrayList<String> arrayList = bundle.getStringArrayList("Left_Select");
                        mAdapter.setSelectArrayList(arrayList);
                        mAdapter.notifyDataSetChanged();
                        onAdapterItemClick(mAdapter.getSelectArrayList().size());

                    }

                    break;
                }
            } else {
                // A cancelled capture leaves the selection unchanged.
                if (resultCode == RESULT_OK) {
                    // Refreshes the shared image folder data so it can include the new photo.
                    GetImageFolderSingleInstance.Instance(
                            this).flashInit(); //刷新处理数据

                    //拍摄结束后进入图片识别界面处理
                    mAdapter.getSelectArrayList().add(m_strCameraImgPathName);
                    Intent imgIntent = new Intent(
                            SelectOriginalPicturesActivity.this, ImgMainActivity.class);
                    imgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle selectedBundle = new Bundle();
                    selectedBundle.putStringArrayList("AllSelected", mAdapter.getSelectArrayList());
                    imgIntent.putExtra("All", selectedBundle);
                    startActivity(imgIntent);
                }
            }
        } while (false);
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
