/*
 * Lets the user pick one photo, optionally crop it, and returns the selection to the caller.
 * onCreate opens the media picker at once. The pick result shows the first picked item and records
 * its URI and file path. The crop button crops the current URI into a new file in the temp
 * directory, and a successful crop replaces the selection with the cropped image. The OK button
 * scans the temp directory and returns the selection under extra_media_selected.
 */
package com.syvolin.moutianshuiyinwang.template;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvolin.moutianshuiyinwang.crop.Crop;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.template.utils.ImagePickHelper;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.ImageUtils;
import com.syvolin.wscamera.utils.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class ShowPhotoActivity extends Activity implements View.OnClickListener{

    private static final int REQUEST_CODE = 100;
	private String mCurrentPhotoPath;
	/**
	 * Path held before the latest crop began; a cancelled result restores it.
	 */
	private String mOldPhotoPathString;
	private Uri selectPictureUri;
	/**
	 * Directory that receives crop output files, resolved from AllConstanceData in onCreate.
	 */
	private File mTempDir;
	private static final int REQUEST_CODE_MEDIA_PICK = 101;

    Button btnOk;
    Button btnCrop;
    ImageView ivImage;
    MediaItem mMediaItem;
	private List<MediaItem> mMediaSelectedList;

    private void init(){

        btnOk       = (Button)findViewById(R.id.btnOk);
        btnCrop     = (Button)findViewById(R.id.btnCrop);
        btnOk.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        ivImage     = (ImageView)findViewById(R.id.iv_image);
    }

      
  private void beginCrop(Uri source) {
		      // Each crop writes to a fresh file named from the current time in milliseconds, so
		      // earlier outputs are not overwritten.
		      String timeStamp = "Temp_"+System.currentTimeMillis();
			  String imageFileName = timeStamp + ".png";
			  File image = new File(mTempDir, imageFileName);
		       if(image.exists()){
		    	   image.delete();
		    	 
		       }else{
		    	   try {
					image.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
		       }
		      
				// The previous path is saved so that a cancelled crop can restore it.
				mOldPhotoPathString = mCurrentPhotoPath;
				mCurrentPhotoPath = image.getAbsolutePath();
				selectPictureUri = Uri.fromFile(image);
	  
	  
      new Crop(source).output(selectPictureUri).setCropType(false).start(this);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      L.title_white(ShowPhotoActivity.this);
      setContentView(R.layout.activity_show_photo);
      
    	  mTempDir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
      
      init();
      initViewsAndGotoPickImage();
  }
  
  private void initViewsAndGotoPickImage(){
  	 ImagePickHelper.doPickImage(this,REQUEST_CODE_MEDIA_PICK,false);
  }

  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      
      // A cancel from any request restores the saved path and rebuilds the URI from it, but only
      // when beginCrop has stored one.
      if (resultCode == Activity.RESULT_CANCELED) {// cancel edit pic
				if (mOldPhotoPathString != null) {
					mCurrentPhotoPath = mOldPhotoPathString;
					mOldPhotoPathString = null;
					selectPictureUri = Uri.fromFile(new File(mCurrentPhotoPath));

				}
			}
      
      else  if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) { // a crop error goes to handleCrop too
  		if (requestCode == REQUEST_CODE_MEDIA_PICK) {
  			L.l("=======Pick===back==="+data);
			if (data != null) {
				mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
				if (mMediaSelectedList != null) {
					

					MediaItem item = null;
					// Only the first selected item is used.
					if (mMediaSelectedList.size() > 0) {
						item = mMediaSelectedList.get(0);
					}

					if (item != null) {

						selectPictureUri = item.getUriOrigin();
						L.l("=============select pictrue:"+selectPictureUri);
						updateImage(item);
						
						mCurrentPhotoPath = UriUtil.getAbsolutePathFromUri(ShowPhotoActivity.this, selectPictureUri);
						File temp = new File(mCurrentPhotoPath);
						long size = temp.length();

						// A zero length means the file is missing or empty. The selection is
						// dropped, a toast is shown, and the missing path is passed to
						// ImageUtils.scanImageFile.
						if (size <= 0) {
							String missingPath = mCurrentPhotoPath;
							selectPictureUri = null;
							mCurrentPhotoPath = null;
							mMediaSelectedList.clear();
							Toast.makeText(ShowPhotoActivity.this, "原文件可能已被删除！", Toast.LENGTH_SHORT).show();
							ImageUtils.scanImageFile(ShowPhotoActivity.this, missingPath);

						}
					}

				} else {
					Log.e("zzd", "Error to get media, NULL");
				}
			}
			

		} else if (requestCode == Crop.REQUEST_CROP) { // crop result
			L.l("=======Pick===crop===");
			handleCrop(resultCode, data);
		}

	}
  }
  
  private void updateImage(MediaItem item){
	  mMediaItem=item;
	  // Shows the cropped URI when the item has one, otherwise the original.
	  if (item.getUriCropped() == null) {
			ImageLoader.getInstance().displayImage(item.getUriOrigin().toString(), ivImage);
		} else {
			ImageLoader.getInstance().displayImage(item.getUriCropped().toString(), ivImage);
		} 
	  
  }

  private void handleCrop(int resultCode, Intent result) {
      if (resultCode == RESULT_OK) {
          if(result != null){
        	  selectPictureUri = Crop.getOutput(result);
        	  ivImage.setImageURI(selectPictureUri);
        	  // The selection is replaced with a single item for the cropped output.
        	  mMediaSelectedList.clear();
        	  MediaItem item = new MediaItem(1, selectPictureUri);
        	  mMediaSelectedList.add(item);
          }
      } else if (resultCode == Crop.RESULT_ERROR) {
          Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
      }
  }

@Override
public void onClick(View v) {
	 if(v.getId()==R.id.btnCrop){
		 if (selectPictureUri != null) {
			 
			 beginCrop(selectPictureUri);
			 
		 } else {
			 Toast.makeText(this, "请先选择照片！", Toast.LENGTH_SHORT).show();
		 }
	 } else if(v.getId()==R.id.btnOk) {
		 returnBackData(mMediaSelectedList);
			finish();
	 }
}

private void returnBackData(List<MediaItem> list) {
	// The temp directory holding any crop outputs is scanned before the result is returned.
	ImageUtil.fileScan(this, mTempDir.getAbsolutePath());
	
	Intent intent = new Intent();
	intent.putParcelableArrayListExtra("extra_media_selected", (ArrayList<? extends Parcelable>) list);
	setResult(Activity.RESULT_OK, intent);
	finish();
}
  
}
