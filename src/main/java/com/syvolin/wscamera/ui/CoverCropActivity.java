/*
 * Lets the user pick a gallery image or take a camera shot, crop it, hand it to CoverActivity for
 * a cover, and copy the result into the output picture folder. Two fields carry the current image
 * between steps: mCurrentPhotoPath holds its file path and selectPictureUri holds its Uri. Results
 * in onActivityResult set both, and the buttons read them. Before a crop or camera launch, the
 * path in use is saved in mOldPhotoPathString so that a cancel can restore it. Camera shots and
 * the crop output go into mTempDir, and the fixed-name crop file is deleted in onDestroy.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.syvolin.moutianshuiyinwang.camera.utils.FileOperateUtil;
import com.syvolin.moutianshuiyinwang.crop.Crop;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.wscamera.utils.ImageUtils;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.MyTimeUtils;
import com.syvolin.wscamera.utils.PermissionUtils;
import com.syvolin.wscamera.utils.UriUtil;

import java.io.File;
import java.io.IOException;

public class CoverCropActivity extends AppCompatActivity{
	private Button mCoverButton,mCropButton,mSelectPictureButton,mSaveButton,mCancelButton;
	private PopupWindow popupWindow;
	private ImageView showImageView;
    /**
     * Request code for the camera capture. It differs from Crop's request codes and REQUEST_COVR,
     * which lets onActivityResult tell the results apart.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
    /**
     * File path of the image on screen. It stays null until a pick, shot, crop or cover result
     * sets it, and the cover and save buttons refuse to act while it is null.
     */
    private String mCurrentPhotoPath;
    /**
     * Path in use before a crop or a camera shot started, kept so that a cancelled result can put
     * it back.
     */
    private String mOldPhotoPathString;
  
    /**
     * Holds the camera shots and the crop output. It is set in onCreate, so takePhoto and
     * beginCrop rely on onCreate having run.
     */
    private File mTempDir;
	/**
	 * Source handed to beginCrop. After a gallery pick it is the returned Uri; after a shot, crop
	 * or cover result it is a file Uri.
	 */
	private Uri selectPictureUri;
	private static final int REQUEST_COVR = 1200;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.cover_crop_main_activity);
		
		mCoverButton = (Button) findViewById(R.id.cover);
		mCropButton = (Button) findViewById(R.id.crop);
		mSelectPictureButton = (Button)findViewById(R.id.select_picture);
		showImageView = (ImageView) findViewById(R.id.imageview);
		
		mSaveButton = (Button)findViewById(R.id.save_pictrue);
		mCancelButton = (Button)findViewById(R.id.back_covercrop);
		
		mCoverButton.setOnClickListener(mListener);
		mCropButton.setOnClickListener(mListener);
		mSelectPictureButton.setOnClickListener(mListener);
		mSaveButton.setOnClickListener(mListener);
		mCancelButton.setOnClickListener(mListener);
		mTempDir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
	}
	
	/**
	 * Each call inflates a new menu, replaces the popupWindow field and shows it centred over
	 * parentView. Both buttons dismiss it before starting the pick or the shot.
	 */
	public void showMenuPopupWindow(Context mContext,View parentView) { 
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View v = layoutInflater.inflate(R.layout.popup_window_menu_crop, null);
        Button openXiangCe = (Button) v.findViewById(R.id.pictrue);
        Button openCamera = (Button) v.findViewById(R.id.camera);
        
        
        openXiangCe.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()&&popupWindow!=null){
					popupWindow.dismiss();
				}
				// The gallery pick starts only when PermissionUtils.canWrite returns true;
				// otherwise the click ends here.
				if(PermissionUtils.canWrite(CoverCropActivity.this,CoverCropActivity.this))
					pickImage();
			}
		});
        
        openCamera.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing() && popupWindow != null){
					popupWindow.dismiss();
				}
				// The camera starts only when PermissionUtils.canCamera returns true.
				if(PermissionUtils.canCamera(CoverCropActivity.this,CoverCropActivity.this))
					takePhoto();
			}
		});
        
        
        
        // 创建一个PopuWidow对象
        popupWindow= new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the window's own buttons instead of being
        // consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		}); 
        
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiangce_bg));

        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }
  
	/**
	 * One listener serves all five buttons and branches on the clicked view's id.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.cover){//封面
				if(mCurrentPhotoPath != null){
					Intent i = new Intent(CoverCropActivity.this,CoverActivity.class);
					i.putExtra("path", mCurrentPhotoPath);
					// The cover screen answers with REQUEST_COVR, and its image path comes back in
					// the "DATA" bundle under "img_path".
					startActivityForResult(i,REQUEST_COVR);
				}else{
					Toast.makeText(CoverCropActivity.this, "请先选择照片！",Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId() == R.id.crop){//裁剪
				// Cropping starts from selectPictureUri, not from mCurrentPhotoPath.
				if(selectPictureUri != null)
					beginCrop(selectPictureUri);
				else
					Toast.makeText(CoverCropActivity.this, "请先选择照片！",Toast.LENGTH_SHORT).show();
			}else if(v.getId() == R.id.select_picture){//选择照片
				showMenuPopupWindow(CoverCropActivity.this, mSelectPictureButton);
			}else if(v.getId() == R.id.save_pictrue){//保存照片
				if(mCurrentPhotoPath!=null){
					if(PermissionUtils.canWrite(CoverCropActivity.this,CoverCropActivity.this)){
						// The copy keeps the source's extension through getSaveFileName. On
						// success the output folder is rescanned and the shared folder instance is
						// marked for reload, so other screens pick up the new file.
						boolean copyFile = FileOperateUtil.copyFile(mCurrentPhotoPath, AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName)+File.separator + getSaveFileName(mCurrentPhotoPath));
						if(copyFile){
							Toast.makeText(CoverCropActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
							ImageUtils.scanImageDir(CoverCropActivity.this, AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
							GetImageFolderSingleInstance.Instance(CoverCropActivity.this).flashInit();//标记数据需要重载
						}else{
							Toast.makeText(CoverCropActivity.this, "保存照片不成功！原因可能是无法读取数据。", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(CoverCropActivity.this, "没有要保存的照片", Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId() == R.id.back_covercrop){//退出
				finish();
			}
		}
	};
	
	/**
	 * Builds APP_TAG plus the current date string plus everything from the last dot of path. For
	 * example, ".../Temp_.png" keeps ".png". The path must contain a dot, because lastIndexOf
	 * returns -1 otherwise and substring(-1) throws.
	 */
	public String getSaveFileName(String path){
		int lastIndex = path.lastIndexOf(".");
		String substring = path.substring(lastIndex);
		return AllConstanceData.APP_TAG+MyTimeUtils.getNowDateString() + substring;
	}
	private void takePhoto() {
        getImageFromCamera();
    }

    private void pickImage() {
        Crop.pickImage(this);
    }

    
    /**
     * Creates an empty file named with the current millis in mTempDir and passes its Uri as
     * EXTRA_OUTPUT, so the camera writes the shot into that file. The result handler reads the
     * path from mCurrentPhotoPath, not from the returned intent.
     */
    protected void getImageFromCamera() {
    	
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        {
        	String picName = "Temp_camera"+String.valueOf(System.currentTimeMillis())+".png";
        	File file = new File(mTempDir,picName);
     
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,getImageUri(file.getAbsolutePath()));
            // The old path is saved before the new one is set, which lets a cancelled shot restore
            // it in onActivityResult.
            mOldPhotoPathString = mCurrentPhotoPath;
            mCurrentPhotoPath = file.getPath();
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        }
    }
    /** 
     * 根据图片的路径转换成content类型的URI
    */  
   public Uri getImageUri(String path) {  
       // The file is created first; from N on the camera writes into it through the app's FileProvider
       // (the media store takes no file-path rows from apps since Android 10).
       File f = new File(path);  
       if (!f.exists()) {  
           try {  
               f.createNewFile();  
           } catch (Exception e) {  
           }  
       }  
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  
           return  FileProvider.getUriForFile(this, "com.syvolin.wscamera.ui.fileprovider", new File(path));  
       } else {  
           return Uri.fromFile(new File(path));  
       }  
   }  
   /** 
    * Convert File to a content uri. 
    */  
   public static Uri getImageContentUri(Context context, File file) {  
       String filePath = file.getAbsolutePath();  
       Cursor cursor = context.getContentResolver().query(  
               MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
               new String[] { MediaStore.Images.Media._ID },  
               MediaStore.Images.Media.DATA + "=? ",  
               new String[] { filePath }, null);  
       if ((cursor != null) && cursor.moveToFirst()) {  
           int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));  
           return  Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);  
       } else if (file.exists()) {  
           ContentValues values = new ContentValues();  
           values.put(MediaStore.Images.Media.DATA, filePath);  
           return context.getContentResolver().insert(  
                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
       } else {  
           return null;  
       }  
   }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling a crop or a camera shot (or a crop's error) restores the path in use before
		// it started, null if there was none. Clearing the saved path stops a second cancel from
		// restoring it again.
		if(resultCode == RESULT_CANCELED || resultCode == Crop.RESULT_ERROR){
			if(requestCode == Crop.REQUEST_CROP || requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
				mCurrentPhotoPath = mOldPhotoPathString;
				mOldPhotoPathString = null;
				if(mCurrentPhotoPath != null)
					selectPictureUri = Uri.fromFile(new File(mCurrentPhotoPath));
			}
			// A crop error also goes to handleCrop, which shows the error message.
			if(resultCode == Crop.RESULT_ERROR)
				handleCrop(resultCode, data);
		}else if(resultCode == RESULT_OK){
			if (requestCode == Crop.REQUEST_PICK) {
				if(data!= null && data.getData()!=null){
					selectPictureUri = data.getData();
					showImageView.setImageURI(data.getData());
					// UriUtil turns the picked Uri into a file path. A length of 0 (File.length
					// also returns 0 for a missing file) counts as deleted: both fields are
					// cleared and that path is handed to ImageUtils.scanImageFile.
					mCurrentPhotoPath = UriUtil.getAbsolutePathFromUri(this, data.getData());
					if(new File(mCurrentPhotoPath).length()<=0){//如果为空
						String missingPath = mCurrentPhotoPath;
						selectPictureUri = null;
						mCurrentPhotoPath = null;
						Toast.makeText(this, "原文件可能已被删除！", Toast.LENGTH_SHORT).show();
						ImageUtils.scanImageFile(this, missingPath);
					} 
				}
			}else if (requestCode == Crop.REQUEST_CROP) {
                // beginCrop already pointed mCurrentPhotoPath at the crop file, so here only the
                // shown Uri is refreshed.
                handleCrop(resultCode, data);
            }else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
    			L.l("==========currentPhotoPath:"+mCurrentPhotoPath);
    			
    			// mCurrentPhotoPath was set to the shot's file before the camera launched. It is
    			// shown only if read/write access is granted.
    			if(mCurrentPhotoPath != null){
    				if(PermissionUtils.haveWriteRead(this,this,0,false)){
    					selectPictureUri = Uri.fromFile(new File(mCurrentPhotoPath));
    					L.l("====2======currentPhotoPath:"+mCurrentPhotoPath);
    					showImageView.setImageURI(selectPictureUri);
    				}else{
    					Toast.makeText(this,"没有【存储】权限，先到【我的】授权",Toast.LENGTH_LONG).show();
    				}
    			}else{
    				if(PermissionUtils.canWrite(this,this)){
    					Toast.makeText(this,"文件读取出错",Toast.LENGTH_LONG).show();
    				}
    			}
    		}else if(requestCode == REQUEST_COVR && data != null){//封面
				Bundle bundle = data.getBundleExtra("DATA");
				if(bundle!=null){
					String path = bundle.getString("img_path");
					if(path != null){
						selectPictureUri = Uri.fromFile(new File(path));
						mCurrentPhotoPath = path;
						showImageView.setImageURI(selectPictureUri);
					}
				}
			}
		}
	}

	/**
	 * On OK with a result intent, the Uri is taken from Crop.getOutput and shown. On a crop error,
	 * Crop.getError's message is shown as a toast.
	 */
	private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
        	if(result != null){
        		selectPictureUri = Crop.getOutput(result);
        		showImageView.setImageURI(selectPictureUri);
        	}
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
	
    /**
     * Every crop writes to the same fixed name, "Temp_.png", so each crop replaces the last. An
     * existing file is deleted and a missing one is created.
     */
    private void beginCrop(Uri source) {
    	File file = new File(mTempDir,"Temp_"+".png");
        try {
            if (file.exists()) {
            	file.delete();
            } else {
            	file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path in use is saved, and the current path and Uri are pointed at the crop output
        // before launch. The OK result therefore needs no path, and a cancel restores the saved
        // one.
        mOldPhotoPathString = mCurrentPhotoPath;
        mCurrentPhotoPath = file.getAbsolutePath();
        selectPictureUri = Uri.fromFile(file);
        /******************************采用裁剪库进行裁剪*********************************/
        new Crop(source).output(selectPictureUri).setCropType(false).start(this);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除临时文件
		clearTempFile();
	}
	private void clearTempFile() {
		// Only the fixed-name crop file is deleted here. Camera shots carry timestamped names and
		// are left in mTempDir.
		File file = new File(mTempDir,"Temp_"+".png");
		if(file.exists() || file.length()>0)
			file.delete();
	}


}
