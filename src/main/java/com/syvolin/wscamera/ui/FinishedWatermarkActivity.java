/*
 * Shows the media files of one output folder in a selectable grid and lets the user preview,
 * delete, select all or share the current selection. initMyData loads and sorts the folder's files
 * into the inherited mGridViewDataList and binds FinishedWatermarkAdapter, whose selectItem
 * callback keeps mSelectedList, the title count and the select-all label in step. Deletion runs in
 * MyImgsProcessTask, which removes files and list entries off the UI thread and then posts message
 * 1 to mHandler so the adapter and title are refreshed on the main thread. Sharing starts from a
 * popup whose first button classifies the selection with getShareTag and picks the image, video or
 * pdf path.
 */
package com.syvolin.wscamera.ui;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.syvolin.moutianshuiyinwang.adapter.FinishedWatermarkAdapter;
import com.syvolin.moutianshuiyinwang.adapter.ShareGridViewAdapter;
import com.syvolin.wscamera.view.AppQuitDialog;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.utils.L;
import com.welvevia.kuaiqu.share.FileUtil;
import com.welvevia.kuaiqu.share.Share2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FinishedWatermarkActivity extends CommonGridViewActivity implements FinishedWatermarkAdapter.SelectInterface {
    /**
     * Current selection. selectItem and the delete branch of onClick reassign it from the adapter,
     * and the select-all branch clears and refills it.
     */
    private List<File> mSelectedList=new ArrayList<>();
    private Button mBackButton;
    private Button mSharePicturesButton;

    private TextView mDeleteButton;//删除
    private TextView mAllImgButton;//全选
    private TextView mYulanButton;//预览


    private TextView mPictureTitTextView;
    private FinishedWatermarkAdapter mAdapter;
    /**
     * Created by each MyImgsProcessTask constructor, then dismissed by onPostExecute, handler
     * message 1 or onPause.
     */
    private ProgressDialog pdialog;
    private PopupWindow sharePopupWindow;
    /**
     * Kept in a field so the cancel listener in showDialog can dismiss it and reset it to null.
     */
    private Dialog dialog = null;

    /** 微信分享的菜单 */
    AlertDialog mDlgChooseShare = null;

    String weixinAppID = "YOUR_WEIXIN_APP_ID";
    String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";



    @Override
    public List<File> getArrayListFromDirPath(String dirPath) {
        // A missing folder gives an empty list. Otherwise the matches come back as the fixed-size
        // list from Arrays.asList, which initMyData copies with addAll.
        File dir = new File(dirPath);
        if (!dir.exists())
            return new ArrayList<>();
        else {
            return Arrays.asList(dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Suffix checks are case-sensitive, so "a.MP3" and "a.mp3" both pass but
                    // "a.JPG" is skipped.
                    if (filename.endsWith(".jpg")
                            || filename.endsWith(".png")
                            || filename.endsWith(".jpeg")
                              || filename.endsWith(".mp4")
                            || filename.endsWith(".mp3")
                            || filename.endsWith(".MP3")
                            || filename.endsWith(".m4a")
                            || filename.endsWith(".M4A")
                            || filename.endsWith(".aac")
                            || filename.endsWith(".AAC")
                            || filename.endsWith(".gif"))
                        return true;
                    else
                        return false;
                }
            }));
        }
    }


    private void initMyData() {
        List<File> myFiles=getArrayListFromDirPath(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
        // Guards the null case so addAll below always receives a list.
        if (myFiles==null)
            myFiles=new ArrayList<>();

        // Appends to the inherited grid list and sorts it in place before the adapter is built on
        // it.
        mGridViewDataList.addAll(myFiles);
        collectionsSort(mGridViewDataList);

        mAdapter = new FinishedWatermarkAdapter(
                getApplicationContext(), mGridViewDataList, R.layout.grid_shuiyinxiangce_item);
        // Registers this activity so the adapter's selection changes reach selectItem and its long
        // presses reach onLongClickItem.
        mAdapter.setSelectInterface(this);

        mGridView.setAdapter(mAdapter);


    }
 /*长按显示文件保存路径*/
    protected void showDialog(final File file){
        // Builds a dialog that shows only the file's absolute path and one cancel button.
        AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.save_path));
        builder.setMessage(file.getAbsolutePath());

        builder.setBackButton(getResources().getString(R.string.api_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener's own parameter is also named dialog, so the field is
                        // reached through the outer instance.
                        FinishedWatermarkActivity.this.dialog.dismiss();
                        FinishedWatermarkActivity.this.dialog = null;
                    }
                });

        dialog = builder.create();
        dialog.show();
    }
    @Override
    protected void initView() {
        L.title_white(this);
        setContentView(R.layout.shuiyin_imgs_activity);

        mGridView=(GridView)findViewById(R.id.id_gridView);


        mSharePicturesButton =(Button)findViewById(R.id.share_imgs);
        mBackButton=(Button)findViewById(R.id.back_imgs);
        mPictureTitTextView=(TextView)findViewById(R.id.picture_title);
        mDeleteButton =(TextView)findViewById(R.id.img_delete);
        mAllImgButton =(TextView)findViewById(R.id.img_all);
        mYulanButton =(TextView)findViewById(R.id.img_yulan);
        myBackgroundLayout =(RelativeLayout)findViewById(R.id.finished_layout);


        // All five controls share this activity's onClick, which dispatches on view id.
        mYulanButton.setOnClickListener(this);
        mSharePicturesButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mAllImgButton.setOnClickListener(this);

    }



    @Override
    public void onClick(View view) {
        // Preview passes absolute paths as a string list under "SELECT_LIST", wrapped in a Bundle
        // stored under "VALUE". The receiving activity must unwrap both keys.
        if (view.getId()==R.id.img_yulan){//预览
            if (mSelectedList.size()>0){
                Intent intent=new Intent(FinishedWatermarkActivity.this, PicturesPreviewActivity.class);
                Bundle bd=new Bundle();
                bd.putStringArrayList("SELECT_LIST",getArrayListFromList(mSelectedList));
                intent.putExtra("VALUE",bd);
                startActivity(intent);
            }else {
                Toast.makeText(FinishedWatermarkActivity.this,getResources().getString(R.string.should_select_pic_video),Toast.LENGTH_SHORT).show();
            }

        }else if(view.getId()==R.id.share_imgs){//分享
            showShareMethodPopupWindow(this,mSharePicturesButton);
        }else if(view.getId()==R.id.back_imgs){//返回
            finish();
        }else if (view.getId()==R.id.img_delete){//删除
            // mAdapter stays null when initMyData never ran, for example when InitData returned
            // early because external storage was not mounted.
            if (mAdapter!=null){
                // The selection is refreshed from the adapter first, because the task constructor
                // sizes its progress dialog from mSelectedList.
                mSelectedList=mAdapter.getSelectImgsList();
                if (mSelectedList.size()>0){
                    new MyImgsProcessTask(FinishedWatermarkActivity.this).execute(mSelectedList);
                }else {
                    Toast.makeText(this,getResources().getString(R.string.should_select_pics),Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(FinishedWatermarkActivity.this,getResources().getString(R.string.have_none_pic),Toast.LENGTH_SHORT).show();
            }

        }else if (view.getId()==R.id.img_all){//全选
            // Acts as a toggle. With 5 of 5 selected it clears the selection; with 3 of 5 it
            // selects all and the label becomes "…(5)". An empty grid compares 0 to 0 and takes
            // the clearing branch.
            if (mSelectedList.size()==mGridViewDataList.size()){//取消全选
                mAllImgButton.setText(getResources().getString(R.string.select_all));
                mAdapter.setSelectedImgsList(new ArrayList());
                mSelectedList.clear();
                mAdapter.notifyDataSetInvalidated();
            }else {
                mAdapter.setSelectedImgsList(mGridViewDataList);
                mSelectedList.clear();
                mSelectedList.addAll(mGridViewDataList);
                mAdapter.notifyDataSetInvalidated();
                mAllImgButton.setText(getResources().getString(R.string.select_all)+"("+mGridViewDataList.size()+")");
            }
        }
        // Runs after every branch, so with 2 of 7 files selected the title ends in "(2/7)".
        if (mSelectedList.size()>0){
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic)+"("+mSelectedList.size()+"/"
                    +mGridViewDataList.size()+")");
        }else {
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic));
        }
    }




    /**
     * Inflates a two-button menu and shows it centred in a focusable PopupWindow. parent only
     * provides the window token for showAtLocation.
     */
    public void showShareMethodPopupWindow(final Context mContext, View parent) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.popup_share_menu, null);
        Button shareWeixin=(Button)contentView.findViewById(R.id.share_weixin);
        Button shareSystem=(Button)contentView.findViewById(R.id.share_system);
        shareWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sharePopupWindow.isShowing() && sharePopupWindow != null ) {
                    sharePopupWindow.dismiss();
                }

                // -1 is kept only when mSelectedList is null; an empty selection gives 0 and its
                // own message.
                int sumTag=-1;//无分享
                if (mSelectedList!=null)            sumTag=mSelectedList.size();

                if (sumTag==-1){
                    Toast.makeText(FinishedWatermarkActivity.this,getResources().getString(R.string.shoudl_have_watermark),Toast.LENGTH_SHORT).show();
                }else if (sumTag==0){
                    Toast.makeText(FinishedWatermarkActivity.this,
                            getResources().getString(R.string.shoudl_select_to_share),Toast.LENGTH_SHORT).show();
                } else {

                // sumTag is reused for the type code. [a.jpg, b.jpg] gives 1 and shares images,
                // [a.jpg, b.mp4] gives -1 and shows the mixed-type message.
                sumTag=getShareTag(mSelectedList);
                    L.l("====sumTag:"+sumTag);
               if(sumTag==1){
                   originalShareImage(FinishedWatermarkActivity.this,mSelectedList);
               }else if(sumTag==2){
                   originalShareVideo(FinishedWatermarkActivity.this, mSelectedList);
               }else if (sumTag==3){
                   sharePdfToThirdPart(mSelectedList);
               }else{
                   Toast.makeText(FinishedWatermarkActivity.this,getResources().getString(R.string.sorry_to_share_picandvideo),Toast.LENGTH_SHORT).show();
               }
                }

            }
        });

        // This button only passes each selected absolute path to ImageUtil.fileScan; it starts no
        // share intent.
        shareSystem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sharePopupWindow.isShowing() && sharePopupWindow != null ) {
                    sharePopupWindow.dismiss();
                }



                for (int i = 0; i <mSelectedList.size() ; i++) {
                    ImageUtil.fileScan(FinishedWatermarkActivity.this, mSelectedList.get(i).getAbsolutePath());
                }

            }
        });

        // The last argument true makes the popup focusable, which together with the background
        // below lets outside taps and the back key close it.
        sharePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置可触摸
        sharePopupWindow.setTouchable(true);



        sharePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        sharePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiangce_bg));
        sharePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    /**
     * Only the first selected file is shared, with a pdf content type; an empty list returns
     * without feedback.
     */
    public void sharePdfToThirdPart(final List<File> selectedFiles) {
        if (selectedFiles.size() == 0) {
            return ;
        }else{
            File picFile=selectedFiles.get(0);
            Uri shareImgUri=getShareFileUri(picFile);
            Share2.Builder builder = new Share2.Builder(this)
                    .setContentType("application/pdf")
                    .setShareFileUri(shareImgUri)
                    .setTitle("Share File");
            builder.build().shareBySystem();
        }
    }

    public Uri getShareFileUri(File picFile){
        // Resolves the file to a Uri through the library's FileUtil with a wildcard type.
        return FileUtil.getFileUri(this, "*/*", picFile);
    }

    /*分享视频*/
    public static void originalShareVideo(Context mContext,List<File> videosFileList){
        // Static so it needs only a Context. It accepts exactly one file; null, empty or
        // multi-file lists get a toast.
        Intent intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<>();
        if (videosFileList==null ||videosFileList.isEmpty()||videosFileList.size()>1){
            Toast.makeText(mContext,"每次只能分享1个视频！",Toast.LENGTH_SHORT).show();
        }else {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                for (File file:videosFileList){

                    // On API 24 and later a content Uri from FileProvider is used. The authority
                    // string must match the provider declared in the manifest.
                    Uri shareFileUri= FileProvider.getUriForFile(mContext,"com.syvolin.wscamera.ui.fileprovider",file);

                    // Lets the receiving app read the content Uri without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    imageUris.add(shareFileUri);
                }

            }else{
                for (File file:videosFileList) {
                    // Before API 24 a plain file Uri is accepted, so no provider or grant is
                    // needed.
                    imageUris.add(Uri.fromFile(file));
                }
            }



            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            // ACTION_SEND carries one stream, so only the first and only Uri is attached.
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            Intent call=Intent.createChooser(intent, "微商相机分享");
            // Checks that some activity can handle the chooser before starting it, and shows a
            // toast instead when none does.
            if(call.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(call);
            }else{
                Toast.makeText(mContext,"没有找到可以分享视频的应用",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 判断应用是否安装
     * @param context
     * @param packageName
     * @return
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws when the package is absent. Any exception is treated as not
        // installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;// 应用已安装
        } catch (Exception e) {
            return false;// 应用没有安装
        }
    }
     /*获取分享类型*/
     private int getShareTag(List<File> shareFiles) {
        boolean isHaveImg=false;
        boolean isHaveVideo=false;
         boolean isHavePdf=false;
         int sumTag=0;
        // Classifies by suffix of the absolute path, case-sensitively. Suffixes other than .mp4,
        // .jpg, .png and .pdf set no flag, so [a.jpg, b.mp3] still yields 1 while [a.jpeg] yields
        // -1.
        for (int i = 0; i <shareFiles.size() ; i++) {
            if (shareFiles.get(i).getAbsolutePath().endsWith(".mp4")){
                isHaveVideo=true;

            }else if(shareFiles.get(i).getAbsolutePath().endsWith(".jpg")
                    ||shareFiles.get(i).getAbsolutePath().endsWith(".png")){
                isHaveImg=true;

            }else if (shareFiles.get(i).getAbsolutePath().endsWith(".pdf")){
                isHavePdf=true;

            }
        }
         // Exactly one flag set gives 1 (images), 2 (videos) or 3 (pdf). Mixed kinds or no
         // recognised kind give -1.
         if(isHaveImg &&!isHaveVideo &&!isHavePdf){//只有图片
              sumTag=1;
         }else if (!isHaveImg &&isHaveVideo &&!isHavePdf){//只有视频
             sumTag=2;

         }else if (!isHaveImg &&!isHaveVideo &&isHavePdf){//只有pdf
             sumTag=3;

         }else{//混合类型或没有可分享的类型
             sumTag=-1;
         }

        return sumTag;
    }


    //分享或打开音频
    public void shareAudioToThirdPart(List<File> datas) {

        // Shares only the first file, using a MediaStore content Uri from getAudioContentUri,
        // which can be null.
        if (datas.size() == 0) {
            return;
        } else {
            File file = datas.get(0);
            Share2.Builder builder = new   Share2.Builder(this)
                    .setContentType("audio/*")
                    .setShareFileUri(getAudioContentUri(this,file))//傳入uri
                    .setTitle("分享裁剪音频");
            builder.build().shareBySystem();
        }
    }


    public static Uri getAudioContentUri(Context context, File audioFile) {
        String filePath = audioFile.getAbsolutePath();
        // Looks up the media row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // 如果文件不在媒体库中，就先把它插入。
            if (audioFile.exists()) {
                // When no row matches, inserts one holding only the path and returns the Uri that
                // insert reports. A file that no longer exists gives null.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    public void shareVideoToThirdPart(List<File> datas) {

    // Same flow as the audio share, but with a video content type and a video MediaStore Uri.
    if (datas.size() == 0) {
        return;
    } else {
        File file = datas.get(0);
        Share2.Builder builder = new   Share2.Builder(this)
                .setContentType("video/*")
                .setShareFileUri(getVideoContentUri(this,file))
                .setTitle("分享视频");
        builder.build().shareBySystem();
    }
}


    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        // Mirrors getAudioContentUri against the video table: look up by path, otherwise insert if
        // the file exists, otherwise null.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // 如果文件不在媒体库中，就先把它插入。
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

    private ArrayList<String> getArrayListFromList(List<File> file) {
        // Bundle.putStringArrayList needs an ArrayList of strings, so the files are reduced to
        // their absolute paths.
        ArrayList<String> myArrayList=new ArrayList<>();
        for (int i = 0; i <file.size(); i++) {
            myArrayList.add(file.get(i).getAbsolutePath());
        }

        return myArrayList;
    }

    @Override
    protected void InitData() {
        // Without mounted external storage the grid is never loaded and mAdapter stays null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(FinishedWatermarkActivity.this,getResources().getString(R.string.have_no_sdcard),Toast.LENGTH_SHORT).show();
            return;
        }
        // Loading goes through the handler, so initMyData runs in a later main-thread message
        // rather than inside this call.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Created during activity construction, so it is bound to the main thread's Looper. Message 0
     * loads the grid, and message 1 finishes a delete.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initMyData();
                    break;

                case 1:
                    // Posted by the delete task after it has removed files from mGridViewDataList.
                    // The adapter is reset, its selection cleared and the progress dialog closed
                    // here on the UI thread.
                    mAdapter.setData(mGridViewDataList);
                    mAdapter.clearSelectedList();
                    mAdapter.notifyDataSetChanged();
                    pdialog.dismiss();
                    GetImageFolderSingleInstance.Instance(FinishedWatermarkActivity.this).flashInit();
                    mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic));
                    Toast.makeText(FinishedWatermarkActivity.this,getResources().getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                    break;


            }
        };
    };




    /*----------选择回调---------------*/
    @Override
    public void selectItem(List<File> selectedPicture) {
        // Adopts the adapter's selection. With 3 of 10 selected the title shows "(3/10)" and the
        // label stays plain; with 10 of 10 the label shows "(10)".
        mSelectedList=selectedPicture;
        if (mSelectedList.size()>0){
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic)+"("+mSelectedList.size()+"/"
                    +mGridViewDataList.size()+")");
        }else {
            mPictureTitTextView.setText(getResources().getString(R.string.have_watermark_pic));
        }

        if (mSelectedList.size()<mGridViewDataList.size()){
            mAllImgButton.setText(getResources().getString(R.string.select_all));
        }else {
            mAllImgButton.setText(getResources().getString(R.string.select_all)+"("+mGridViewDataList.size()+")");
        }

    }


    public void onPause(){
        super.onPause();

        // Closes a running delete's progress dialog so it does not outlive the visible activity.
        if (pdialog!=null&&pdialog.isShowing())
            pdialog.dismiss();
    }


    /**
     * Builds a dialog with a three-item icon grid; tapping any item calls shareCurrent with that
     * item's position.
     */
    private void doSingleShare(final boolean isPic){
        // 使用一个自定义的布局作为显示的内容

        mDlgChooseShare = new AlertDialog.Builder(this).setNegativeButton(android.R.string.cancel, null).create();
        String[] mMainTitles={getString(R.string.wx_friends), getString(R.string.wx_circle), getString(R.string.more_way)};//分享方式标题
        //适配器是将数组和GridView进行绑定的桥梁，其实就是把数组的数据拿给GridView显示
        //这是分享图片的界面
        int[] mMainIcons =
                new int[] { R.drawable.umeng_socialize_wechat,
                R.drawable.umeng_socialize_wxcircle,R.drawable.logo_more};

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.share_alert_layout, null);
        GridView gridView = (GridView) contentView.findViewById(R.id.main_menu_grid_view);
        ShareGridViewAdapter iconAdapter = new ShareGridViewAdapter(this, mMainTitles, mMainIcons);
        gridView.setAdapter(iconAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareCurrent(position,isPic);
            }
        });
        mDlgChooseShare.setView(contentView, 0, 0, 0, 0);
        mDlgChooseShare.show();

    }
    private void shareCurrent(int index,boolean isPic){


        // Shares the current selection through sharePicsToThirdPart and then closes the chooser
        // dialog.
        sharePicsToThirdPart(mSelectedList);

        mDlgChooseShare.dismiss();
    }
    @Override
    public void onStop() {
        super.onStop();

        // Closes the share chooser if it was ever created, so it does not stay attached after the
        // activity stops.
        if (mDlgChooseShare != null) {
            mDlgChooseShare.dismiss();
        }
    }

    @Override
    public void onLongClickItem(File file) {
        showDialog(file);
    }


    /**
     * Deletes the given files in the background. Its constructor must run after mSelectedList
     * holds the files to delete, because the dialog's maximum is taken from it.
     */
    class MyImgsProcessTask extends AsyncTask<List, Integer, Boolean> {
        Context mContext;

        public MyImgsProcessTask(Context context) {
            mContext = context;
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
            // onPreExecute runs on the UI thread, so the dialog is shown before any file is
            // touched.
            if (pdialog != null && !pdialog.isShowing()) {
                pdialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(List... params) {
            // The single list passed to execute in onClick.
            List<File> files =params[0];

            if (files.size() > 0)
                deleteImgsByThread(files);


            return null;
        }

        public void deleteImgsByThread(List<File> files) {
            File file;

            for (int i = 0; i < files.size(); i++) {
                file = files.get(i);
                // Missing files are skipped, but their entries are still removed from the grid
                // list below.
                if (file.exists())
                    file.delete();

                // List.remove(Object) matches on File.equals, which compares paths.
                mGridViewDataList.remove(files.get(i));
                // Percent of files already processed before this one; with 4 files it publishes 0,
                // 25, 50 and 75.
                publishProgress((i * 100) / files.size());
            }

            // UI changes must run on the main thread, so the refresh is handed to mHandler as
            // message 1.
            mHandler.sendEmptyMessage(1);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Also resets the select-all label, since the whole selection has just been deleted.
            pdialog.dismiss();
            mAllImgButton.setText(getResources().getString(R.string.select_all));

        }
    }

}
