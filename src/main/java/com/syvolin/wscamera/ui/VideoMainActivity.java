/*
 * Lets the user pick a video from the gallery, the camera or a short-video picker, lay a movable
 * text, picture or template watermark over its preview, and burn the watermark into a new MP4 by
 * running an ffmpeg command on a worker thread. Each open path reads duration, rotation and a
 * first frame, sizes the preview and sets m_fVideoScale, then rebuilds and places the watermark.
 * saveVideo maps the watermark's on-screen box back to source pixels through that scale, and the
 * worker reports progress and outcome to the UI thread through commandHandler. MyConfig keeps
 * watermark type, path, alpha and picture height between sessions.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.ffmpegcmd.FFmpegCmd;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.moutianshuiyinwang.camera.utils.FileOperateUtil;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.template.CustomizeMainActivity;
import com.syvolin.moutianshuiyinwang.template.TemplateStoreActivity;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView.OnWaterMarkViewTouchListener;
import com.syvolin.moutianshuiyinwang.ui.view.MyVideoView;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar.OnVerticalSeekBarChangeListener;
import com.syvolin.moutianshuiyinwang.ui.view.WatermarkSettingPopupWindow;
import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.moutianshuiyinwang.utils.DpiHelper;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.utils.SecurityUtil;
import com.syvolin.wscamera.utils.PermissionUtils;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the popup listener so the text-watermark popup can hand back a new alpha and bitmap
 * through onClickPopupWindow; onCreate also installs the activity itself as the default
 * uncaught-exception handler.
 */
public class VideoMainActivity extends MyCatchException implements
        WatermarkSettingPopupWindow.MyPopupWindowListenerInterface {
	private final static String TAG = "VideoPlayerActivity";

	/**
	 * Set to the running instance in onCreate; toasts, dialogs and the save worker use it as their
	 * Context and to reach commandHandler.
	 */
	private static VideoMainActivity mSingleton;
	private MyVideoView mVideoView = null;

	private Button mBackVideoButton;
	private ImageButton mSelectPictureButton;
	private ImageButton mSelectVideoButton;
	private ImageButton mPlayVideoButton;
	private Button mSaveVideoButton;
	/**
	 * Filesystem path of the loaded video, or the empty string before one is opened; the camera
	 * option sets it before recording starts, and the save worker rewrites it after undoing the
	 * space-free rename.
	 */
	private String m_strSrcVideoPath = "";
	private String m_strWaterMarkImgPath = "";
	/**
	 * Duration parsed from the video metadata, in milliseconds; the progress message divides the
	 * native ffmpeg time reading by it.
	 */
	private float m_fVideoDuration = 0;
	/**
	 * Preview pixels per source-video pixel, set by the open methods; saveVideo divides on-screen
	 * watermark sizes and positions by it to get ffmpeg pixel values. For example 0.5 turns a
	 * 200-pixel-wide watermark into a 400-pixel overlay.
	 */
	private double m_fVideoScale = 1;
	/**
	 * Size of the fitted preview area; these starting values are used until a video is opened and
	 * the fit is computed.
	 */
	private int m_nSurfaceWidth = 700;
	private int m_nSurfaceHeight = 320;

	/**
	 * Full ffmpeg command; it is later split on single spaces into argv, so each path inside it
	 * must contain no spaces.
	 */
	private String m_strCmdForSave;
	/**
	 * Overlay position in source-video pixels, passed to ffmpeg's overlay filter.
	 */
	private int m_nImgX;
	private int m_nImgY;
	private PopupWindow popupWindow;
	private Bitmap mWatermarkBitmap;
	private VerticalSeekBar verticalAlphaSeekBar;
	/**
	 * Source size, taken from the decoded first frame rather than from metadata.
	 */
	private int m_nSrcVideoWidth;
	private int m_nSrcVideoHeight;

	/**
	 * True while the VideoView is shown and playing; the preview button toggles on it.
	 */
	private boolean m_bIsPreviewing = false;

	/**
	 * Written by the save worker and read by commandHandler on the UI thread to pick the success
	 * or cleanup branch and to stop progress polling.
	 */
	private boolean m_bIsSaveSucceed = false;
	private static long firstTime;

	/**
	 * Row indices of the watermark options dialog, matched in handleOptionItemSelected.
	 */
	private final int OPTION_TEXT_WATERMARK = 0;
	private final int OPTION_PICTURE_WATERMARK = 1;
	/**
	 * Request codes for the template store and the custom template screen; both results go through
	 * setTemplateBitmapForWatermark.
	 */
	public int LOAD_TEMPLATE = 3;
	public int LOAD_DEFINE_TEMPLATE = 4;
	private final int VIDEO_FROM_GALLERY = 0;
	private final int VIDEO_FROM_CAMERA = 1;
	private final int VIDEO_FROM_SHORT_VIDEO = 2;

	/**
	 * Request codes for startActivityForResult; the three video ones also clear
	 * mbNeedRotateWhenSave in onActivityResult. Watermark picture picks use request code 0
	 * instead.
	 */
	private static final int RESULT_GALLERY_IMAGE = 100;
	private static final int RESULT_CAMERA_IMAGE = 101;
	private static final int RESULT_GALLERY_VIDEO = 102;
	private static final int RESULT_CAMERA_VIDEO = 103;
	private static final int RESULT_CAMERA_SHORT_VIDEO = 104;

	/**
	 * Output MP4 path and its thumbnail path; both share one generated file name, built fresh on
	 * every save.
	 */
	private String m_strOutVideoFileName = "";
	private String m_strOutBitmapFileName = "";

	private ProgressDialog mWaitingDialog = null;
	/**
	 * Worker running the ffmpeg save; kept so a later save can join it before starting another.
	 */
	private Thread m_saveSubThread = null;
	private ImageView mImgFirstFrame = null;
	private ImgWaterMarkImageView mWaterMarkImageView = null;

	private Uri mSrcVideoUri = null;// 源视频的Uri

	/**
	 * Text watermark size scales linearly from 55 at a basis of 800; doWatermarkImg recomputes it
	 * for each opened video, and the static value carries over between instances.
	 */
	static final float WATERMARK_FONT_SIZE_BASE = 55;
	static final float WATERMARK_SRC_WIDTH_BASE = 800;
	static float mWaterMarkFontSize = WATERMARK_FONT_SIZE_BASE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		// Makes this activity the handler for uncaught exceptions on every thread without its own
		// handler, including the save worker.
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.activity_main);
		mBackVideoButton = (Button) findViewById(R.id.back_video);
		mBackVideoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must be set before any toast, dialog or save work reads mSingleton.
		mSingleton = this;

		// Creates the directory camera recordings are written to; a failure is only reported by a
		// toast and onCreate carries on.
		File videoFile = new File(
				AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
		if (!videoFile.exists()) { // 如果目录不存在：
			if (!videoFile.mkdirs()) { // 新建目录
				Toast.makeText(mSingleton, R.string.failed_to_save_file,
						Toast.LENGTH_LONG).show();
			}
		}
		mVideoView = (MyVideoView) findViewById(R.id.main_surface);
		// Playback starts as soon as the media is prepared, so startPlay only needs to set the
		// source; an exception from start is swallowed.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					mVideoView.start();
				} catch (Exception e) {
				}
			}
		});
		// When playback ends the preview returns to the still first frame and the play button.
		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPreviewClicked();
			}
		});

		// The bar starts at the stored alpha. The plain listener only records currentAlpha while
		// dragging; the vertical listener stores it and rebuilds the watermark once the drag ends,
		// so the bitmap is not rebuilt at every step.
		verticalAlphaSeekBar = (VerticalSeekBar) findViewById(R.id.verticalSeekBar);
		verticalAlphaSeekBar.setProgress(MyConfig
				.getDefaultWatermarkAlpha(VideoMainActivity.this));
		verticalAlphaSeekBar
				.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		verticalAlphaSeekBar
				.setOnVerticalSeekBarChangeListener(new OnVerticalSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						MyConfig.setDefaultWatermarkAlpha(
								VideoMainActivity.this, currentAlpha);
						scrollMakeBitmapAlpah(currentAlpha);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
				});
		// 单击水印图片，选择水印图片、添加模板、自定义模板
		mSelectPictureButton = (ImageButton) findViewById(R.id.button_img);
		// Offers text, picture or template watermark in a list dialog; the chosen row index goes
		// to handleOptionItemSelected.
		mSelectPictureButton
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								VideoMainActivity.this);
						builder.setItems(R.array.options,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int position) {
										handleOptionItemSelected(position);
									}
								});
						builder.show();
					}
				});

		mSelectVideoButton = (ImageButton) findViewById(R.id.button_video);
		mSelectVideoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogLoadVideo();
			}
		});
		mPlayVideoButton = (ImageButton) findViewById(R.id.button_preview);
		mPlayVideoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty path blocks preview here; otherwise each tap toggles between
				// starting and stopping playback.
				if (m_strSrcVideoPath != null && m_strSrcVideoPath.isEmpty()) {
					Toast.makeText(mSingleton, R.string.choose_file,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!m_bIsPreviewing) {
					startPreviewClicked();
				} else {
					stopPreviewClicked();
				}
			}
		});
		mSaveVideoButton = (Button) findViewById(R.id.button_save);
		mSaveVideoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving starts only when PermissionUtils reports write access.
				if (PermissionUtils.canWrite(VideoMainActivity.this,
						VideoMainActivity.this)) {
					saveVideo();
				}
			}
		});

		mImgFirstFrame = (ImageView) findViewById(R.id.imgview_fisrt_frame);

		mWaterMarkImageView = (ImgWaterMarkImageView) findViewById(R.id.imgview_water_mark);
		// On finger lift, message 2 is posted 100 ms later to toggle the play button; returning
		// false leaves the event to the watermark view's own touch handling.
		mWaterMarkImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.sendEmptyMessageDelayed(2, 100);
				}
				return false;
			}
		});

		// A tap inside the watermark reopens the editor that fits the stored type: the text popup,
		// the picture picker, or the custom template screen.
		mWaterMarkImageView
				.setOnWaterMarkViewTouchListener(new OnWaterMarkViewTouchListener() {

					@Override
					public void onTouchInTheWaterMark() {
						int watermarkType = MyConfig
								.getDefaultWatermarkWatermarkType(VideoMainActivity.this);
						// 如果是文字水印
						if (watermarkType == MyConfig.WATERMARK_TYPE_WORD) {
							popupWindow = null;
							popupWindow = new WatermarkSettingPopupWindow()
									.init(VideoMainActivity.this,
											R.layout.popup_window_shuiyin,
											R.drawable.shuiyin_bg);
							popupWindow.showAtLocation(mSelectPictureButton,
									Gravity.CENTER, 0, -120);
							((WatermarkSettingPopupWindow) popupWindow)
									.setMyPopupWindowListenerInterface(VideoMainActivity.this);
						}
						// 如果是图片水印
						else if (watermarkType == MyConfig.WATERMARK_TYPE_PICTURE) {
							startSelectWatermarkPictureActivity();
						}
						// 如果是模板水印
						else if (watermarkType == MyConfig.WATERMARK_TYPE_TEMPLATE) {
							VideoMainActivity.this
									.startActivityForResult(
											new Intent(VideoMainActivity.this,
													CustomizeMainActivity.class),
											LOAD_DEFINE_TEMPLATE);
						}
					}

					@Override
					public void onWaterMarkViewTouchEvent(MotionEvent event) {
					}
				});
		// Message 0 is handled from the queue after onCreate returns; it builds the first
		// watermark and opens a video passed in with ACTION_VIEW.
		mWaterMarkImageView.setFramePadding(0);
		mHandler.sendEmptyMessageDelayed(0, 50);
	}

	/**
	 * 保存视频文件
	 */
	private void saveVideo() {
		// The bitmap comes from the watermark view, so a save uses what is on screen; a missing
		// video path or bitmap stops here with a toast.
		mWatermarkBitmap = mWaterMarkImageView.getWaterMarkBitmap();
		if ((m_strSrcVideoPath == null || m_strSrcVideoPath.isEmpty())
				|| mWatermarkBitmap == null) {
			Toast.makeText(mSingleton, R.string.choose_file, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Saves below the trial limit just bump the stored counter; once the limit is reached
		// every save needs adjustUserRules to pass, and the counter no longer grows.
		if (KuaiquConfig.getRepaintVideoSaveCount(VideoMainActivity.this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
			KuaiquConfig.setRepaintVideoSaveCount(VideoMainActivity.this,
					KuaiquConfig.getRepaintVideoSaveCount(VideoMainActivity.this) + 1);
		} else if (!adjustUserRules()) {
			Toast.makeText(
					VideoMainActivity.this,
					KuaiquConfig.MAX_SAVE_VIDEO_COUNT + "次试用视频处理机会已满，请购买VIP",
					Toast.LENGTH_LONG).show();
			return;
		}
		// 去掉路径中的空格后的临时视频路径，保存完成后再改回原名
		final String tempVideoPath = dealVideoSpacePath(m_strSrcVideoPath, null);
		// Keeps the alpha channel so the watermark PNG written below stays transparent around the
		// mark.
		mWatermarkBitmap.setHasAlpha(true);
		// One generated name serves both outputs: a name such as /abc.mp4 gives the video path in
		// the output directory and /abc.jpg in the image temp directory.
		String filePath = File.separator + FileOperateUtil.createFileNmae(".mp4");
		m_strOutVideoFileName = AllConstanceData
				.getNamePath(AllConstanceData.OutWatermarkPicturePathName)
				+ filePath;
		m_strOutBitmapFileName = AllConstanceData
				.getNamePath(AllConstanceData.ImageTempPathName)
				+ filePath.substring(0, filePath.lastIndexOf(".")) + ".jpg";
		// For a video stored with 90 or 270 degrees rotation, the watermark is turned by 270
		// degrees and its on-screen box is mapped into the stored frame: width and height swap in
		// the scale filter, x comes from the box's top and y from the source width minus its right
		// edge.
		if (mbNeedRotateWhenSave) {
			Matrix matrix = mWaterMarkImageView.getWaterMarkMatrix(1);
			matrix.postRotate(270);

			int inputImgW = (int) ((mWaterMarkImageView.mViewWidth / m_fVideoScale));
			int inputImgH = (int) (mWaterMarkImageView.mViewHeight / m_fVideoScale);
			int inputVideoW = m_nSrcVideoWidth;
			Bitmap bitmap = Bitmap.createBitmap(mWatermarkBitmap, 0, 0,
					mWatermarkBitmap.getWidth(), mWatermarkBitmap.getHeight(),
					matrix, true);
			bitmap.setHasAlpha(true);
			m_strWaterMarkImgPath = saveCurrentBitmap(bitmap, AllConstanceData
					.getNamePath(AllConstanceData.ImageTempPathName)
					+ File.separator + "tmp_watermark.png", false);
			// Example with scale 0.5, mViewMinY 30, mViewMaxX 400 and a 1080-wide source: x = 60
			// and y = 1080 - 800 = 280.
			m_nImgX = (int) (mWaterMarkImageView.mViewMinY / m_fVideoScale);
			m_nImgY = inputVideoW - (int) (mWaterMarkImageView.mViewMaxX
					/ m_fVideoScale);
			// The input is the space-free temporary copy; -threads 8 appears once before the input
			// and once before the output options.
			m_strCmdForSave = String
					.format("ffmpeg -threads %s -i %s -threads %s -vf movie=%s,scale=%d:%d[over1],[in][over1]overlay=%d:%d[out] %s",
							8, tempVideoPath, 8, m_strWaterMarkImgPath,
							inputImgH, inputImgW, m_nImgX, m_nImgY,
							m_strOutVideoFileName);

		} else {

			// Without rotation only the view matrix is applied and the box maps straight across.
			// Example with scale 0.5, mViewMinX 50, mViewMinY 20 and a 200 by 80 box: overlay
			// 100:40 and scale 400:160.
			Matrix matrix = mWaterMarkImageView.getWaterMarkMatrix(1);

			int inputImgW = (int) (mWaterMarkImageView.mViewWidth / m_fVideoScale);
			int inputImgH = (int) (mWaterMarkImageView.mViewHeight / m_fVideoScale);
			Bitmap bitmap = Bitmap.createBitmap(mWatermarkBitmap, 0, 0,
					mWatermarkBitmap.getWidth(), mWatermarkBitmap.getHeight(),
					matrix, true);
			bitmap.setHasAlpha(true);
			// needHide is true here, so a failed or finished write of the watermark PNG is
			// toasted.
			m_strWaterMarkImgPath = saveCurrentBitmap(bitmap, AllConstanceData
					.getNamePath(AllConstanceData.ImageTempPathName)
					+ File.separator + "tmp_watermark.png", true);
			m_nImgX = (int) (mWaterMarkImageView.mViewMinX / m_fVideoScale);
			m_nImgY = (int) (mWaterMarkImageView.mViewMinY / m_fVideoScale);

			m_strCmdForSave = String
					.format("ffmpeg -threads %s -i %s -threads %s -vf movie=%s,scale=%d:%d[over1],[in][over1]overlay=%d:%d[out] %s",
							8, tempVideoPath, 8, m_strWaterMarkImgPath,
							inputImgW, inputImgH, m_nImgX, m_nImgY,
							m_strOutVideoFileName);
		}
		// Playback stops before encoding, then the cancel flag is cleared and the modal progress
		// dialog shown; the save button stays disabled until COMMAND_RESET_PROGRESS arrives.
		stopPreviewClicked();
		mIsSaveCanceled = false;
		showWaitingDialog();
		mSaveVideoButton.setEnabled(false);

		// Splitting on single spaces is the reason the source path is first renamed to contain
		// none.
		final String[] argv = m_strCmdForSave.split(" ");
		final Integer argc = argv.length;
		m_bIsSaveSucceed = false;

		// Runs off the UI thread; every UI change goes back through commandHandler messages.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				long beginTime = System.currentTimeMillis();
				// The first progress message starts the once-a-second polling in commandHandler
				// while FFmpegCmd.run blocks.
				mSingleton.commandHandler
						.sendEmptyMessage(COMMAND_UPDATE_PROGRESS);
				// A return value of 100 counts as success and anything else is treated as a
				// cancel; a user cancel during the run also ends as failure because
				// mIsSaveCanceled is read again afterwards.
				if (FFmpegCmd.run(argv) == 100) {
					m_bIsSaveSucceed = true;
				} else {
					mIsSaveCanceled = true;
				}
				if (!mIsSaveCanceled) {
					m_bIsSaveSucceed = true;
				} else {
					m_bIsSaveSucceed = false;
				}
				// Renames the temporary copy back to the original path whatever the outcome, and
				// stores the path that results.
				m_strSrcVideoPath = dealVideoSpacePath(tempVideoPath,
						m_strSrcVideoPath);
				// Only a successful save writes the thumbnail, using a frame read from the
				// restored source video.
				if (!mIsSaveCanceled) {
					Bitmap bitmap = getVideoBitmap(m_strSrcVideoPath);
					saveCurrentBitmap(bitmap, m_strOutBitmapFileName, false);
				}
				// The media scan runs on every outcome; COMMAND_RESET_PROGRESS then closes the
				// dialog and either opens the finished screen or deletes the output and watermark
				// files.
				ImageUtil.fileScan(mSingleton, m_strOutVideoFileName);// 刷新文件列表的信息
				mSingleton.commandHandler
						.sendEmptyMessage(COMMAND_RESET_PROGRESS);
			}
		};
		// If an earlier worker object is still held, join makes the calling UI thread wait until
		// it has returned before the new worker starts.
		if (m_saveSubThread == null) {
			m_saveSubThread = new Thread(runnable);
			m_saveSubThread.start();
		} else {
			Log.v("SDL", "m_saveSubThread is running,will kill.");
			try {
				m_saveSubThread.join();
			} catch (Exception e) {
				Log.v("SDL", "Problem stopping thread: " + e);
			}
			m_saveSubThread = null;
			m_saveSubThread = new Thread(runnable);
			m_saveSubThread.start();
		}
	}

	/**
	 * 根据已保存的透明度重新生成水印的Bitmap
	 * 
	 * @param alpha 透明度
	 */
	public void scrollMakeBitmapAlpah(int alpha) {
		// 如果是文字类型
		if (MyConfig.getDefaultWatermarkWatermarkType(VideoMainActivity.this) == MyConfig.WATERMARK_TYPE_WORD) {
			// Text watermarks are redrawn from every stored text setting, sized with
			// DpiHelper.getDpi rather than with mWaterMarkFontSize.
			mWatermarkBitmap = ImageUtil
					.createBitmapFromBitmap(
							MyConfig.getDefaultWatermarkColor(VideoMainActivity.this),
							MyConfig.getDefaultWatermarkBackgroundColor(VideoMainActivity.this),
							new float[] {
									5,
									2,
									2,
									MyConfig.getDefaultWatermarkShadowColor(VideoMainActivity.this) },
							MyConfig.getDefaultWatermarkText(VideoMainActivity.this),
							MyConfig.getDefaultWatermarkAlpha(VideoMainActivity.this),
							MyConfig.getDefaultTypeface(VideoMainActivity.this),
							null, DpiHelper.getDpi(this));
		}
		// 如果是图片类型
		else if (MyConfig.getDefaultWatermarkWatermarkType(VideoMainActivity.this) == MyConfig.WATERMARK_TYPE_PICTURE) {
			Bitmap bitmap = BitmapFactory
					.decodeFile(MyConfig
							.getDefaultWatermarkPath(VideoMainActivity.this));
			// Keeps the picture's aspect ratio while thumbnailing it to the stored watermark
			// height. A picture that cannot be read leaves the shown watermark as it is.
			if (null != bitmap) {
				// Example: a 400 by 200 picture with stored height 100 gives ratio 2.0 and a 200
				// by 100 thumbnail.
				double originalProportion = bitmap.getWidth()
						/ (double) bitmap.getHeight();
				bitmap = ThumbnailUtils.extractThumbnail(bitmap,
						(int) (MyConfig.getImgWatermarkHeight() * originalProportion),
						MyConfig.getImgWatermarkHeight());
				mWatermarkBitmap = ImageUtil.getTransparentBitmap(bitmap,
						MyConfig.getDefaultWatermarkAlpha(VideoMainActivity.this));
			}
		}
		// 如果是模板类型
		else if (MyConfig.getDefaultWatermarkWatermarkType(VideoMainActivity.this) == MyConfig.WATERMARK_TYPE_TEMPLATE) {
			// Template images keep their decoded size and only get the alpha pass.
			Bitmap bitmap = BitmapFactory
					.decodeFile(MyConfig
							.getDefaultWatermarkPath(VideoMainActivity.this));
			mWatermarkBitmap = ImageUtil.getTransparentBitmap(bitmap,
					MyConfig.getDefaultWatermarkAlpha(VideoMainActivity.this));
		}
		// Each branch reads alpha from MyConfig, which the seek-bar listener stores before
		// calling; the view and the option button then show whatever mWatermarkBitmap holds, even
		// when no branch replaced it.
		mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
		mSelectPictureButton.setImageBitmap(mWatermarkBitmap);
	}

	/**
	 * 处理带有空格的视频文件命名
	 * 
	 * @param srcVideoSpacePath 要改名的文件路径
	 * @param specificPath 路径中没有空格时使用的目标路径
	 */
	private String dealVideoSpacePath(String srcVideoSpacePath,
			String specificPath) {
		// Two modes: with specificPath null, a path containing spaces is renamed to the same path
		// without them; with specificPath set, the file is moved to specificPath, which saveVideo
		// uses to undo the first call. Example: /sdcard/My Clip.mp4 becomes /sdcard/MyClip.mp4,
		// and the second call moves it back.
		boolean rename = false;
		if (srcVideoSpacePath != null
				&& (srcVideoSpacePath.contains(" ") || srcVideoSpacePath
						.contains(" "))) {
			getString(R.string.auto_file_path, srcVideoSpacePath);
			specificPath = srcVideoSpacePath.replaceAll(" ", "");
		} else if (specificPath == null) {
			// A path without spaces and no target needs no rename and is returned as given.
			return srcVideoSpacePath;
		}
		File videoFile = new File(srcVideoSpacePath);
		File saveFile = new File(specificPath);
		if (saveFile.exists()) {
			return srcVideoSpacePath; // another file has that name; a rename would overwrite it
		} else {
			try {
				// The target is created empty before renameTo, and removed again if renaming fails.
				// If creation or renaming fails, the target path is still returned even though the
				// file did not move.
				saveFile.createNewFile();
				rename = videoFile.renameTo(saveFile);
				if (!rename) {
					saveFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On success the absolute path of the new name is returned.
		return rename ? saveFile.getAbsolutePath() : specificPath;
	}

	/**
	 * Message codes for commandHandler; the first two are compared with arg1 and the others with
	 * what, and the empty messages the worker sends carry arg1 0.
	 */
	static int COMMAND_CHANGE_TITLE = 1;
	static int COMMAND_CHANGE_BUTTON = 2;
	static int COMMAND_UPDATE_PROGRESS = 3;
	static int COMMAND_RESET_PROGRESS = 4;

	/**
	 * Handles UI steps this activity posts to itself: 0 builds the initial watermark and opens any
	 * ACTION_VIEW video, 1 slides the play button out, 2 toggles it after a tap on the watermark
	 * area.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mWatermarkBitmap = doWatermarkImg();
				mSelectPictureButton.setImageBitmap(mWatermarkBitmap);
				openDefaultVideo();
			} else if (msg.what == 1) {
				Animation newAnim = AnimationUtils.loadAnimation(
						VideoMainActivity.this, R.anim.splash_slide_out);
				mPlayVideoButton.startAnimation(newAnim);
				mPlayVideoButton.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				// The toggle runs only while the watermark view is not in edit mode.
				if (!mWaterMarkImageView.isEditable()) {
					if (mPlayVideoButton.getVisibility() == View.INVISIBLE) {
						mPlayVideoButton.setVisibility(View.VISIBLE);
						Animation newAnim = AnimationUtils.loadAnimation(
								VideoMainActivity.this, R.anim.splash_slide_in);
						mPlayVideoButton.startAnimation(newAnim);
					} else if (mPlayVideoButton.getVisibility() == View.VISIBLE) {
						Animation newAnim = AnimationUtils.loadAnimation(
								VideoMainActivity.this, R.anim.splash_slide_out);
						mPlayVideoButton.startAnimation(newAnim);
						mPlayVideoButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

	};

	/**
	 * Set by the dialog's cancel button and by a failed ffmpeg run; written from both the UI
	 * thread and the save worker.
	 */
	private boolean mIsSaveCanceled = false;

	/**
	 * Created as a field on the UI thread, so its messages run there; the save worker routes all
	 * its UI updates through it.
	 */
	Handler commandHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == COMMAND_CHANGE_TITLE) {
				setTitle((String) msg.obj);
			} else if (msg.arg1 == COMMAND_CHANGE_BUTTON) {
				if (m_bIsPreviewing) {
					stopPreviewClicked();
				}
			} else if (msg.what == COMMAND_UPDATE_PROGRESS) {
				// 进度产生方式 FFmpegCmd.nativeGetCurrTime()/m_fVideoDuration
				int progress = (int) ((FFmpegCmd.nativeGetCurrTime() * 100) / m_fVideoDuration);
				// Readings below 0, or of 100 or more, return without posting the next update. A
				// first reading of 0, before ffmpeg has started, shows 0 and keeps polling.
				if (mWaitingDialog == null || progress < 0) {
					return;
				} else if (progress >= 100) {
					return;
				}
				// Example: a reading of 30000 against a duration of 60000 gives 3000000 / 60000 =
				// 50.
				String strMsg = getString(R.string.progress_msg, "" + progress);
				mWaitingDialog.setMessage(strMsg);
				// Polling re-posts itself every second until the worker marks success or a cancel
				// is flagged.
				if (!m_bIsSaveSucceed && !mIsSaveCanceled) {
					commandHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, 1000);
				}
			} else if (msg.what == COMMAND_RESET_PROGRESS) {
				// On failure the partial output video and the temporary watermark PNG are removed;
				// the save button is re-enabled on both paths.
				hideWaitingDialog();
				String strSaved = getString(R.string.file_already_saved,
						m_strOutVideoFileName);
				if (m_bIsSaveSucceed) {
					Toast.makeText(mSingleton, strSaved, Toast.LENGTH_SHORT)
							.show();
					Intent watermarkSucceed = new Intent(VideoMainActivity.this,FinishedWatermarkActivity.class);
					startActivity(watermarkSucceed);
				} else {
					File successFile = new File(m_strOutVideoFileName);
					if (successFile.exists() && successFile.isFile()) {
						successFile.delete();
					}
					File waterMarkImage = new File(m_strWaterMarkImgPath);
					if (waterMarkImage.exists() && waterMarkImage.isFile()) {
						waterMarkImage.delete();
					}
				}
				mSaveVideoButton.setEnabled(true);
			}
		}
	};

	/**
	 * Generate a bitmap of the watermark according to the default watermark
	 * type.
	 */
	private Bitmap doWatermarkImg() {
		// 根据视频尺寸按比例计算水印字号
		if (m_strSrcVideoPath != null && m_nSrcVideoWidth > 0) {
			// Integer division happens before the float math. Example: 1280 by 720 gives 2000 / 2
			// = 1000, then 1000 * 55 / 800 = 68.75; a 320 by 240 video takes the first branch, 560
			// / 8 = 70, then 70 * 55 / 800 = 4.8125.
			if (m_nSrcVideoWidth > 0 && m_nSrcVideoWidth <= 320) {
				mWaterMarkFontSize = (float) ((m_nSrcVideoWidth + m_nSrcVideoHeight)/8)
						* WATERMARK_FONT_SIZE_BASE / WATERMARK_SRC_WIDTH_BASE;
			} else {
				mWaterMarkFontSize = (m_nSrcVideoWidth + m_nSrcVideoHeight)
						/ 2 * WATERMARK_FONT_SIZE_BASE / WATERMARK_SRC_WIDTH_BASE;
			}
		} else {
			// With no video size known yet, the base size 55 is used.
			mWaterMarkFontSize = WATERMARK_FONT_SIZE_BASE;
		}

		Bitmap bitmap =null;
		// The type is read from MyConfig at each check; picture and template types fall back to a
		// text watermark when their image yields no bitmap.
		if (MyConfig.getDefaultWatermarkWatermarkType(VideoMainActivity.this) == MyConfig.WATERMARK_TYPE_WORD) {
			 bitmap = ImageUtil.createVideoBitmapFromBitmap(
					MyConfig.getDefaultWatermarkColor(VideoMainActivity.this),
					MyConfig.getDefaultWatermarkBackgroundColor(VideoMainActivity.this),
					new float[] {
							5,
							2,
							2,
							MyConfig.getDefaultWatermarkShadowColor(VideoMainActivity.this) },
					MyConfig.getDefaultWatermarkText(VideoMainActivity.this),
					MyConfig.getDefaultWatermarkAlpha(VideoMainActivity.this),
					MyConfig.getDefaultTypeface(VideoMainActivity.this),
					null, mWaterMarkFontSize,true);
		} else if (MyConfig.getDefaultWatermarkWatermarkType(VideoMainActivity.this) == MyConfig.WATERMARK_TYPE_PICTURE) {
			bitmap = BitmapFactory
					.decodeFile(MyConfig
							.getDefaultWatermarkPath(VideoMainActivity.this));
			if (null != bitmap) {
				double originalProportion = bitmap.getWidth()
						/ (double) bitmap.getHeight();
				bitmap = ImageUtil.getTransparentBitmap(
						ThumbnailUtils.extractThumbnail(bitmap,
								(int) (MyConfig.getImgWatermarkHeight() * originalProportion),
								MyConfig.getImgWatermarkHeight()),
						MyConfig.getDefaultWatermarkAlpha(VideoMainActivity.this));
			} else {
				// 读不到水印图片时改用文字水印
				bitmap = ImageUtil.createVideoBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(this),
						MyConfig.getDefaultWatermarkBackgroundColor(this),
						new float[] { 5, 2, 2, MyConfig.getDefaultWatermarkShadowColor(this) },
						MyConfig.getDefaultWatermarkText(this),
						MyConfig.getDefaultWatermarkAlpha(this),
						MyConfig.getDefaultTypeface(this),
						null, mWaterMarkFontSize, true);
			}
		} else if (MyConfig.getDefaultWatermarkWatermarkType(VideoMainActivity.this) == MyConfig.WATERMARK_TYPE_TEMPLATE) {
			Bitmap bitmapTemplate = BitmapFactory.decodeFile(MyConfig
					.getDefaultWatermarkPath(VideoMainActivity.this));
			// A null result here switches to a text watermark drawn at mWaterMarkFontSize.
			bitmap = ImageUtil.getTransparentBitmap(bitmapTemplate,
					MyConfig.getDefaultWatermarkAlpha(VideoMainActivity.this));
			if (null == bitmap) {
				bitmap = ImageUtil
						.createVideoBitmapFromBitmap(
								MyConfig.getDefaultWatermarkColor(VideoMainActivity.this),
								MyConfig.getDefaultWatermarkBackgroundColor(VideoMainActivity.this),
								new float[] {
										5,
										2,
										2,
										MyConfig.getDefaultWatermarkShadowColor(VideoMainActivity.this) },
								MyConfig.getDefaultWatermarkText(VideoMainActivity.this),
								MyConfig.getDefaultWatermarkAlpha(VideoMainActivity.this),
								MyConfig.getDefaultTypeface(VideoMainActivity.this),
								bitmap, mWaterMarkFontSize, true);
			}
		}
		return bitmap;
	}

	/**
	 * Turns a drawable resource into a bitmap of the default thumbnail dimensions; ThumbnailUtils
	 * scales and centre-crops, and the full-size source is recycled once the thumbnail exists.
	 */
	private Bitmap getPropThumnail(int id) {
		Bitmap b = BitmapUtil.drawableToBitmap(getResources().getDrawable(id));

		int desWidth = getResources().getDimensionPixelOffset(
				R.dimen.thumnail_default_width);
		int desHeight = getResources().getDimensionPixelSize(
				R.dimen.thumnail_default_height);

		Bitmap thb = ThumbnailUtils.extractThumbnail(b, desWidth, desHeight);
		b.recycle();
		return thb;
	}

	/**
	 * Opens a video only when the activity was launched with ACTION_VIEW, reading the URI from the
	 * launching intent the same way a gallery result is read.
	 */
	private void openDefaultVideo() {

		final Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			openVideoFromGallery(intent);
		}
	}

	/**
	 * Position 2 opens the template store, whose result comes back under LOAD_TEMPLATE; picture
	 * picks use request code 0 and tag the request as coming from video.
	 */
	private void handleOptionItemSelected(int position) {
		Intent intent;
		switch (position) {
		case OPTION_TEXT_WATERMARK:
			showPopuWindow();
			break;

		case OPTION_PICTURE_WATERMARK:
			intent = new Intent(this, SelectWatermarkPictureActivity.class);
			intent.putExtra("activity_tag", "video");
			startActivityForResult(intent, 0);
			break;
		case 2:
			intent = new Intent(this, TemplateStoreActivity.class);
			startActivityForResult(intent, LOAD_TEMPLATE);
			break;
		}
	}

	// 用户规则判定：试用次数用完后，需要登录、VIP以及视频水印权限
	private boolean adjustUserRules() {
		// 1.判定用户在不在登陆状态
		if (!LoginUserManager.isLogin()) {
			// Each failed check shows its own toast and returns false; the third decrypts the
			// stored rules string with the user's web token before asking RulesAccessManager about
			// video watermarking.
			Toast.makeText(mSingleton, R.string.need_to_login,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// 2.判定用户是不是VIP状态
		else if (!LoginUserManager.isVIP()) {
			Toast.makeText(mSingleton, R.string.need_to_vip,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// 3.判定用户的规则中有没有视频水印功能
		else if (!RulesAccessManager.hasVipVideoWatermark(SecurityUtil
				.decrypt(LoginUserManager.getLogingUser().getRules(),
						LoginUserManager.getLogingUser().getWebToken()))) {
			Toast.makeText(mSingleton, R.string.need_to_vip_rules,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	/**
	 * Same picker and request code as the picture option, but tagged img.
	 */
	private void startSelectWatermarkPictureActivity() {
		Intent intent = new Intent(VideoMainActivity.this,
				SelectWatermarkPictureActivity.class);
		intent.putExtra("activity_tag", "img");
		startActivityForResult(intent, 0);
	}

	/**
	 * Reads a representative frame from a local file through a file URI; null comes back when the
	 * retriever gives none.
	 */
	private Bitmap getVideoBitmap(String videoPath) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		String srcPath;
		Uri srcUri = Uri.fromFile(new File(videoPath)); // videoPath本机地址
		srcPath = videoPath;
		Bitmap bitmap = null;
		if (srcPath != null) {
			media.setDataSource(VideoMainActivity.this, srcUri);
			bitmap = media.getFrameAtTime();
		}
		if (bitmap != null) {
			return bitmap;
		}
		return null;
	}

	/**
	 * Builds a fresh text-watermark popup centred over the option button and registers this
	 * activity for its callback.
	 */
	private void showPopuWindow() {
		popupWindow = new WatermarkSettingPopupWindow().init(mSingleton,
				R.layout.popup_window_shuiyin, R.drawable.shuiyin_bg);
		popupWindow.showAtLocation(mSelectPictureButton, Gravity.CENTER, 0,
				-120);
		((WatermarkSettingPopupWindow) popupWindow)
				.setMyPopupWindowListenerInterface(mSingleton);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared when a new video comes back, so only the video-open paths below can set it
		// again; watermark picks and canceled activities keep the loaded video's rotation.
		if (resultCode == RESULT_OK && (requestCode == RESULT_GALLERY_VIDEO
				|| requestCode == RESULT_CAMERA_VIDEO || requestCode == RESULT_CAMERA_SHORT_VIDEO)) {
			mbNeedRotateWhenSave = false;
		}
		// All handling needs RESULT_OK; a canceled picker leaves the current video and watermark
		// untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// The picked path is stored and the type becomes picture even when the file cannot
				// be decoded and a text watermark is shown instead.
				Bundle bundle = data.getBundleExtra("All_Shuiyin");
				String dataPicturePath = bundle.getString("Shuiyin_Path");
				// 保存水印图片的路径
				MyConfig.setDefaultWatermarkPath(mSingleton, dataPicturePath);
				Bitmap bitmap = BitmapFactory.decodeFile(dataPicturePath);
				if (null != bitmap) {
					double originalProportion = bitmap.getWidth()
							/ (double) bitmap.getHeight();
					mWatermarkBitmap = ImageUtil.getTransparentBitmap(
							ThumbnailUtils.extractThumbnail(bitmap,
									(int) (MyConfig.getImgWatermarkHeight() * originalProportion),
									MyConfig.getImgWatermarkHeight()),
							MyConfig.getDefaultWatermarkAlpha(mSingleton));
				} else {
					// 读不到水印图片时改用文字水印
					mWatermarkBitmap = ImageUtil.createVideoBitmapFromBitmap(
							MyConfig.getDefaultWatermarkColor(mSingleton),
							MyConfig.getDefaultWatermarkBackgroundColor(mSingleton),
							new float[] { 5, 2, 2, MyConfig.getDefaultWatermarkShadowColor(mSingleton) },
							MyConfig.getDefaultWatermarkText(mSingleton),
							MyConfig.getDefaultWatermarkAlpha(mSingleton),
							MyConfig.getDefaultTypeface(mSingleton),
							mWatermarkBitmap, mWaterMarkFontSize, true);
				}
				MyConfig.setDefaultWatermarkWatermarkType(mSingleton,
						MyConfig.WATERMARK_TYPE_PICTURE);
				mSelectPictureButton.setImageBitmap(mWatermarkBitmap);
				mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
				updateWatermarkPreview();
			} else if (requestCode == RESULT_GALLERY_VIDEO) {
				openVideoFromGallery(data);
			} else if (requestCode == RESULT_CAMERA_VIDEO) {
				openVideoFromCamera();
			} else if (requestCode == RESULT_CAMERA_SHORT_VIDEO) {
				openVideoFromShortVideo(data);
			} else if (requestCode == LOAD_TEMPLATE) {
				String templateMakemasterPath = data
						.getStringExtra("bitmapPath");
				Toast.makeText(this, "Template, path:" + templateMakemasterPath,
						Toast.LENGTH_SHORT).show();
				// Both template routes read the image path from the bitmapPath extra.
				setTemplateBitmapForWatermark(templateMakemasterPath);
			} else if (requestCode == LOAD_DEFINE_TEMPLATE) {
				String bitmapPath = data
						.getStringExtra("bitmapPath");
				setTemplateBitmapForWatermark(bitmapPath);
			}
		}
	}

	/**
	 * Stores the template type and path first so later rebuilds, such as alpha changes, load the
	 * same image; the decoded image is shown without an alpha pass and the overlay is made visible
	 * and editable.
	 */
	private void setTemplateBitmapForWatermark(String bitmapPath) {
		MyConfig.setDefaultWatermarkWatermarkType(mSingleton,
				MyConfig.WATERMARK_TYPE_TEMPLATE);
		MyConfig.setDefaultWatermarkPath(mSingleton, bitmapPath);
		mWatermarkBitmap = BitmapFactory.decodeFile(bitmapPath);
		mSelectPictureButton.setImageBitmap(mWatermarkBitmap);
		mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
		mWaterMarkImageView.setFramePadding(0);
		mWaterMarkImageView.setVisibility(View.VISIBLE);
		mWaterMarkImageView.setEditable(true);
		mWaterMarkImageView.invalidate();
	}

	/**
	 * When the video file is loaded from camera, we use the strSrcVideoPath as
	 * the video path.
	 */
	private void openVideoFromCamera() {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		String path = m_strSrcVideoPath;
		try {
			// The path was set in showDialogLoadVideo before the recorder was launched.
			if (!path.isEmpty()) {
				new HashMap<String, String>();
				media.setDataSource(path);
			}

			String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			//videoDuration/1000是视频的时长秒数
			String rotate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			// Only a rotation of 90 or 270 sets the rotate-on-save flag; this method never clears
			// it, since onActivityResult does that first.
			if (rotate!=null&&("90".equals(rotate) ||"270".equals(rotate)) ) {
				mbNeedRotateWhenSave = true;
			}
			m_fVideoDuration = Integer.parseInt(duration);
			Bitmap bitmap = media.getFrameAtTime();
			m_nSrcVideoWidth = bitmap.getWidth();
			m_nSrcVideoHeight = bitmap.getHeight();
			// Clearing the URI makes startPlay fall back to the file path.
			mSrcVideoUri = null;
			mImgFirstFrame.setImageBitmap(bitmap);

			// 根据视频大小 获取 视频FrameLayout的大小
			int w = mImgFirstFrame.getWidth(), h = mImgFirstFrame.getHeight();

			// Fits the first frame inside the view. Example: a 1920 by 1080 video in a 1000 by 800
			// view has ratio 1.78 > 1.25, so the surface is 1000 by 562 and the scale is 1000 /
			// 1920 = 0.52.
			double dRatio = (double) m_nSrcVideoWidth / m_nSrcVideoHeight;
			if (dRatio > (double) mImgFirstFrame.getWidth()
					/ mImgFirstFrame.getHeight()) {
				m_nSurfaceWidth = w;
				m_nSurfaceHeight = (int) (m_nSurfaceWidth / dRatio);
				m_fVideoScale = (double) m_nSurfaceWidth / m_nSrcVideoWidth;
			} else {
				m_nSurfaceWidth = (int) (mImgFirstFrame.getHeight() * dRatio);
				m_nSurfaceHeight = h;
				m_fVideoScale = (double) m_nSurfaceHeight / m_nSrcVideoHeight;
			}

			// 按新视频的尺寸重新计算水印字号
			mWatermarkBitmap = doWatermarkImg();
			updateWatermarkPreview();
			startPreviewClicked();
		} catch (Exception ex) {
			// Any failure reading metadata, parsing the duration or using a missing frame shows
			// parse_failed; the retriever is released in every case.
			Log.e("SDLMain",
					"MediaMetadataRetriever exception "
							+ ex);
			Toast.makeText(mSingleton, R.string.parse_failed, Toast.LENGTH_LONG)
					.show();
		} finally {
			try {
				media.release();
			} catch (Exception ex) {
			}
		}

	}
	/**
	 * Set when the loaded video reports 90 or 270 degrees rotation; saveVideo then rotates the
	 * watermark and swaps coordinates.
	 */
	private boolean mbNeedRotateWhenSave = false;
	/**
	 * Work when we load a video file from the system.
	 * 
	 * @param data
	 *            get the video path
	 */
	private void openVideoFromGallery(final Intent data) {
		Uri uri = data.getData();
		// Kept so the preview plays from the URI; the file path resolved below is what ffmpeg
		// reads.
		mSrcVideoUri = uri;
		String[] proj = { MediaStore.Images.Media.DATA };
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			if (uri != null) {
				media.setDataSource(VideoMainActivity.this, uri);

				String duration = media
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String rotate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				if (rotate!=null&&("90".equals(rotate) ||"270".equals(rotate)) ) {
					mbNeedRotateWhenSave = true;
				} else if(rotate == null) {
					// When no rotation is reported, the source is set again and both values are
					// read once more.
					media.setDataSource(VideoMainActivity.this, uri);
					duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					rotate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
					if (rotate!=null&&("90".equals(rotate) ||"270".equals(rotate)) ) {
						mbNeedRotateWhenSave = true;
					} 
				}

				m_fVideoDuration = Integer.parseInt(duration);
				bitmap = media.getFrameAtTime();

				m_nSrcVideoWidth = bitmap.getWidth();
				m_nSrcVideoHeight = bitmap.getHeight();
				// A zero duration is rejected before the path is resolved, leaving the earlier
				// path in place.
				if (m_fVideoDuration == 0) {
					media.release();
					Toast.makeText(mSingleton, R.string.parse_failed,
							Toast.LENGTH_LONG).show();
					return;
				}
				// From KitKat the document-aware resolver is used; older versions read the DATA
				// column of the URI directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					m_strSrcVideoPath = getImageAbsolutePath(
							VideoMainActivity.this, uri);
				} else {
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					cursor.moveToFirst();
					// 可获取存储视频的路径
					m_strSrcVideoPath = cursor
							.getString(cursor
									.getColumnIndex(proj[0]));
				}
			}

			int w = mImgFirstFrame.getWidth(), h = mImgFirstFrame.getHeight();

			mImgFirstFrame.setImageBitmap(bitmap);
			mImgFirstFrame.invalidate();

			// Same fit as in openVideoFromCamera; a null URI skips all reads, clears the frame
			// view and reuses the previous size.
			double dRatio = (double) m_nSrcVideoWidth / m_nSrcVideoHeight;

			if (dRatio > (double) mImgFirstFrame.getWidth()
					/ mImgFirstFrame.getHeight()) {
				m_nSurfaceWidth = w;
				m_nSurfaceHeight = (int) (m_nSurfaceWidth / dRatio);
				m_fVideoScale = (double) m_nSurfaceWidth / m_nSrcVideoWidth;
			} else {
				m_nSurfaceWidth = (int) (mImgFirstFrame.getHeight() * dRatio);
				m_nSurfaceHeight = h;
				m_fVideoScale = (double) m_nSurfaceHeight / m_nSrcVideoHeight;
			}

			// 按新视频的尺寸重新计算水印字号
			mWatermarkBitmap = doWatermarkImg();
			updateWatermarkPreview();
			startPreviewClicked();
		} catch (Exception ex) {
			Log.e("SDLMain",
					"MediaMetadataRetriever exception "
							+ ex);
			// Unlike the other open paths, the exception text itself is shown.
			Toast.makeText(mSingleton, ex.toString(), Toast.LENGTH_LONG).show();
		} finally {
			try {
				media.release();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * 添加短视频的返回数据
	 * 
	 */
	private void openVideoFromShortVideo(final Intent data) {
		// The picker returns paths in the list extra; only the first is used, and an empty list
		// keeps the current path.
		ArrayList<String> list = data.getStringArrayListExtra("list");
		if (list.size() > 0) {
			m_strSrcVideoPath = list.get(0);
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		String path = m_strSrcVideoPath;
		try {
			if (!path.isEmpty()) {
				media.setDataSource(path);
			}

			String duration = media
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			String rotate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			if (rotate!=null&&("90".equals(rotate) ||"270".equals(rotate)) ) {
				mbNeedRotateWhenSave = true;
			} else if(rotate == null) {
				// Same single re-read as the gallery path when rotation is missing.
				media.setDataSource(m_strSrcVideoPath);
				duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				rotate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				if (rotate!=null&&("90".equals(rotate) ||"270".equals(rotate)) ) {
					mbNeedRotateWhenSave = true;
				} 
			}

			m_fVideoDuration = Integer.parseInt(duration);
			//videoDuration/1000是视频的时长秒数
			Bitmap bitmap = media.getFrameAtTime();

			m_nSrcVideoWidth = bitmap.getWidth();
			m_nSrcVideoHeight = bitmap.getHeight();
			// Cleared so preview plays from m_strSrcVideoPath.
			mSrcVideoUri = null;
			mImgFirstFrame.setImageBitmap(bitmap);

			// 根据视频大小 获取 视频FrameLayout的大小
			int w = mImgFirstFrame.getWidth(), h = mImgFirstFrame.getHeight();

			double dRatio = (double) m_nSrcVideoWidth / m_nSrcVideoHeight;
			if (dRatio > (double) mImgFirstFrame.getWidth()
					/ mImgFirstFrame.getHeight()) {
				m_nSurfaceWidth = w;
				m_nSurfaceHeight = (int) (m_nSurfaceWidth / dRatio);
				m_fVideoScale = (double) m_nSurfaceWidth / m_nSrcVideoWidth;
			} else {
				m_nSurfaceWidth = (int) (mImgFirstFrame.getHeight() * dRatio);
				m_nSurfaceHeight = h;
				m_fVideoScale = (double) m_nSurfaceHeight / m_nSrcVideoHeight;
			}

			// 按新视频的尺寸重新计算水印字号
			mWatermarkBitmap = doWatermarkImg();
			updateWatermarkPreview();
			startPreviewClicked();
		} catch (Exception ex) {
			Log.e("SDLMain",
					"MediaMetadataRetriever exception "
							+ ex);
			Toast.makeText(mSingleton, R.string.parse_failed, Toast.LENGTH_LONG)
					.show();
		} finally {
			try {
				media.release();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Sizes the overlay view to the fitted preview and centres the watermark so its top-left
	 * corner sits one sixth in from each edge. Example: a 1066 by 600 surface and a 200 by 80
	 * bitmap give a centre of 177 + 100 = 277 and 100 + 40 = 140.
	 */
	void updateWatermarkPreview() {
		// Nothing is moved while no watermark exists.
		if (mWatermarkBitmap == null) {
			return;
		}
		ViewGroup.LayoutParams params = mWaterMarkImageView.getLayoutParams();
		params.height = m_nSurfaceHeight;
		params.width = m_nSurfaceWidth;
		mWaterMarkImageView.setLayoutParams(params);
		int x = m_nSurfaceWidth / 6;
		int y = m_nSurfaceHeight / 6;
		x = x + mWatermarkBitmap.getWidth() / 2;
		y = y + mWatermarkBitmap.getHeight() / 2;
		PointF centerPoint = new PointF();
		centerPoint.x = x;
		centerPoint.y = y;
		mWaterMarkImageView.setCenterPoint(centerPoint);
		mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
		mWaterMarkImageView.setVisibility(View.VISIBLE);
		mWaterMarkImageView.setEditable(true);
		mWaterMarkImageView.invalidate();
		mSelectPictureButton.setImageBitmap(mWatermarkBitmap);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped and a shown popup dismissed so neither outlives the activity's
		// window.
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		// 关闭弹出窗口，避免窗口泄露
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}

		// The watermark's on-screen height after the view's matrix becomes the stored picture
		// height, so the next picture watermark is thumbnailed to the size last shown; both
		// bitmaps are then recycled.
		if (mWatermarkBitmap != null) {

			Matrix matrix = mWaterMarkImageView.getWaterMarkMatrix(1);

			Bitmap bitmap = Bitmap.createBitmap(mWatermarkBitmap, 0, 0,
					mWatermarkBitmap.getWidth(), mWatermarkBitmap.getHeight(),
					matrix, true);

			if (bitmap != null) {
				MyConfig.setImgWatermarkHeight(bitmap.getHeight());
				bitmap.recycle();
			}

			mWatermarkBitmap.recycle();
			mWatermarkBitmap = null;
		}
	}

	/**
	 * Swaps the still frame for the VideoView and sets its source; playback itself starts in the
	 * prepared listener. A gallery URI is preferred over the file path, and source errors are
	 * swallowed.
	 */
	public void startPlay() {
		mVideoView.setVisibility(View.VISIBLE);
		mImgFirstFrame.setVisibility(View.INVISIBLE);
		int xOffset = (mImgFirstFrame.getWidth() - m_nSurfaceWidth) / 2;
		int yOffset = (mImgFirstFrame.getHeight() - m_nSurfaceHeight) / 2;
		mVideoView.setVideoScale(m_nSurfaceWidth, m_nSurfaceHeight);// 播放视频使用的视频比例
		try {
			if (mSrcVideoUri != null) {
				mVideoView.setVideoURI(mSrcVideoUri);
			} else {
				mVideoView.setVideoPath(m_strSrcVideoPath);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Message 1 hides the play button two seconds after preview starts.
	 */
	void startPreviewClicked() {
		startPlay();
		m_bIsPreviewing = true;
		ImageUtil.setViewBackground(mSingleton, mPlayVideoButton,
				R.drawable.video_pause_bg);
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Called on completion, on a second tap, before saving and from COMMAND_CHANGE_BUTTON; it
	 * shows the still frame and play button again.
	 */
	void stopPreviewClicked() {
		mPlayVideoButton.setVisibility(View.VISIBLE);
		ImageUtil.setViewBackground(mSingleton, mPlayVideoButton,
				R.drawable.video_player_bg);
		m_bIsPreviewing = false;
		mImgFirstFrame.setVisibility(View.VISIBLE);
		mVideoView.stopPlayback();
		mVideoView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reuses one dialog, dismissing and reconfiguring a shown one. Back does not close it; the
	 * cancel button flags the cancel and asks the native encoder to stop, and the worker's outcome
	 * then arrives through COMMAND_RESET_PROGRESS.
	 */
	@SuppressWarnings("deprecation")
	public void showWaitingDialog() {
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
		} else {
			mWaitingDialog.dismiss();
		}
		mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitingDialog.setMessage(getResources().getString(R.string.waiting)); // 提示消息
		mWaitingDialog.setIndeterminate(false);
		mWaitingDialog.setCancelable(false);
		mWaitingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources()
				.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIsSaveCanceled = true;
				FFmpegCmd.nativeStopSave();
				Toast.makeText(mSingleton, R.string.cancel_to_save_file, Toast.LENGTH_LONG).show();
			}
		});// 设置按钮
		mWaitingDialog.show();
	}

	public void hideWaitingDialog() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private AlertDialog m_dlgLoadVideo = null;

	/**
	 * Built once and reused on later taps. Row 0 opens a local-only video picker, row 1 records
	 * with the camera only after both permission checks pass, row 2 opens the short-video picker.
	 */
	void showDialogLoadVideo() {
		if (m_dlgLoadVideo == null) {
			m_dlgLoadVideo = new AlertDialog.Builder(mSingleton)
					.setItems(R.array.load_video_items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent;
									Intent wrapperIntent;
									if (which == 0) {
										intent = new Intent(
												Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
										intent.setType("video/*");
										intent.putExtra(
												Intent.EXTRA_LOCAL_ONLY, true);

										wrapperIntent = Intent
												.createChooser(intent, null);
										mSingleton.startActivityForResult(
												wrapperIntent,
												RESULT_GALLERY_VIDEO);
									} else if (which == 1) {
										// 检查权限
										if (PermissionUtils.haveWriteRead(
												VideoMainActivity.this,
												VideoMainActivity.this, 0,
												false)) {
											if (PermissionUtils.haveCameraAudio(
													VideoMainActivity.this,
													VideoMainActivity.this, 0,
													false)) {
												intent = new Intent(
														MediaStore.ACTION_VIDEO_CAPTURE);
												// The target path is set before recording so
												// openVideoFromCamera can read it after
												// RESULT_CAMERA_VIDEO.
												m_strSrcVideoPath = AllConstanceData
														.getNamePath(
																AllConstanceData.VideoPathName)
														+ File.separator
														+ FileOperateUtil
																.createFileNmae(".mp4");
												// The recorder is given a MediaStore content URI for
												// that file rather than a file URI.
												Uri uri = getVideoContentUri(
														mSingleton, new File(
																m_strSrcVideoPath));
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														uri);
												intent.putExtra(
														MediaStore.EXTRA_VIDEO_QUALITY,
														1);
												startActivityForResult(intent,
														RESULT_CAMERA_VIDEO);
											}
										}
									} else if (which == 2) {
										Intent shortVideoIntent = new Intent(
												mSingleton,
												HomeFragmentActivity.class);
										startActivityForResult(shortVideoIntent,
												RESULT_CAMERA_SHORT_VIDEO);
									}
								}
							}).create();
		}
		m_dlgLoadVideo.getWindow().setGravity(Gravity.CENTER);
		m_dlgLoadVideo.show();
	}

	/**
	 * Finds the MediaStore video row whose DATA equals the file's absolute path and builds a
	 * content URI from its id; with no row, one is inserted, creating an empty file first when
	 * none exists. Creating that file throwing gives null.
	 */
	public static Uri getVideoContentUri(Context context, File videoFile) {
		String filePath = videoFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID },
				Media.DATA + "=? ", new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
			Uri baseUri = Uri.parse("content://media/external/video/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (videoFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(Media.DATA, filePath);
				return context.getContentResolver().insert(
						Media.EXTERNAL_CONTENT_URI, values);
			} else {
				try {
					videoFile.createNewFile();
					ContentValues values = new ContentValues();
					values.put(Media.DATA, filePath);
					return context.getContentResolver().insert(
							Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception e) {
					return null;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Writes the bitmap as PNG, where the quality 100 has no effect, and returns filePath, or the
	 * empty string on any failure. It ensures the image temp directory exists even when filePath
	 * is elsewhere; needHide only controls the toasts, while most exits also close the waiting
	 * dialog.
	 */
	public String saveCurrentBitmap(Bitmap fullScreenBitmap, String filePath,
			boolean needHide) {
		getString(R.string.img_already_saved,
				filePath);
		File file = new File(filePath);
		File imageFile = new File(
				AllConstanceData
						.getNamePath(AllConstanceData.ImageTempPathName));
		if (!imageFile.exists()) { // 如果目录不存在：
			if (!imageFile.mkdirs()) { // 新建目录
				Toast.makeText(mSingleton, R.string.failed_to_save_file,
						Toast.LENGTH_SHORT).show();
				return "";
			}
		}
		try {
			file.createNewFile();
		} catch (IOException e2) {
			if (needHide) {
				Toast.makeText(mSingleton, R.string.failed_to_save_file,
						Toast.LENGTH_SHORT).show();
			}
			e2.printStackTrace();
			return "";
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			hideWaitingDialog();
			if (needHide) {
				Toast.makeText(mSingleton, R.string.failed_to_save_file,
						Toast.LENGTH_SHORT).show();
			}
			e1.printStackTrace();
			return "";
		}
		fullScreenBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		try {
			fos.flush();
			String strSaved = getString(R.string.img_already_saved,
					filePath);
			hideWaitingDialog();
			if (needHide) {
				Toast.makeText(mSingleton, strSaved, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			hideWaitingDialog();
			if (needHide) {
				Toast.makeText(mSingleton, R.string.failed_to_save_file,
						Toast.LENGTH_SHORT).show();
			}
			return "";
		}
		try {
			fos.close();
		} catch (IOException e) {
			hideWaitingDialog();
			return "";
		}
		return filePath;
	}

	/**
	 * Turns a content or file URI into a filesystem path, or null. Example: external-storage
	 * document id primary:DCIM/a.mp4 gives the storage root plus /DCIM/a.mp4, other volumes give
	 * null; media document id video:42 is looked up by _id 42 in the video table.
	 */
	public static String getImageAbsolutePath(Activity context, Uri imageUri) {
		if (context == null || imageUri == null)
			return null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, imageUri)) {
			if (isExternalStorageDocument(imageUri)) {
				// 4.4后的外部存储
				String docId = DocumentsContract.getDocumentId(imageUri);
				String[] split = docId.split(":");
				String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					return Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}
			} else if (isDownloadsDocument(imageUri)) {
				// 4.4后的下载
				String id = DocumentsContract.getDocumentId(imageUri);
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(id));
				return getDataColumn(context, contentUri, null, null);
			} else if (isMediaDocument(imageUri)) {
				// 4.4后 获取播放资源
				String docId = DocumentsContract.getDocumentId(imageUri);
				String[] split = docId.split(":");
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = Audio.Media.EXTERNAL_CONTENT_URI;
				}
				String selection = "_id=?";
				String[] selectionArgs = new String[] { split[1] };
				return getDataColumn(context, contentUri, selection,
						selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
			// For this photos authority the last path segment is returned as the path.
			if (isGooglePhotosUri(imageUri)) {// 4.4前的google相册
				return imageUri.getLastPathSegment();
			}
			return getDataColumn(context, imageUri, null, null);
		} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		return null;
	}

	/**
	 * Reads the _data column from the first row of the query; the cursor is closed in every case,
	 * and an empty result gives null.
	 */
	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri
				.getAuthority());
	}

	/**
	 * Called by the text-watermark popup. A positive alpha moves the seek bar; a bitmap makes the
	 * text type current and is shown, and with a bitmap the value -3 also closes the popup.
	 */
	@Override
	public void onClickPopupWindow(int alpah, Bitmap bitmap) {
		// 改变值
		if (alpah > 0) {
			verticalAlphaSeekBar.setProgress(alpah);
		}
		// 改变Bitmap
		if (bitmap != null) {
			MyConfig.setDefaultWatermarkWatermarkType(mSingleton,
					MyConfig.WATERMARK_TYPE_WORD);
			mWatermarkBitmap = bitmap;
			if (mWatermarkBitmap != null) {
				mSelectPictureButton.setImageBitmap(bitmap);
				mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
			}
			if (alpah == -3) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}
	}

	private void setVideoScale(int side) {
	}

	/**
	 * Only records the dragged value; storing and rebuilding happen in the vertical listener's
	 * stop callback.
	 */
	OnSeekBarChangeListener verticalSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			currentAlpha = progress;
		}
	};

	/**
	 * setProgress in onCreate runs before this listener is attached, so the value stays 0 until
	 * the bar next reports a change.
	 */
	int currentAlpha = 0;
}
