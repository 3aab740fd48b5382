/*
 * Plays a video chosen in a media picker and extracts its audio track with an ffmpeg command into
 * an .m4a file, optionally limited to a time range. initViews wires the controls and opens the
 * picker after 300 ms. onActivityResult loads the chosen path. The prepared listener scales the
 * view, starts playback and starts the progress loop on myHandler. The range bar writes the crop
 * start and end seconds into MyConfig, and adjustVideoTime and hwDealVideoAudio read them back
 * from there. Extraction runs on a worker thread, and the result is reported to the main thread
 * through mProcessHandler, which drives the waiting dialog.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ffmpegcmd.FFmpegCmd;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.utils.SecurityUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.FileUtils;
import com.syvolin.moutianshuiyinwang.ui.view.MyVideoView;
import com.welvevia.kuaiqu.view.RangeSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class VideoAudioActivity extends Activity {

	private final static String TAG = "VideoAudioActivity";
	private static final boolean DEBUG = true;
	public static final String KEY_PATH = "file_path";
	/**
	 * Request code for a caller that returns a path under KEY_PATH; the picker in this class uses
	 * REQUEST_MEDIA_SELECT_VIDEO instead.
	 */
	private static final int LOAD_FROM_VIDEO = 100;
	private static final int REQUEST_MEDIA_SELECT_VIDEO = 101;
	
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	private static final int PROGRESS_CHANGED = 0;
	
	private static final int TIME = 100 * 50;

	/**
	 * What codes for myHandler: UPDATE_COVER_PAINT follows each video scaling, and
	 * SHOW_COVER_PAINT is sent on every window focus change.
	 */
	private static final int UPDATE_COVER_PAINT = 1;
	private static final int SHOW_COVER_PAINT = 2;
	
	/**
	 * What code sent 200 ms after a new video is picked, so the crop range is reset to that
	 * video's full length.
	 */
	private static final int DEFAULT_COVER_PAINT = 0x3;
	
	/**
	 * Playback position in milliseconds. onPause saves it, onResume seeks back to it, and picking
	 * a new video resets it to 0.
	 */
	private int mPlayedTime = 0;

	/**
	 * Filled by getScreenSize in onResume and read by setVideoScale, so a resume must happen
	 * before the prepared callback scales the view.
	 */
	private static int mScreenWidth;
	private static int mScreenHeight;
	private RelativeLayout titleMenuLayout;
	private LinearLayout bottomSettingLayout;

	private static TextView mPlayedTextView = null;

	private static TextView mDurationTextView = null;

	private static SeekBar mSeekBar = null;

	private static MyVideoView mVideoView = null;

	private ImageButton mCutBtn = null;

	private ImageButton mPlayPauseBtn = null;
	
	private ImageButton mPlaySelectBtn = null;

	private Button mExtractButton;

	/**
	 * Only doPlayOrPause flips this flag; the lifecycle methods pause and start the view without
	 * touching it.
	 */
	private boolean isPaused = false;

	private boolean firstTimeTag = true;

	private ProgressDialog mWaitingDialog = null;

	private String mCurrentVideoPath;

	private List<MediaItem> mMediaSelectedList;

	private RelativeLayout mTimeSettingLayout;

	private RangeSeekBar mVideoRangeSeekBar;

	private TextView showVideoTimeTitle;
	/**
	 * What codes for mProcessHandler, posted from the extraction thread.
	 */
	private int MSG_UPDATE = 1;
	private int MSG_FINISH = 2;
	private int MSG_ERROR = 3;
	/**
	 * Runs on the main thread and turns extraction events into dialog updates, a success screen or
	 * a cancellation toast.
	 */
	private Handler mProcessHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_UPDATE) {
				// Drops any queued poll so that only one MSG_UPDATE is pending at a time.
				removeMessages(MSG_UPDATE);
				int ct = FFmpegCmd.nativeGetCurrTime();
				int dur = mVideoView.getDuration();
				// Treats the native time as the same unit as the duration. For example, ct 30000
				// against dur 120000 gives 3000000 / 120000 = 25%.
				int nProgress = dur > 0 ? (ct * 100) / dur : 0;

				// Polling stops once progress reaches 100% or the duration is unknown; MSG_FINISH
				// and MSG_ERROR also clear any pending poll.
				if (nProgress < 100 && mVideoView.getDuration() > 0) {
					mWaitingDialog.setMessage("当前进度:" + nProgress + "%");
					Message msgUpdate = obtainMessage(MSG_UPDATE);
					mProcessHandler.sendMessageDelayed(msgUpdate, 1 * 1000);
				}
			} else if (msg.what == MSG_FINISH) {
				removeMessages(MSG_UPDATE);
				hideWaitingDialog();
				Toast.makeText(VideoAudioActivity.this, "恭喜!提取音乐音频成功!", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(VideoAudioActivity.this,
						FinishedWatermarkActivity.class);
				startActivity(intent);
			} else if(msg.what == MSG_ERROR){
				removeMessages(MSG_UPDATE);
				Toast.makeText(VideoAudioActivity.this, "已取消处理任务操作!", Toast.LENGTH_SHORT).show();
				hideWaitingDialog();
			}

		};

	};
	/**
	 * Lets the worker thread ask for the waiting dialog, since the dialog must be created and
	 * shown on the main thread; what 19 is its only code.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 19){
				showWaitingDialog();
			}
			
		};
	};

	/**
	 * Dismisses the dialog but keeps the instance, so showWaitingDialog can reuse it.
	 */
	public void hideWaitingDialog() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
	}

	/**
	 * Reuses a single dialog and resets its text. The dialog is not cancelable, so its negative
	 * button, which asks the native side to stop, is the only way out before the task finishes.
	 */
	public void showWaitingDialog() {
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(VideoAudioActivity.this);
		} else {
			mWaitingDialog.dismiss();
		}
		mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitingDialog.setMessage("稍等,正在处理中...");
		mWaitingDialog.setIndeterminate(true);
		mWaitingDialog.setCancelable(false);
		mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
				.getString(R.string.cancel_it), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(VideoAudioActivity.this, "取消处理任务，稍等...", Toast.LENGTH_SHORT)
						.show();
				FFmpegCmd.nativeStopSave();
			}
		});
		mWaitingDialog.show();
	}

	/**
	 * PROGRESS_CHANGED sends itself again with no delay, so the seek bar and played-time label are
	 * refreshed on every pass of the main looper until onDestroy removes it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				/** 获得当前播放的位置 */
				int position = mVideoView.getCurrentPosition();
				mSeekBar.setProgress(position);

				// For example, position 3725000 ms gives total 3725 s, minute 62, hour 1, second
				// 5, then minute 2, which shows as 01:02:05.
				int total = position / 1000;
				/** 分 */
				int minute = total / 60;
				/** 小时 */
				int hour = minute / 60;
				/** 秒 */
				int second = total % 60;
				minute %= 60;
				mPlayedTextView.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));

				sendEmptyMessage(PROGRESS_CHANGED);
				break;
			case UPDATE_COVER_PAINT:
				// Reached after setVideoScale, once the video is prepared, so the crop range is
				// reset with the real duration.
				mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
				updateVideoTime(false);
				break;
			case DEFAULT_COVER_PAINT:
				updateVideoTime(true);
				break;
			}
			super.handleMessage(msg);
		}
	};
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.activity_main_video_audio);
		titleMenuLayout = (RelativeLayout) findViewById(R.id.title_layout);
		bottomSettingLayout = (LinearLayout) findViewById(R.id.bottom_setting_layout);
		/** 保持屏幕常亮 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();

		mCurrentVideoPath = intent.getStringExtra(KEY_PATH);

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initViews();
	}

	/**
	 * With destPath null, this strips spaces from sourPath's file name (not its folders) and renames
	 * the file, e.g. "a b.mp4" to "ab.mp4". A path whose file name has no spaces comes back
	 * unchanged. With destPath given, the file is renamed to destPath, which restores the original
	 * name.
	 */
	private String dealVideoSpacePath(String sourPath, String destPath) {
		if (sourPath != null
				&& (new File(sourPath).getName().contains(" ") || new File(sourPath).getName().contains(" "))) {
			destPath = new File(new File(sourPath).getParentFile(),
					new File(sourPath).getName().replaceAll(" ", "")).getPath();
		} else {
			if (destPath == null) {
				return sourPath;
			}
		}

		File srcFile = new File(sourPath);
		File destFile = new File(destPath);
		boolean ok = false;
		// An existing target is another file and is not renamed over; createNewFile only adds an
		// empty target first, which is removed again if the rename fails.
		if (destFile.exists()) {
			return sourPath; // another file has that name; a rename would overwrite it
		} else {
			try {
				destFile.createNewFile();
				ok = srcFile.renameTo(destFile);
				if (!ok) {
					destFile.delete();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// If the rename fails or throws, destPath is returned, so the caller receives the target
		// name whether or not the file moved.
		if (ok) {
			sourPath = destFile.getAbsolutePath();
		} else {
			sourPath = destPath;
		}
		return sourPath;
	}

	/**
	 * 是否调整视频区间时间长度
	 * 
	 * @return
	 */
	private boolean adjustVideoTime() {
		int min = MyConfig.getCropVideoTimeMin(VideoAudioActivity.this);
		int maximun = MyConfig.getCropVideoTimeMax(VideoAudioActivity.this);
		if (min == 0 && maximun == getCurrentVideoDurationSecond()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds and runs the extraction off the main thread, because FFmpegCmd.run blocks until it
	 * finishes. -vn drops the video stream and -acodec copy keeps the audio without re-encoding.
	 */
	private void hwDealVideoAudio(final String srcFilePath, final boolean isDealTime) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String newname = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO_Audio, ".m4a");
				String newFilePath = AllConstanceData
						.getNamePath(AllConstanceData.VideoPathName)
						+ File.separator + newname;

				// 视频路径包含有空格的时候，ffmpeg转换视频时，报找不到文件过程，需要替换有空格的路径
				String newSrcFilePath = dealVideoSpacePath(srcFilePath, null);

				// Both values are whole seconds. -ss takes the start, and -t takes the length
				// rather than the end point. For example, min 10 and max 40 give -ss 00:00:10 -t
				// 00:00:30.
				int min = MyConfig.getCropVideoTimeMin(VideoAudioActivity.this);
				int maximun = MyConfig.getCropVideoTimeMax(VideoAudioActivity.this);

				String timeMin = getFormatVideoTime(min);
				// -t 取的是截取时长
				String timeMaximun = getFormatVideoTime(maximun - min);

				String[] commandVirtualAudioLine = null;
				// A full-length range leaves out -ss and -t, so the whole audio track is copied.
				if (!adjustVideoTime()) {
					String[] commandline = {
							"ffmpeg",
							"-y",
							"-i",
							newSrcFilePath,
							"-vn",
							"-acodec",
							"copy",
							"-y",
							newFilePath};
					commandVirtualAudioLine = commandline;
				} else {
					if (isDealTime) {
						String[] commandline = {"ffmpeg",
								"-y",
								"-i",
								newSrcFilePath,
								"-vn",
								"-acodec",
								"copy",
								"-ss",
								timeMin,
								"-t",
								timeMaximun,
								"-y",
								newFilePath};
						commandVirtualAudioLine = commandline;
					} else {
						String[] commandline = {"ffmpeg",
								"-y",
								"-i",
								newSrcFilePath,
								"-vn",
								"-acodec",
								"copy",
								"-ss",
								timeMin,
								"-t",
								timeMaximun,
								"-y",
								newFilePath};
						commandVirtualAudioLine = commandline;
					}
				}
				// The dialog request is queued on the main looper before the first poll, so
				// showWaitingDialog runs before MSG_UPDATE calls setMessage on the dialog.
				mHandler.sendEmptyMessage(19);
				Message msg = mProcessHandler.obtainMessage(MSG_UPDATE);
				mProcessHandler.sendMessage(msg);

				int processResult = FFmpegCmd
						.run(commandVirtualAudioLine);
				L.l("=========result:" + processResult);
				// Only results 100 and 1 are handled. Both restore the source file's original name
				// after the run.
				if (processResult == 100) {
					// Registers the new .m4a through ImageUtil.fileScan before the success message
					// is posted.
					ImageUtil.fileScan(VideoAudioActivity.this, newFilePath);
					//还原指定目录
					dealVideoSpacePath(newSrcFilePath, srcFilePath);

					msg = mProcessHandler.obtainMessage(MSG_FINISH);
					mProcessHandler.sendMessage(msg);
					
				} else if (processResult == 1) {
					//还原指定目录
					dealVideoSpacePath(newSrcFilePath, srcFilePath);
					msg = mProcessHandler.obtainMessage(MSG_ERROR);
					mProcessHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	
	
	/**
	 * 保存视频缩略图
	 * 
	 * @param videoPath  视频路径地址
	 * @param videoName	视频文件名
	 */
	private void saveFinishVideoThumbnail(String videoPath, String videoName) {
		String saveJpgPath = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) + File.separator + videoName.substring(0, videoName.lastIndexOf(".")) + ".jpg";
		saveCurrentBitmap(getVideoBitmap(videoPath), saveJpgPath);
	}
	
	
	/**
	 * 保存Bitmap转换成文件
	 * @param bitmap
	 * @param saveJpgPath
	 * @return
	 */
	public String saveCurrentBitmap(Bitmap bitmap, String saveJpgPath) {
		if (bitmap == null) {
			return "";
		}

		File file = new File(saveJpgPath);

		File tempDir = new File(
				AllConstanceData
						.getNamePath(AllConstanceData.ImageTempPathName));
		if (!tempDir.exists() && !tempDir.mkdirs()) {
			return "";
		}
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			// Writes PNG-encoded bytes at full quality, whatever extension saveJpgPath carries.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saveJpgPath;
	}
	
	
	/**
	 * 根据文件路径获取视频位图
	 * @param filePath  文件地址
	 * @return
	 */
	private Bitmap getVideoBitmap(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		Uri coverUri = Uri.fromFile(new File(filePath));
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(VideoAudioActivity.this, coverUri);
		return retriever.getFrameAtTime();
	}

	private void initViews() {
		mDurationTextView = (TextView) findViewById(R.id.duration);
		mPlayedTextView = (TextView) findViewById(R.id.has_played);
		mCutBtn = (ImageButton) findViewById(R.id.cut);
		mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause);
		mPlaySelectBtn = (ImageButton) findViewById(R.id.play_select);
		mExtractButton = (Button) findViewById(R.id.saveButton);
		
		/** 视频播放类 */
		mVideoView = (MyVideoView) findViewById(R.id.vv);

		mTimeSettingLayout = (RelativeLayout) findViewById(R.id.bottom_time_layout);

		if (!TextUtils.isEmpty(mCurrentVideoPath)) {
			// A height of 0 means no video is loaded yet, so the path is set only the first time.
			if (mVideoView.getVideoHeight() == 0) {
				mVideoView.setVideoPath(mCurrentVideoPath);
			}
			mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
		} else {
			mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
		}
		
		/**选择视频类**/
		mPlaySelectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MediaOptions options = new MediaOptions.Builder().selectVideo()
						.canSelectMultiVideo(false)
						.build();

				MediaPickerActivity.open(VideoAudioActivity.this, REQUEST_MEDIA_SELECT_VIDEO, options);
			}
		});
		
		
		// 视频时间区间设定
		mVideoRangeSeekBar = (RangeSeekBar) findViewById(R.id.video_audio_setting_time_range);
		showVideoTimeTitle = (TextView) findViewById(R.id.show_video_title);
		// The range bar is given the duration again in updateVideoTime once the video has been
		// prepared and scaled.
		mVideoRangeSeekBar.setCurrentVideoDuration(getCurrentVideoDurationSecond());

		mVideoRangeSeekBar.setProgressColor(Color.parseColor("#d58596"));

		mVideoRangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {

			@Override
			public void onRangeChange(double min, double max) {

				/**
				 * min == 15 表示进度条进行15% max == 80
				 * 表示进度条进行80%，进度条的刻度范围为0-100，所以实际时间要通过转换
				 */
				int minPos = (int) min;
				int maxPos = (int) max;

				float video_min = minPos * getCurrentVideoDurationSecond()
						/ 100;
				float video_max = maxPos * getCurrentVideoDurationSecond()
						/ 100;

				String rangeText = "时间裁剪:从第" + video_min + "秒到第" + video_max + "秒" ;

				showVideoTimeTitle.setText(rangeText);
				// These stored seconds are what adjustVideoTime and hwDealVideoAudio read later.
				MyConfig.setCropVideoTimeMin(VideoAudioActivity.this,(int) video_min);
				MyConfig.setCropVideoTimeMax(VideoAudioActivity.this,(int) video_max);
				L.l("=======2222====video long:" + video_max );
			}
		});
		
		mCutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows or hides the range controls; the stored range stays in effect either way.
				if (mTimeSettingLayout.getVisibility() == View.VISIBLE) {
					mTimeSettingLayout.setVisibility(View.INVISIBLE);
				} else {
					mTimeSettingLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mExtractButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCropVideo();
			}
		});

		mPlayPauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPlayOrPause();
			}
		});
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		// The bar's maximum is set to the duration in ms in onPrepared, so its progress can be
		// passed straight to seekTo.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
								/** 如果是用户手动拖动控件 */
								if (fromUser) {
									/** 设置当前播放的位置 */
									mVideoView.seekTo(progress);
								}
							}
						});

		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						/** 按屏幕尺寸调整视频显示大小 */
						setVideoScale(SCREEN_DEFAULT);
						int duration = mVideoView.getDuration();
						Log.d("onCompletion", duration + "");
						mSeekBar.setMax(duration);
						// For example, 95800 ms gives second 95, minute 1, hour 0, then second 35,
						// which shows as 00:01:35.
						int second = duration / 1000;
						/** 分 */
						int minute = second / 60;
						/** 小时 */
						int hour = minute / 60;
						second %= 60;
						minute %= 60;
						mDurationTextView.setText(String.format(
								"%02d:%02d:%02d", hour, minute, second));
						mVideoView.start();
						mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
						/** 开启更新进度条的线程 */
						myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					}
				});
		
		// Returning true consumes every touch, so the video view itself never handles taps.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return true;
			}
		});
		
		// The picker opens 300 ms after the views are set up, whether or not a path came with the
		// intent.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				openSelectMedia();
			}
		}, 300);
	}

	/**
	 * 打开选择视频
	 */
	public void openSelectMedia() {
		MediaOptions options = new MediaOptions.Builder().selectVideo()
				.canSelectMultiVideo(false).build();

		MediaPickerActivity.open(this, REQUEST_MEDIA_SELECT_VIDEO, options);
	}

	/**
	 * Integer division drops the milliseconds: 95800 ms gives 95.
	 */
	private int getCurrentVideoDurationSecond() {
		return mVideoView.getDuration() / 1000;
	}

	/**
	 * Converts whole seconds to HH:MM:SS for ffmpeg. For example, 75 gives minute 1 and second 15,
	 * which shows as 00:01:15.
	 */
	private String getFormatVideoTime(int start) {
		/** 分 */
		int minute = start / 60;
		/** 小时 */
		int hour = minute / 60;
		/** 秒 */
		int second = start % 60;
		minute %= 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Returns silently when the chosen file no longer exists; the result of adjustVideoTime is
	 * passed on as isDealTime.
	 */
	public void saveCropVideo() {
		if (mCurrentVideoPath != null) {
			File file = new File(mCurrentVideoPath);
			if (!file.exists()) {
				return;
			}

			if (adjustVideoTime()) {
				hwDealVideoAudio(mCurrentVideoPath, true);
			} else {
				hwDealVideoAudio(mCurrentVideoPath, false);
			}
		} else {
			Toast.makeText(this, "请先选择视频！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 判断用户
	 * 
	 * @return
	 */
	private boolean adjustUserRules() {
		if (!LoginUserManager.isLogin()) {
			Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!LoginUserManager.isVIP()) {
			Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		boolean hasVIPRules = RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(LoginUserManager.getLogingUser().getRules(),LoginUserManager.getLogingUser().getWebToken()));
		if (!hasVIPRules) {
			Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case LOAD_FROM_VIDEO:
				L.l("=====from video======");
				if (data != null) {
					String path = data.getStringExtra(KEY_PATH);
					// == compares String references, so an equal path held in a different object
					// is treated as a new video.
					if (mCurrentVideoPath == path) {
						mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
						break;
					}
					if (!TextUtils.isEmpty(path)) {
						mCurrentVideoPath = path;
						mVideoView
								.setVideoPath(path);
						mPlayedTime = 0;
						mVideoView.seekTo(mPlayedTime);
						mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
					}
				}
				break;
			case REQUEST_MEDIA_SELECT_VIDEO:
				// Only non-empty paths are loaded. With single selection at most one item is
				// expected, and this case falls through into default, which just breaks.
				mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
				if (mMediaSelectedList == null) break;
				for (MediaItem mediaItem : mMediaSelectedList) {
					String path = mediaItem.getPathOrigin(VideoAudioActivity.this);
					if (mCurrentVideoPath == path) {
						mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
						continue;
					}
					if (!TextUtils.isEmpty(path)) {
						mCurrentVideoPath = path;
						mVideoView.setVideoPath(path);
						mPlayedTime = 0;
						mVideoView.seekTo(mPlayedTime);
						showVideoTimeTitle.setText("裁剪音乐时间尚未设置");
						// Resets the crop range to the new video's full length after a 200 ms
						// delay.
						myHandler.sendEmptyMessageDelayed(DEFAULT_COVER_PAINT, 200);
					}
				}
				
			default:
				break;
			}
		}
	}

	/**
	 * Ignores crop and sets the range to 0 through the full duration, so adjustVideoTime returns
	 * false until the user moves the range.
	 */
	private void updateVideoTime(boolean crop) {
		mVideoRangeSeekBar.setCurrentVideoDuration(getCurrentVideoDurationSecond());
		MyConfig.setCropVideoTimeMin(VideoAudioActivity.this,0);
		MyConfig.setCropVideoTimeMax(VideoAudioActivity.this,getCurrentVideoDurationSecond());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		L.l("=============onWindowFocus======");
		// myHandler's switch has no case for SHOW_COVER_PAINT, so this message only reaches
		// super.handleMessage.
		myHandler.sendEmptyMessage(SHOW_COVER_PAINT);
	}

	private void doPlayOrPause() {
		if (isPaused) {
			mVideoView.start();
			mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
		} else {
			mVideoView.pause();
			mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
		}
		isPaused = !isPaused;
	}

	/**
	 * 页面暂停时记录播放位置并暂停播放
	 */
	@Override
	protected void onPause() {
		mPlayedTime = mVideoView.getCurrentPosition();
		mVideoView.pause();
		mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);

		super.onPause();
	}

	@Override
	protected void onResume() {
		/** 从记录的位置继续播放视频 */
		getScreenSize();
		mVideoView.seekTo(mPlayedTime);
		mVideoView.start();
		if (mVideoView.getVideoHeight() != 0) {
			mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes the self-resending progress message, which ends the loop that updates the seek
		// bar.
		myHandler.removeMessages(PROGRESS_CHANGED);
		super.onDestroy();
	}

	private void getScreenSize() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mScreenWidth = display.getWidth();
	}

	/**
	 * 根据屏幕尺寸（除去顶部和底部设置区域）等比缩放VideoView的显示大小
	 * @param scaleType 仅处理SCREEN_DEFAULT
	 */
	private void setVideoScale(int scaleType) {
		int videoWidth, videoHeight, surfaceWidth, surfaceHeight;
		if(scaleType == SCREEN_DEFAULT){
			videoWidth = mVideoView.getVideoWidth();
			videoHeight = mVideoView.getVideoHeight();
			surfaceWidth = mScreenWidth;
			//除去顶部和底部设置区域
			surfaceHeight = mScreenHeight - titleMenuLayout.getHeight() - bottomSettingLayout.getHeight();

			// With unknown video dimensions the full available area is used unchanged.
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * surfaceHeight > surfaceWidth * videoHeight) {
					surfaceHeight = surfaceWidth * videoHeight / videoWidth;
				} else if (videoWidth * surfaceHeight < surfaceWidth
						* videoHeight) {
					surfaceWidth = videoWidth * surfaceHeight / videoHeight;
				}
			}
			mVideoView
					.setVideoScale(surfaceWidth, surfaceHeight);
			L.l("size: [" + surfaceWidth + ", " + surfaceHeight + "]");
			myHandler.sendEmptyMessage(UPDATE_COVER_PAINT);
		}
	}

	private void logd(String s) {
		if (DEBUG) {
			L.l(s);
		}
	}

	private int Max(int x, int y) {
		if (x > y) {
			return x;
		} else {
			return y;
		}
	}

	private int Min(int x, int y) {
		if (x > y) {
			return y;
		} else {
			return x;
		}
	}

}
