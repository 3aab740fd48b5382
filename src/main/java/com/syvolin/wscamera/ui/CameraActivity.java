/*
 * Camera screen that overlays a movable watermark on the live preview, captures a frame and writes
 * a watermarked JPEG plus a 213x213 thumbnail. A stored quick-shutter setting picks the flow. In
 * quick mode the capture callback saves at once through mHanlder messages 11 and 22. Otherwise the
 * first shutter tap freezes a frame, a second tap saves it, and cancel drops it. The watermark
 * bitmap is text, picture or template, with its kind and alpha kept in MyConfig; it is rebuilt
 * when the alpha bar stops or replaced by popup and activity results. isSavingWatermark and
 * orignalBitmap carry the capture state between the shutter handler, the capture callbacks and
 * cancel.
 */
package com.syvolin.wscamera.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera.Size;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.syvolin.moutianshuiyinwang.camera.utils.FileOperateUtil;
import com.syvolin.moutianshuiyinwang.camera.view.CameraContainer;
import com.syvolin.moutianshuiyinwang.camera.view.CameraContainer.TakePictureListener;
import com.syvolin.moutianshuiyinwang.camera.view.CameraView.FlashMode;
import com.syvolin.moutianshuiyinwang.camera.view.FilterImageView;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.template.CustomizeMainActivity;
import com.syvolin.moutianshuiyinwang.template.TemplateStoreActivity;
import com.syvolin.moutianshuiyinwang.ui.view.CameraSettingDialogFragment;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView.OnWaterMarkViewTouchListener;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar.OnVerticalSeekBarChangeListener;
import com.syvolin.moutianshuiyinwang.ui.view.WatermarkSettingPopupWindow;
import com.syvolin.moutianshuiyinwang.ui.view.WatermarkSettingPopupWindow.MyPopupWindowListenerInterface;
import com.syvolin.moutianshuiyinwang.utils.DpiHelper;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.utils.PermissionUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Passing this to setDefaultUncaughtExceptionHandler in onCreate needs the MyCatchException
 * superclass to be an UncaughtExceptionHandler. The three interfaces deliver button clicks,
 * capture results from CameraContainer and edits from the text watermark popup.
 */
public class CameraActivity extends MyCatchException implements OnClickListener,TakePictureListener,MyPopupWindowListenerInterface
{
	/**
	 * Preferred picture size, looked up in the camera's size list by initDefaultSize.
	 */
	private static final int DEFAULT_WIDTH = 1920;

	private static final int DEFAULT_HEIGHT = 1080;
	private ImageView mBackButton;
	private FilterImageView mThumbView;
	private Button mCameraShutterButton;
	private ImageButton mCancelButton;
	private ImageButton mWatermarkImageButton;
	private Bitmap mWatermarkBitmap;
	private ImageView mSwitchCameraView;
	private ImageView mFlashView;
	private ImageView mSettingView;
	private String mImageFolder;
	private String mThumbnailFolder;
	public static final String TAG = "CameraAty";
	private ProgressBar mProgressBar;
	/**
	 * Holds the last captured frame until it is saved. It is set in onTakePictureWithWatermarkEnd,
	 * cleared before each normal-mode capture and recycled in onDestroy.
	 */
	private Bitmap orignalBitmap=null;
	/**
	 * In normal mode true means a frame is frozen and waits for the second tap. In quick mode it
	 * is true while a save runs, set by message 11 and cleared by message 22.
	 */
	private boolean isSavingWatermark = false;
	private CameraContainer mContainer;
	private PopupWindow popupWindow;
	private PopupWindow settingPopupWindow;
	private ImgWaterMarkImageView mWaterMarkImageView=null;
	/**
	 * Request codes that onActivityResult dispatches on; LOAD_FROM_GALLERY, LOAD_TEMPLATE and
	 * LOAD_DEFINE_TEMPLATE must stay distinct values.
	 */
	public int LOAD_FROM_GALLERY=0;
	private VerticalSeekBar verticalAlphaSeekBar;
	public int LOAD_TEMPLATE=3;
	public int LOAD_DEFINE_TEMPLATE=4;
	/**
	 * Runs initDefaultSize when onCreate's delayed message arrives, 200 ms after creation, rather
	 * than during onCreate itself.
	 */
	Handler mHandlerDefaultSize=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			initDefaultSize();
		};
	};
	// Selects 1920x1080 if the camera supports it, otherwise the middle entry of the size list.
	private void initDefaultSize() {
		try
		{
			// A null list throws in size() before the null test is reached and lands in the catch,
			// which only logs and leaves the selection as it was.
			if(mContainer.getPictureSizeList().size()>0&&null!=mContainer.getPictureSizeList())
			{
				int size = mContainer.getPictureSizeList().size();
				int x=0;
				boolean isHaveSizeTag=false;
				// The loop never breaks, so if 1920x1080 appears twice the last index wins. With 7
				// sizes and no match, x becomes 7/2 = 3.
				for (int i = 0; i < size; i++)
				{
						int width = mContainer.getPictureSizeList().get(i).width;
						int height = mContainer.getPictureSizeList().get(i).height;
						if (width == DEFAULT_WIDTH && height== DEFAULT_HEIGHT) 
						{
							x=i;
							isHaveSizeTag=true;
						} 
				}
				if (!isHaveSizeTag) 
				{
					x = size/2;
				}
				mContainer.setSelectedsize(mContainer.getPictureSizeList().get(x)) ;
				// The toast puts height first, for example "1080X1920".
				Toast.makeText(this, mContainer.getPictureSizeList().get(x).height+"X"+mContainer.getPictureSizeList().get(x).width, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e) 
		{
			L.l(""+e.toString());
		}
	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Installs this activity as the handler for uncaught exceptions on every thread of the
		// process.
		Thread.setDefaultUncaughtExceptionHandler(this); 
		L.title_white(this);
		setContentView(R.layout.camera);
		mContainer = (CameraContainer) findViewById(R.id.container);
		mThumbView = (FilterImageView) findViewById(R.id.btn_thumbnail);
		mProgressBar = (ProgressBar) findViewById(R.id.waiting_view);
		mCameraShutterButton = (Button) findViewById(R.id.btn_shutter_camera);
		mCancelButton = (ImageButton) findViewById(R.id.btn_shutter_cancel);
		mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
		mFlashView = (ImageView) findViewById(R.id.btn_flash_mode);
		mSettingView = (ImageView) findViewById(R.id.btn_other_setting);
		mBackButton = (ImageView) findViewById(R.id.back_paizhao_button);
		mBackButton.setOnClickListener(this);
		mThumbView.setOnClickListener(this);
		mCameraShutterButton.setOnClickListener(this);
		mCameraShutterButton.setOnLongClickListener(new MyCameraLongClickListener());
		mCancelButton.setOnClickListener(this);
		mFlashView.setOnClickListener(this);
		mSwitchCameraView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
		// The stored alpha is applied before any listener is attached, so this setProgress does
		// not update current.
		verticalAlphaSeekBar=mContainer.getVerticalAlphaSeekBar();
		verticalAlphaSeekBar.setProgress(MyConfig.getDefaultWatermarkAlpha(CameraActivity.this));
		verticalAlphaSeekBar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		// The plain listener only records progress into current; this one, when dragging stops,
		// stores current first, because scrollMakeBitmapAlpha reads the alpha back from MyConfig
		// rather than from its argument.
		verticalAlphaSeekBar.setOnVerticalSeekBarChangeListener(new OnVerticalSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				MyConfig.setDefaultWatermarkAlpha(CameraActivity.this, current);
				scrollMakeBitmapAlpha(current);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
		});
		// Same folder that mImageFolder gets below, so the container and this class write to one
		// place.
		mContainer.setRootPath(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
		mWaterMarkImageView = mContainer.getWaterMarkImageView();
		mWatermarkImageButton = (ImageButton) findViewById(R.id.btn_save);
		mWatermarkImageButton.setOnClickListener(this);
		mWatermarkImageButton.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				startShuiyinBitmapActivity();
				return false;
			}
		});
		
		// Touches outside the watermark go to camera focus; a tap on the watermark opens the
		// editor for the stored kind: text popup, picture picker or template editor.
		mWaterMarkImageView.setOnWaterMarkViewTouchListener(new OnWaterMarkViewTouchListener()
		{
			
			@Override
			public void onWaterMarkViewTouchEvent(MotionEvent event)
			{
				mContainer.onCameraFocus(event);
			}

			@Override
			public void onTouchInTheWaterMark()
			{
				int defaultWatermarkWatermarkType = MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this);
				if(defaultWatermarkWatermarkType==MyConfig.WATERMARK_TYPE_WORD)
				{
					popupWindow=null;
					popupWindow = new WatermarkSettingPopupWindow().init(CameraActivity.this,R.layout.popup_window_shuiyin,R.drawable.shuiyin_bg);
					// Centred in the window and shifted 120 px up; the listener is set after show
					// so edits come back to onClickPopupWindow.
					popupWindow.showAtLocation(mWatermarkImageButton, Gravity.CENTER, 0, -120);
					((WatermarkSettingPopupWindow)popupWindow).setMyPopupWindowListenerInterface(CameraActivity.this);
				}
				else if(defaultWatermarkWatermarkType==MyConfig.WATERMARK_TYPE_PICTURE)
				{
					startShuiyinBitmapActivity();
				}
				else if(defaultWatermarkWatermarkType==MyConfig.WATERMARK_TYPE_TEMPLATE)
				{
					Intent intent = new Intent(CameraActivity.this,CustomizeMainActivity.class);
					startActivityForResult(intent, LOAD_DEFINE_TEMPLATE);
                }
			}
		});
		mImageFolder = AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName);
		File imageFile = new File(mImageFolder);
		if (!imageFile.exists()) 
		{
			imageFile.mkdirs();
		}
		// Built with the same call as initThumbnail, so thumbnails written by saveWaterMark are
		// the files initThumbnail later lists.
		mThumbnailFolder = FileOperateUtil.getFolderPath(
				this,
				2,
				AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
		File thumbnailFile = new File(mThumbnailFolder);
		if (!thumbnailFile.exists())
		{
			thumbnailFile.mkdirs();
		}
		// After 150 ms the watermark view's bitmap is copied into mWatermarkBitmap and shown on
		// the button; until then mWatermarkBitmap stays null.
		mWatermarkImageButton.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mWatermarkBitmap=mWaterMarkImageView.getWaterMarkBitmap();
				mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
			}
		}, 150);
		
		initThumbnail();
		initFashMode();
		mHandlerDefaultSize.sendEmptyMessageDelayed(0,200);
	}
	public void showEditDialog(View v)
	{
		new CameraSettingDialogFragment().show(getFragmentManager(), "CmearaSetting");
	}
	/**
	 * Last progress reported by the alpha bar, read when tracking stops.
	 */
	int current=0;
	SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			current=progress;
		}
	};
	/**
	 * Rebuilds the watermark from stored settings using the stored alpha, then pushes it to both
	 * the preview view and the button. Text is drawn from colour, background, shadow {5, 2, 2,
	 * shadowColor}, text, typeface and screen dpi; a picture is scaled to the stored height; a
	 * template is decoded at full size.
	 */
	public void scrollMakeBitmapAlpha(int progress)
	{
		if(MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this)==MyConfig.WATERMARK_TYPE_WORD)
		{
			mWatermarkBitmap=ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(CameraActivity.this), 
					MyConfig.getDefaultWatermarkBackgroundColor(CameraActivity.this), new float[]{5, 2, 2, MyConfig.getDefaultWatermarkShadowColor(CameraActivity.this)}, 
					MyConfig.getDefaultWatermarkText(CameraActivity.this), 
					MyConfig.getDefaultWatermarkAlpha(CameraActivity.this),
					MyConfig.getDefaultTypeface(CameraActivity.this),null,DpiHelper.getDpi(CameraActivity.this));
		}
		else if(MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this)==MyConfig.WATERMARK_TYPE_PICTURE)
		{
			String thumbPath =MyConfig.getDefaultWatermarkPath(CameraActivity.this);
			Bitmap bitamp = BitmapFactory.decodeFile(thumbPath);
			// A file that is gone or unreadable keeps the watermark shown now, as in onActivityResult.
			if (bitamp != null)
			{
				// Width follows the aspect ratio at the stored height, e.g. a 400x200 file with
				// height 150 gives scale 2.0 and a 300x150 bitmap.
				double scale=(double)bitamp.getWidth()/ bitamp.getHeight();
				bitamp=ThumbnailUtils.extractThumbnail(bitamp, (int)((MyConfig.getImgWatermarkHeight())*scale), MyConfig.getImgWatermarkHeight());
				mWatermarkBitmap = ImageUtil.getTransparentBitmap(bitamp,MyConfig.getDefaultWatermarkAlpha(CameraActivity.this));
			}
		}
		else if(MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this)==MyConfig.WATERMARK_TYPE_TEMPLATE)
		{
			String thumbPath =MyConfig.getDefaultWatermarkPath(CameraActivity.this);
			Bitmap bitamp = BitmapFactory.decodeFile(thumbPath);
			mWatermarkBitmap = ImageUtil.getTransparentBitmap(bitamp,MyConfig.getDefaultWatermarkAlpha(CameraActivity.this));
		}
		mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
		mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
	}
	/**
	 * which is the tapped row of R.array.options: 0 opens the text popup, 1 the picture picker and
	 * 2 the template store.
	 */
	private void handleOptionItemSelected(int which)
	{
		switch (which)
		{
			case 0:
			{
				popupWindow=null;
				popupWindow = new WatermarkSettingPopupWindow().init(this,R.layout.popup_window_shuiyin,R.drawable.shuiyin_bg);
				popupWindow.showAtLocation(mWatermarkImageButton, Gravity.CENTER, 0, -120);
				((WatermarkSettingPopupWindow)popupWindow).setMyPopupWindowListenerInterface(this);
				// The long-press hint shows only until the stored counter reaches
				// Long_Pressed_Max, counting up by one each time.
				if(MyConfig.getLongPressedCount(this)<MyConfig.Long_Pressed_Max)
				{
					Toast.makeText(this, getResources().getString(R.string.long_press_select_pics), Toast.LENGTH_LONG).show();
					MyConfig.setLongPressedCount(this, MyConfig.getLongPressedCount(this)+1);
				}
				break;
			}
			case 1:
				Intent intent=new Intent(CameraActivity.this, SelectWatermarkPictureActivity.class);
				intent.putExtra("activity_tag", "camera");
				startActivityForResult(intent, LOAD_FROM_GALLERY);
				break;
			case 2:
				Intent i=new Intent(CameraActivity.this, TemplateStoreActivity.class);
				startActivityForResult(i, LOAD_TEMPLATE);
				break;
			default:
				break;
		}
	}
	/**
	 * Maps the stored ordinal back to a FlashMode with the same icon that onClick cycles through;
	 * a value matching no mode leaves the container's mode and the icon unchanged.
	 */
	private void initFashMode()
	{
		int defaultFashMode = MyConfig.getDefaultFashMode(CameraActivity.this);
		if(defaultFashMode==FlashMode.ON.ordinal())
		{
			mFlashView.setImageResource(R.drawable.btn_flash_on);
			mContainer.setFlashMode(FlashMode.ON);
		}
		else if(defaultFashMode==FlashMode.OFF.ordinal())
		{
			mFlashView.setImageResource(R.drawable.btn_flash_off);
			mContainer.setFlashMode(FlashMode.OFF);
		}
		else if(defaultFashMode==FlashMode.AUTO.ordinal())
		{
			mFlashView.setImageResource(R.drawable.btn_flash_auto);
			mContainer.setFlashMode(FlashMode.AUTO);
		}
		else if(defaultFashMode==FlashMode.TORCH.ordinal())
		{
			mFlashView.setImageResource(R.drawable.btn_flash_torch);
			mContainer.setFlashMode(FlashMode.TORCH);
		}
		
	}
	/**
	 * Before the watermark is recycled, its height after the view's transform at scale 1.0 is
	 * stored. The picture branches of scrollMakeBitmapAlpha and onActivityResult decode to that
	 * height the next time.
	 */
	@Override
	public void onDestroy()
	{
		
		super.onDestroy();
		if(null!=popupWindow&&popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		if(mWatermarkBitmap!=null)
		{
			Matrix waterMarkMatrix = mWaterMarkImageView.getWaterMarkMatrix(1.0f);
			Bitmap finalBitmap = Bitmap.createBitmap(mWatermarkBitmap, 0, 0,mWatermarkBitmap.getWidth(),mWatermarkBitmap.getHeight(),waterMarkMatrix, true);
			if(finalBitmap!=null)
			{
				MyConfig.setImgWatermarkHeight(finalBitmap.getHeight());
				finalBitmap.recycle();
			}
			mWatermarkBitmap.recycle();
			mWatermarkBitmap=null;
		}
		if(orignalBitmap!=null)
		{
			orignalBitmap.recycle();
			orignalBitmap=null;
		}
	}
	
	/**
	 * Shows the first .jpg that FileOperateUtil.listFiles returns from the thumbnail folder; an
	 * empty or null list clears the view, and an undecodable file leaves the previous image.
	 */
	private void initThumbnail()
	{
		String folderPathIn = FileOperateUtil.getFolderPath(
				this,
				2,
				AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
		List<File> thumbs = FileOperateUtil.listFiles(folderPathIn, ".jpg");
		if (thumbs != null && thumbs.size() > 0)
		{
			String thumbPath = thumbs.get(0).getAbsolutePath();
			Bitmap thumbnail = BitmapFactory.decodeFile(thumbPath);
			if (null != thumbnail)
			{
				mThumbView.setImageBitmap(thumbnail);
			}
		}
		else
		{
			mThumbView.setImageBitmap(null);
		}
	}
	
	
	/**
	 * Runs from the shutter click. Normal-mode trace: idle tap clears orignalBitmap, starts a
	 * capture, sets isSavingWatermark and disables the shutter until a capture callback re-enables
	 * it. A second tap saves and resets, while a tap before any frame has arrived saves nothing
	 * and keeps the save label.
	 */
	private synchronized void swichButtonStateAndSaveWaterMark()
	{
		// Quick mode only starts the capture; saving happens in onTakePictureWithWatermarkEnd, and
		// taps while a save runs are turned away with a toast.
		if(MyConfig.getCameraSettingQuickShutter(CameraActivity.this))
		{
			if(isSavingWatermark)
			{
				Toast.makeText(CameraActivity.this, "请等待，莫太快..", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(!mContainer.takePicture(CameraActivity.this))
			{
				Toast.makeText(CameraActivity.this, R.string.str_capure_failed, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		else
		{
			if (isSavingWatermark) 
			{
				boolean saveWaterMark = saveWaterMark(orignalBitmap,mWaterMarkImageView);
				if(!saveWaterMark)
				{							
					return ;
				}
				isSavingWatermark=false;
				mWaterMarkImageView.setImageBitmap(null);
				mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
	
			} else
			{
				orignalBitmap=null; // a capture that brings no frame must not save the last one again
				if (!mContainer.takePicture(this)) 
				{
					Toast.makeText(this, R.string.str_capure_failed,Toast.LENGTH_SHORT).show();
					return;
				}
				isSavingWatermark=true;
				mCameraShutterButton.setClickable(false);
			}
			// Only normal mode reaches here: the button shows the save label and the cancel button
			// appears while a frame waits.
			int backgoundTag= isSavingWatermark ? R.drawable.save_video_selector:R.drawable.btn_shutter_camera;
			String nameTag = isSavingWatermark ? getResources().getString(R.string.save_name):"";
			mCameraShutterButton.setBackgroundResource(backgoundTag);
			mCameraShutterButton.setText(nameTag);
			mCancelButton.setVisibility(isSavingWatermark?View.VISIBLE:View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_paizhao_button:
			{
				this.finish();
				break;
			}
			case R.id.btn_save:
			{
				AlertDialog.Builder builder= new AlertDialog.Builder(CameraActivity.this); 
				builder.setItems(R.array.options,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						handleOptionItemSelected(which);
					}
				});
				builder.show();
				break;
			}
			
			case R.id.btn_shutter_camera:
			{
				// Any exception from capture or save is dropped here, leaving whatever state the
				// method had already changed.
				try
				{
					swichButtonStateAndSaveWaterMark();
				} catch (Exception e)
				{
				}
				break;
			}
			case R.id.btn_switch_camera:
				mContainer.switchCamera();
				break;
			case R.id.btn_other_setting:
				{
					List<String> listString=new ArrayList<String>();
					// sizeList is kept in a field because sizeItemClickListener maps the tapped row
					// position straight back into it. listString must therefore be built in exactly the
					// same order as sizeList.
					sizeList = mContainer.getPictureSizeList();
					for (int i = 0; i < sizeList.size(); i++)
					{
						Size size = sizeList.get(i);
						// Ratios are rounded half-up to one decimal and compared with 1.8 for 16:9
						// and 1.3 for 4:3. For example 1920x1080 gives 1.777 and then 1.8, so it
						// is labelled "(16:9)1920x1080", and 640x480 gives 1.3 and the label
						// "(4:3)". Any ratio from 1.75 up to under 1.85 also gets the 16:9 label.
						float scale=(float)size.width/size.height;
						BigDecimal rat = new BigDecimal(1.7777778f);
						float rat1609= rat.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						BigDecimal rat2 = new BigDecimal(1.3333334f);
						float rat0403=rat2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						float roundedScale= new BigDecimal(scale).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						L.l("===="+"scale:" + scale+"====" + (16.0 / 9)+"===="+1.7777778f);
						String s=""+size.width+"x"+size.height;
						if (roundedScale ==  rat1609)
						{
							s="(16:9)"+size.width+"x"+size.height;
						}else if(roundedScale == rat0403)
						{
							s="(4:3)"+size.width+"x"+size.height;
						}
						else if(roundedScale == 1)
						{
							s="(1:1)"+size.width+"x"+size.height;
						}
						listString.add(s);
					}
				
				showSettingPopupWindow(listString);
				
				break;
				}
			// Cycles ON, OFF, AUTO, TORCH and back to ON, storing the ordinal that initFashMode
			// reads at startup.
			case R.id.btn_flash_mode:
			{
					if(mContainer.getFlashMode()==FlashMode.ON)
					{
						mContainer.setFlashMode(FlashMode.OFF);
						MyConfig.setDefaultFashMode(CameraActivity.this, FlashMode.OFF.ordinal());
						mFlashView.setImageResource(R.drawable.btn_flash_off);
					}
					else if(mContainer.getFlashMode()==FlashMode.OFF)
					{
						mContainer.setFlashMode(FlashMode.AUTO);
						MyConfig.setDefaultFashMode(CameraActivity.this, FlashMode.AUTO.ordinal());
						mFlashView.setImageResource(R.drawable.btn_flash_auto);
					}
					else if(mContainer.getFlashMode()==FlashMode.AUTO)
					{
						mContainer.setFlashMode(FlashMode.TORCH);
						MyConfig.setDefaultFashMode(CameraActivity.this, FlashMode.TORCH.ordinal());
						mFlashView.setImageResource(R.drawable.btn_flash_torch);
					} 
					else if(mContainer.getFlashMode()==FlashMode.TORCH)
					{
						mContainer.setFlashMode(FlashMode.ON);
						MyConfig.setDefaultFashMode(CameraActivity.this, FlashMode.ON.ordinal());
						mFlashView.setImageResource(R.drawable.btn_flash_on);
					}
				break;
			}
			case R.id.btn_thumbnail:
			{
				startActivity(new Intent(CameraActivity.this,FinishedWatermarkActivity.class));
				break;
			}
			// Drops the frozen frame in normal mode. orignalBitmap keeps its value, but the next
			// capture clears it.
			case R.id.btn_shutter_cancel:
			{
				if(isSavingWatermark)
				{
					isSavingWatermark=false;
					mWaterMarkImageView.setImageBitmap(null);
					mCameraShutterButton.setBackgroundResource(R.drawable.btn_shutter_camera);
					mCameraShutterButton.setText("");
					mCancelButton.setVisibility(View.INVISIBLE);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * position indexes sizeList directly, relying on the list rows being built in the same order;
	 * the choice is applied and the popup closed.
	 */
	private OnItemClickListener sizeItemClickListener =new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Size choisesize = sizeList.get(position);
			Toast.makeText(CameraActivity.this, ""+choisesize.width+"x"+choisesize.height, Toast.LENGTH_SHORT).show();
			mContainer.setSelectedsize(choisesize);
			if (null != settingPopupWindow) {
				settingPopupWindow.dismiss();
				settingPopupWindow=null;
			}
		}
	};
	/**
	 * Replaces any earlier size popup with a new 500x500 px one listing listString, dropped down
	 * under the settings button.
	 */
	private void showSettingPopupWindow(List<String> listString)
	{
		if(null!=settingPopupWindow)
		{
			if(settingPopupWindow.isShowing())
			{
				settingPopupWindow.dismiss();
			}
			settingPopupWindow=null;
		}

		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_camera_popupwindow, null);
		contentView.setBackgroundColor(Color.WHITE);
		settingPopupWindow = new PopupWindow(findViewById(R.id.mainLayout), 500, 500);
		settingPopupWindow.setContentView(contentView);
		ListView listV = (ListView) contentView.findViewById(R.id.picture_size_settings);
		listV.setAdapter(new ArrayAdapter<String>(CameraActivity.this, android.R.layout.simple_list_item_1,listString));
		listV.setOnItemClickListener(sizeItemClickListener);

		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		settingPopupWindow.setBackgroundDrawable(dw);

		settingPopupWindow.setFocusable(true);
		settingPopupWindow.showAsDropDown(mSettingView);

	}
	
	/**
	 * Re-enables the shutter that normal mode disabled when the capture started; the bitmap
	 * argument is not used.
	 */
	@Override
	public void onTakePictureEnd(Bitmap originalBitmap) 
	{
		mCameraShutterButton.setClickable(true);
	}

	/**
	 * Composes the frame with the watermark at its position for scale 1.0. It then writes a
	 * 213x213 centre-cropped thumbnail and the full image under one generated name and runs a
	 * media scan. Message 22 is queued, so it is handled after this returns and hides the progress
	 * and clears the preview. The result is true whenever a frame was given, even if a write
	 * failed, and false for null.
	 */
	private boolean saveWaterMark(Bitmap orginalBitmap,ImgWaterMarkImageView waterMarkImageView) 
	{
		if (orginalBitmap != null) 
		{
			String fileName = FileOperateUtil.createFileNmae(".jpg");
			String thumbnailPath = mThumbnailFolder + File.separator+ fileName;
			Bitmap createFinalBitmapByBitmap = ImageUtil.createFinalBitmapByBitmap(orginalBitmap,waterMarkImageView.getWaterMarkBitmap(),waterMarkImageView.getWaterMarkPosition(1.0f));
			mHanlder.sendEmptyMessage(22);
			final Bitmap thumbnail=ThumbnailUtils.extractThumbnail(createFinalBitmapByBitmap,213, 213);
			mThumbView.setImageBitmap(thumbnail);
			File thumbnailFile = new File(thumbnailPath);
			try 
			{
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(thumbnailFile));
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 100,
						bufferedOutputStream);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			
			ImageUtil.saveImgsAndOut(createFinalBitmapByBitmap,mImageFolder,fileName);
			ImageUtil.scanImageFile(this,mImageFolder,fileName);
			if (createFinalBitmapByBitmap != null)
			{
				// The composed full-size bitmap is freed after saving; the thumbnail is kept
				// because mThumbView shows it.
				createFinalBitmapByBitmap.recycle();
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows a 213x213 centre crop of the given thumbnail; null is ignored.
	 */
	@Override
	public void onAnimtionEnd(Bitmap thumbnail, boolean success)
	{
		if (thumbnail != null)
		{
			Bitmap extractThumbnail =ThumbnailUtils.extractThumbnail(thumbnail, 213, 213);
			mThumbView.setImageBitmap(extractThumbnail);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Opens the picture picker with the same extra as option 1; the chosen file comes back under
	 * LOAD_FROM_GALLERY.
	 */
	private void startShuiyinBitmapActivity()
	{
		Intent intent=new Intent(CameraActivity.this, SelectWatermarkPictureActivity.class);
		intent.putExtra("activity_tag", "camera");
		startActivityForResult(intent, LOAD_FROM_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data change nothing.
		if(resultCode==RESULT_OK&&null!=data)
		{
			if(requestCode==LOAD_FROM_GALLERY)
			{
				// The path is stored and the kind set to picture even when decoding fails, in
				// which case the previous mWatermarkBitmap stays on screen.
				Bundle extras = data.getBundleExtra("All_Shuiyin");
				String shuiyinPath=extras.getString("Shuiyin_Path");
				MyConfig.setDefaultWatermarkPath(this, shuiyinPath);
				Bitmap bitamp = BitmapFactory.decodeFile(shuiyinPath);
				if (bitamp != null)
				{
					double scale=(double)bitamp.getWidth()/ bitamp.getHeight();
					bitamp=ThumbnailUtils.extractThumbnail(bitamp, (int)((MyConfig.getImgWatermarkHeight())*scale), MyConfig.getImgWatermarkHeight());
					mWatermarkBitmap = ImageUtil.getTransparentBitmap(bitamp,MyConfig.getDefaultWatermarkAlpha(CameraActivity.this));
				}
				MyConfig.setDefaultWatermarkWatermarkType(this, MyConfig.WATERMARK_TYPE_PICTURE);
				mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
				mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
			}
			else if (requestCode==LOAD_TEMPLATE)
			{
				String bitmapPath = data.getStringExtra("bitmapPath");
				setTemplateBitmapForWatermark(bitmapPath);
			}
			else if (requestCode==LOAD_DEFINE_TEMPLATE)
			{
				String bitmapPath = data.getStringExtra("bitmapPath");
				setTemplateBitmapForWatermark(bitmapPath);
			}
		}
	}
	
	/**
	 * Stores the kind and path first so scrollMakeBitmapAlpha can decode the same file again
	 * later, then shows the template unscaled with no frame padding and editing enabled.
	 */
	private void setTemplateBitmapForWatermark(String bitmapPath) 
	{	
		MyConfig.setDefaultWatermarkWatermarkType(this, MyConfig.WATERMARK_TYPE_TEMPLATE);
		MyConfig.setDefaultWatermarkPath(this, bitmapPath);
		mWatermarkBitmap = BitmapFactory.decodeFile(bitmapPath);
		mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
		mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
		mWaterMarkImageView.setFramePadding(0);
		mWaterMarkImageView.setVisibility(View.VISIBLE);
		mWaterMarkImageView.setEditable(true);
		mWaterMarkImageView.invalidate();
	}
	
	/**
	 * Same text popup as option 0, but centred and anchored through the thumbnail view.
	 */
	private void showPopuWindow()
	{
		popupWindow = new WatermarkSettingPopupWindow().init(this,R.layout.popup_window_shuiyin,R.drawable.shuiyin_bg);
		popupWindow.showAtLocation(mThumbView, Gravity.CENTER, 0, -120);
		((WatermarkSettingPopupWindow)popupWindow).setMyPopupWindowListenerInterface(this);
	}
	
	/**
	 * A positive progress moves the alpha bar; a non-null bitmap switches the stored kind to text
	 * and becomes the new watermark, and progress -3 with a bitmap also closes the popup.
	 */
	@Override
	public void onClickPopupWindow(int progress, Bitmap waterMarkBitmap)
	{
		if(progress>0)
		{
			verticalAlphaSeekBar.setProgress(progress);
		}
		if(waterMarkBitmap!=null)
		{
			MyConfig.setDefaultWatermarkWatermarkType(this, MyConfig.WATERMARK_TYPE_WORD);
			mWatermarkBitmap=waterMarkBitmap;
			if(mWatermarkBitmap!=null)
			{
				mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
				mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
			}
			if(progress==-3)
			{
				if(null!=popupWindow&&popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
		}
	}
	/**
	 * Filled when the size popup opens and read by sizeItemClickListener.
	 */
	List<Size> sizeList;
	/**
	 * Without write permission a toast is shown and the frame is not kept. Otherwise the frame is
	 * stored and frozen in the preview. In quick mode message 11 is queued before the original is
	 * saved, so the original copy is written before the watermarked one.
	 */
	@Override
	public void onTakePictureWithWatermarkEnd(ImgWaterMarkImageView watermarkImgView, Bitmap orignalBitmap)
	{
		boolean haveGetPermissionForWrite = PermissionUtils.haveGetPermissionForWrite(CameraActivity.this, this, 0, false);
		if(!haveGetPermissionForWrite)
		{
			Toast.makeText(CameraActivity.this, "没有【空间读写存储】权限，无法保存图片,请到【我的】授权", Toast.LENGTH_LONG).show();
			return;
		}
		this.orignalBitmap=orignalBitmap;
		mWaterMarkImageView.setImageBitmap(orignalBitmap,false);
		if(MyConfig.getCameraSettingQuickShutter(CameraActivity.this))
		{
			mHanlder.sendEmptyMessage(11);
			saveOriginalBitmap(orignalBitmap);
		}
		else
		{
			mWaterMarkImageView.setImageBitmap(orignalBitmap,false);
			// Normal mode: the frame now waits for the second shutter tap, and the shutter is
			// usable again.
			isSavingWatermark=true;
			mCameraShutterButton.setClickable(true);
		}
	}

	/**
	 * Message 11 shows progress, marks a save as running and saves the watermarked frame; message
	 * 22, sent from saveWaterMark, hides progress, clears the preview and marks the save finished.
	 */
	Handler mHanlder=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if(msg.what==11)
			{
				mProgressBar.setVisibility(View.VISIBLE);
				isSavingWatermark=true;
				quickShutterSaveBitmap();
			}
			else if(msg.what==22)
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				mWaterMarkImageView.setImageBitmap(null);
				isSavingWatermark=false;
			}
		};
	};
	/**
	 * Writes the unmarked frame only when the save-original setting is on. The no-recycle variant
	 * keeps the bitmap usable for the watermarked save that message 11 runs after this.
	 */
	private void saveOriginalBitmap(Bitmap mCapturedBitmap) 
	{
		if(MyConfig.getCameraSettingSaveOrigin(CameraActivity.this))
		{
			String saveName = FileOperateUtil.createFileNmae(".jpg");
			ImageUtil.saveImgsAndOutNORecycle(mCapturedBitmap, mImageFolder, saveName);
			ImageUtil.scanImageFile(CameraActivity.this,mImageFolder,saveName);
		}
	}
	
	/**
	 * The result of saveWaterMark is not checked; a null frame saves nothing and sends no message
	 * 22.
	 */
	private void quickShutterSaveBitmap() 
	{
		saveWaterMark(orignalBitmap,mWaterMarkImageView);
	}
	/**
	 * Long press on the shutter opens the camera settings dialog; returning true consumes the
	 * press so no click follows.
	 */
	class MyCameraLongClickListener implements OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			showEditDialog(v);
			return true;
		}
	}
}
