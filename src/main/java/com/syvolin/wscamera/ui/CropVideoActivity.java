/*
 * Trims a video chosen in the media picker. The picker opens by itself 300 ms after the screen
 * starts, and again from the select button; the chosen path is kept in mCurrentVideoPath and
 * played. The range bar's start and end seconds are written to MyConfig as they change, and reset
 * to the whole video when a new one is prepared. saveCropVideo reads them back from MyConfig, runs
 * ffmpeg on a worker thread and reports the outcome on the UI thread.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ffmpegcmd.FFmpegCmd;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.ui.view.MyVideoView;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.utils.FileUtils;
import com.welvevia.kuaiqu.view.RangeSeekBar;

import java.io.File;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Cuts a part out of a video: pick a video, choose its start and end on the range bar, and the
 * part is copied (no re-encoding) into the video folder.
 */
public class CropVideoActivity extends Activity {
	/**
	 * Matched in onActivityResult to recognise the picker's answer.
	 */
	private static final int REQUEST_MEDIA_SELECT_VIDEO = 101;

	private MyVideoView mVideoView;
	private TextView mTimeTitle;
	/**
	 * Null until a picked video has a non-empty path; saving is refused while it is null.
	 */
	private String mCurrentVideoPath;
	private ProgressDialog mWaitingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_video);
		mVideoView = (MyVideoView) findViewById(R.id.vv);
		mTimeTitle = (TextView) findViewById(R.id.show_video_title);
		final RangeSeekBar rangeSeekBar = (RangeSeekBar) findViewById(R.id.video_crop_time_range);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.play_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSelectMedia();
			}
		});
		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCropVideo();
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A newly opened video is kept whole until the range is changed.
				int seconds = mVideoView.getDuration() / 1000;
				// Integer division drops the partial second, so a 95400 ms video is stored as the
				// range 0 to 95.
				rangeSeekBar.setCurrentVideoDuration(seconds);
				MyConfig.setCropVideoTimeMin(CropVideoActivity.this, 0);
				MyConfig.setCropVideoTimeMax(CropVideoActivity.this, seconds);
				mVideoView.start();
			}
		});
		rangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
			@Override
			public void onRangeChange(double min, double max) {
				// The bar reports percent of the video; whole seconds are kept.
				int seconds = mVideoView.getDuration() / 1000;
				// Percent is turned into seconds with truncation. For a 95 s video, min 20 and max
				// 50 give start 19 and end 47 (47.5 cut down).
				int start = (int) (min * seconds / 100);
				int end = (int) (max * seconds / 100);
				MyConfig.setCropVideoTimeMin(CropVideoActivity.this, start);
				MyConfig.setCropVideoTimeMax(CropVideoActivity.this, end);
				mTimeTitle.setText(getString(R.string.video_crop_time, start, end));
			}
		});
		// Opens the picker without a tap, posted 300 ms after onCreate rather than called from it
		// directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openSelectMedia();
			}
		}, 300);
	}

	private void openSelectMedia() {
		MediaPickerActivity.open(this, REQUEST_MEDIA_SELECT_VIDEO,
				new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_MEDIA_SELECT_VIDEO) {
			// Only one video can be chosen, but if several items came back, the last one with a
			// non-empty path would win.
			for (MediaItem item : MediaPickerActivity.getMediaItemSelected(data)) {
				String path = item.getPathOrigin(this);
				if (!TextUtils.isEmpty(path)) {
					mCurrentVideoPath = path;
					mVideoView.setVideoPath(path);
					// The title reads "not set" again until the range bar is moved for the new
					// video.
					mTimeTitle.setText(R.string.video_time_not_set);
				}
			}
		}
	}

	/** Copies the chosen seconds of the video with ffmpeg (-ss start -t length, streams copied). */
	private void saveCropVideo() {
		if (mCurrentVideoPath == null) {
			Toast.makeText(this, "请先选择视频！", Toast.LENGTH_LONG).show();
			return;
		}
		// The values come from MyConfig, not from the bar, so they are whatever onPrepared or
		// onRangeChange stored last.
		int start = MyConfig.getCropVideoTimeMin(this);
		int end = MyConfig.getCropVideoTimeMax(this);
		// Prefix, time to the millisecond and .mp4, inside the video folder, so each save gets a
		// new name.
		final String outPath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
				+ File.separator + FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, ".mp4");
		// -ss placed before -i seeks in the input, and -t is the length end - start (19 and 47
		// give 28 s). -c copy copies the streams without re-encoding, and -y overwrites an
		// existing output.
		final String[] command = {"ffmpeg", "-y", "-ss", "" + start, "-t", "" + (end - start),
				"-i", mCurrentVideoPath, "-c", "copy", outPath};
		mWaitingDialog = ProgressDialog.show(this, null, getString(R.string.waiting));
		// FFmpegCmd.run blocks, so it runs off the UI thread. The waiting dialog is shown first
		// and is dismissed on the UI thread whatever the result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int result = FFmpegCmd.run(command);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWaitingDialog.dismiss();
						// A result of 100 counts as success; any other value shows the failure
						// toast.
						if (result == 100) {
							// Tells the media store about the new file before moving on to the
							// finished screen.
							ImageUtil.fileScan(CropVideoActivity.this, outPath);
							Toast.makeText(CropVideoActivity.this, R.string.video_crop_done, Toast.LENGTH_SHORT).show();
							startActivity(new Intent(CropVideoActivity.this, FinishedWatermarkActivity.class));
						} else {
							Toast.makeText(CropVideoActivity.this, R.string.video_crop_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
