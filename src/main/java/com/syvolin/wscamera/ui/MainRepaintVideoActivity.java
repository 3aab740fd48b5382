/*
 * Lets the user pick one video with a media picker, plays it with a seek bar and time labels, and
 * lays a drawing view over the frame on which rectangles are marked. On save, each rectangle is
 * scaled from view pixels to video pixels and turned into an FFmpeg delogo filter, and the command
 * runs on a worker thread. mHandler and mProcessHandler run on the main thread: they show a
 * progress dialog, poll the native encoder time, and report when the job finishes or is cancelled.
 * myHandler drives playback: the prepared callback sizes the view, rebuilds the overlay and starts
 * a self-reposting position update. Saves beyond a stored free count need login, VIP status and a
 * matching decrypted rule.
 */
package com.syvolin.wscamera.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import com.syvolin.utils.SecurityUtil;
import com.syvolin.wscamera.R;
import com.syvolin.wscamera.utils.FileUtils;
import com.welvevia.kuaiqu.model.Rect;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.view.AbstractDrawView;
import com.syvolin.wscamera.view.CoverPaintDrawView;
import com.syvolin.moutianshuiyinwang.ui.view.MyVideoView;
import com.syvolin.wscamera.view.drawtool.DrawTool;
import com.syvolin.wscamera.view.drawtool.DrawToolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class MainRepaintVideoActivity extends MyCatchException {
    /**
     * Intent extra key for the starting video path; onCreate reads it, and the LOAD_FROM_VIDEO
     * result branch reads it too.
     */
    public static final String KEY_PATH = "file_path";
    private static final String TAG = "MainRepaintVideoActivity";
    /*
     * 全屏播放
     */
    private static final int SCREEN_FULL = 0;
    /*
     * 原始比例播放
     */
    private static final int SCREEN_DEFAULT = 1;
    /**
     * Message codes for myHandler only. Their values overlap with MSG_UPDATE to MSG_ERROR, but
     * those go to mProcessHandler, so the two sets never meet in one switch.
     */
    private final static int UPDATE_COVER_PAINT = 1;
    private final static int SHOW_COVER_PAINT = 2;
    private static final int DEFAULT_COVER_PAINT = 3;
    private static final boolean DEBUG = true;
    private static final int PROGRESS_CHANGED = 0;
    /**
     * Request codes that onActivityResult compares against to tell which started screen is
     * returning.
     */
    private static final int LOAD_FROM_VIDEO = 100;
    private static final int REQUEST_MEDIA_SELECT_VIDEO = 101;
    private static final int TIME = 5000;
    /**
     * Sent to mHandler from worker threads, so the progress dialog is built and shown on the main
     * thread.
     */
    private static final int PROGRESS_BEGIN = 19;
    /**
     * These are static, so they hold the views of the most recently created instance, and the
     * handlers reach them through the class.
     */
    private static MyVideoView mVideoView;
    private static SeekBar mSeekBar;
    /**
     * Filled by getScreenSize in onResume, and read by setVideoScale as the area the video must
     * fit into.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;
    private static TextView mDurationTextView;
    private static TextView mPlayedTextView;
    /**
     * Playback position in milliseconds. onPause saves it and onResume seeks back to it; loading a
     * new video resets it to 0.
     */
    private int mPlayedTime = 0;
    private ImageButton mCutBtn = null;
    private ImageButton mPlayPauseBtn = null;
    private ImageButton mPlaySelectBtn = null;
    /**
     * Flipped only by doPlayOrPause; onPause and onResume pause and start the player without
     * changing it.
     */
    private boolean isPaused = false;
    private RelativeLayout titleMenuLayout;
    private LinearLayout bottomSettingLayout;
    private CoverPaintDrawView coverPaintView;
    private RelativeLayout mRepaintDrawControlLayout;
    private ImageButton mDrawBackButton;
    private ImageButton mDrawTowardButton;
    private ImageButton mDrawClearButton;
    /**
     * Path of the video being edited. It starts as the intent extra (possibly null), is replaced
     * by picker results, and is the input given to the FFmpeg job on save.
     */
    private String mCurrentVideoPath;
    private Button mSaveButton;
    /**
     * Created lazily by showWaitingDialog and reused for later jobs; MSG_UPDATE rewrites its
     * message text.
     */
    private ProgressDialog mWaitingDialog = null;
    private List<MediaItem> mMediaSelectedList;
    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main looper and its work runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == PROGRESS_BEGIN) {
                showWaitingDialog();
            }
        }

        ;
    };
    /**
     * What codes mProcessHandler dispatches on. MSG_UPDATE reposts itself every second while a job
     * runs.
     */
    int MSG_UPDATE = 1;
    int MSG_FINISH = 2;
    int MSG_ERROR = 3;
    /**
     * Tracks a running FFmpeg job on the main thread. Updates poll progress, finish opens the
     * result screen, and error reports the cancellation.
     */
    private Handler mProcessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                // Drops any pending poll so that at most one MSG_UPDATE is ever queued.
                removeMessages(MSG_UPDATE);
                // Percent equals the native current time times 100, divided by the player
                // duration. For example, 30 against 60 gives 50, assuming both use the same time
                // unit.
                int per = FFmpegCmd.nativeGetCurrTime() * 100 / mVideoView.getDuration();
                // The loop stops rescheduling once the value reaches 100 or the duration is not
                // positive; after that the dialog keeps its last text.
                if (per < 100 && mVideoView.getDuration() > 0) {
                    mWaitingDialog
                            .setMessage("当前进度:" + per + "%");
                    sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                }
            } else if (msg.what == MSG_FINISH) {
                // Clears any queued poll before the dialog is dismissed, so a late MSG_UPDATE
                // cannot reschedule itself after the job is done.
                removeMessages(MSG_UPDATE);
                hideWaitingDialog();
                Toast.makeText(MainRepaintVideoActivity.this, "恭喜!去水印处理成功!",
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainRepaintVideoActivity.this,
                        FinishedWatermarkActivity.class);
                MainRepaintVideoActivity.this.startActivity(intent);
            } else if (msg.what == MSG_ERROR) {
                removeMessages(MSG_UPDATE);
                Toast.makeText(MainRepaintVideoActivity.this, "已取消去水印任务操作!",
                        Toast.LENGTH_SHORT).show();
                hideWaitingDialog();
            }
        }
    };
    /**
     * Lets setCoverPaintViewAbout act only once. The first SHOW_COVER_PAINT clears it whether or
     * not the video view had a width yet.
     */
    private boolean firstTimeTag = true;
    private PopupWindow hardDecodePopupWindow;
    /**
     * Handles playback and overlay messages on the main thread: position ticks, overlay rebuilds
     * after resizing, the first overlay setup, and adding a default box.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    // Seek bar max is the duration in milliseconds, so the current position can be
                    // used as progress directly.
                    int position = mVideoView.getCurrentPosition();
                    mSeekBar.setProgress(position);

                    // Converts milliseconds to hh:mm:ss. For 3725000 ms: minute = 62, hour = 1,
                    // second = 5, and after the modulo minute = 2, giving 01:02:05.
                    int minute = position / 1000 / 60;
                    int hour = minute / 60;
                    int second = position / 1000 % 60;
                    minute %= 60;
                    mPlayedTextView.setText(String.format("%02d:%02d:%02d", hour,
                            minute, second));
                    // Reposts itself with no delay, so the label updates on every pass of the main
                    // loop until onDestroy removes PROGRESS_CHANGED.
                    sendEmptyMessage(PROGRESS_CHANGED);
                    break;
                // Sent by setVideoScale after the view is resized; it rebuilds the overlay to the
                // new size without adding a box.
                case UPDATE_COVER_PAINT:
                    mPlayPauseBtn.setImageResource(R.drawable.stop_red);
                    updateCoverPaintView(false);
                    break;
                // Sent on every window focus change; firstTimeTag makes only the first one do
                // anything.
                case SHOW_COVER_PAINT:
                    setCoverPaintViewAbout();
                    break;
                // Posted 200 ms after the picker delivers a new video.
                case DEFAULT_COVER_PAINT:
                    mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
                    // default add a draw tool on the screen.
                    updateCoverPaintView(true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private PopupWindow popupWindow;

    /**
     * Sets up the layout, keeps the screen on while editing, reads the optional starting path and
     * wires the back button. initViews must follow setContentView because it looks views up by id.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself is passed as the process-wide uncaught exception handler, so
        // MyCatchException is an UncaughtExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(this);
        L.title_black(this);
        setContentView(R.layout.activity_main_remove_video);
        titleMenuLayout = (RelativeLayout) findViewById(R.id.title_layout);
        bottomSettingLayout = (LinearLayout) findViewById(R.id.bottom_setting_layout);
        // Keeps the screen awake while this window is visible, including during a long encode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentVideoPath = getIntent().getStringExtra(KEY_PATH);
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainRepaintVideoActivity.this.finish();
            }
        });
        // The usage tip appears only while the stored free save count is below the limit;
        // saveRepaintVideo increments that same counter.
        if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
            Toast.makeText(this, "长按【裁剪】按钮可以裁剪长视频为短视频（时间裁剪）;直接按则是画面尺寸裁剪。",
                    Toast.LENGTH_LONG).show();
        }
        initViews();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void hideWaitingDialog() {
        if (mWaitingDialog != null)
            mWaitingDialog.dismiss();
    }

    /**
     * Reuses one dialog: an old instance is dismissed, then reconfigured and shown again.
     */
    public void showWaitingDialog() {
        if (mWaitingDialog == null)
            mWaitingDialog = new ProgressDialog(this);
        else
            mWaitingDialog.dismiss();
        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitingDialog.setMessage("稍等,正在处理视频中...");
        mWaitingDialog.setIndeterminate(true);
        // Back and outside taps cannot close the dialog. Only the negative button reacts, and it
        // asks the native encoder to stop.
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                        .getString(R.string.cancel_it),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MainRepaintVideoActivity.this,
                                "取消处理任务，稍等...", Toast.LENGTH_SHORT).show();
                        // This only signals the native side. Hiding the dialog is left to the
                        // MSG_FINISH or MSG_ERROR that the worker thread sends after FFmpegCmd.run
                        // returns.
                        FFmpegCmd.nativeStopSave();
                    }
                }

        );
        mWaitingDialog.show();
    }

    /**
     * 将空格给去掉
     *
     * @param originPath 原始路径，如果为空格，以移动到destTempPath的路径
     * @return destPath: 移动到destTempPath路径
     */
    private String dealVideoSpacePath(String originPath, String destTempPath) {

        // Works in two modes. With destTempPath null: a path containing spaces is renamed to the
        // same path with spaces removed and that path is returned; otherwise the origin is
        // returned untouched. With destTempPath set and no spaces in origin: the file is moved to
        // destTempPath. For example, "/v/my clip.mp4" with null becomes "/v/myclip.mp4", and a
        // later call with ("/v/myclip.mp4", "/v/my clip.mp4") moves it back.
        String destPath = destTempPath;
        // When the origin has spaces, the space-stripped name wins even if destTempPath was given.
        if (originPath != null
                && (originPath.contains(" ") || originPath.contains(" "))) {
            destPath = originPath.replaceAll(" ", "");
        } else {
            if (destPath == null)
                return originPath;
        }
        // A failed rename or file creation is swallowed. The method then returns the intended
        // destination, not the origin.
        boolean success = false;
        File originFile = new File(originPath);
        File destFile = new File(destPath);
        // If the destination does not exist, an empty file is created there first, then the origin
        // is renamed onto it.
        if (destFile.exists()) {
            success = originFile.renameTo(destFile);
        } else {
            try {
                destFile.createNewFile();
                success = originFile.renameTo(destFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (success)
            return destFile.getAbsolutePath();
        else
            return destPath;

    }

    /**
     * Runs the delogo job on a new thread. With is264Decode true, the MediaCodec H.264 decoder is
     * used and a yuv420p format step is put in front of the filters. With false, the software
     * decoder and libx264 encoder are used and the audio stream is copied.
     */
    private void hwDealVideoRepaint(final String originFilePath,
                                    final String filters, final boolean is264Decode) {
        new Thread(new Runnable() {
            public void run() {
                // Output goes into the app's video directory under a freshly generated file name,
                // so an existing result is never the target.
                String fileName = FileUtils.generateFileName(
                        FileUtils.PREFIX_VIDEO, ".mp4");
                final String destPath = AllConstanceData
                        .getNamePath(AllConstanceData.VideoPathName)
                        + File.separator + fileName;
                // The input is first renamed to a path without spaces. It is moved back after the
                // job, whether the job succeeds or is cancelled.
                String originPath = MainRepaintVideoActivity.this
                        .dealVideoSpacePath(originFilePath, null);
                String command[];
                // The command is built as an argument array, so the comma-joined filter string
                // reaches FFmpeg as one argument.
                if (is264Decode) {
                    command = new String[]{"ffmpeg", "-vcodec",
                            "h264_mediacodec", "-y", "-i", originPath, "-vf",
                            "format=pix_fmts=yuv420p," + filters, "-y", destPath};

                } else {
                    command = new String[]{"ffmpeg", "-y", "-i", originPath,
                            "-vf", filters, "-vcodec", "libx264", "-acodec",
                            "copy", destPath};
                }
                // Both handlers share the main looper, and PROGRESS_BEGIN is queued first. The
                // dialog therefore exists before the first MSG_UPDATE writes into it.
                mHandler.sendEmptyMessage(PROGRESS_BEGIN);
                mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                // Blocks this worker thread until the job ends. Only return values 100 and 1 send
                // a follow-up message.
                int result = FFmpegCmd.run(command);
                if (result == 100) {
                    // The thumbnail is written before the media scan and before MSG_FINISH opens
                    // the result screen.
                    saveFinishVideoThumbnail(destPath, fileName);
                    ImageUtil.fileScan(MainRepaintVideoActivity.this, destPath);
                    // Here originPath is the space-free name and originFilePath the user's
                    // original, so this call moves the file back.
                    MainRepaintVideoActivity.this.dealVideoSpacePath(
                            originPath, originFilePath);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);
                } else if (result == 1) {
                    MainRepaintVideoActivity.this.dealVideoSpacePath(
                            originPath, originFilePath);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * Same flow as hwDealVideoRepaint, but the command is a single string. The watermark argument
     * must be complete FFmpeg options separated by single spaces.
     */
    private void dealVideoRepaint(final String originFilePath, final String watermark) {
        new Thread(new Runnable() {
            public void run() {
                String fileName = FileUtils.generateFileName(
                        FileUtils.PREFIX_VIDEO, ".mp4");
                final String outputPath = AllConstanceData
                        .getNamePath(AllConstanceData.VideoPathName)
                        + File.separator + fileName;

                // The %s slots take the input and output paths. Because the string is later split
                // on spaces, the input must already be free of spaces.
                String ffmpegCommand = "ffmpeg -y -i %s " + watermark + " %s";
                String originPath = MainRepaintVideoActivity.this
                        .dealVideoSpacePath(originFilePath, null);
                String commandOnlyDecode = String.format(ffmpegCommand,
                        originPath, outputPath);
                // Splitting on single spaces gives one argument per token. Any path or option
                // containing a space would be broken into several arguments.
                String command[] = commandOnlyDecode.split(" ");
                int commandlength = command.length;
                mHandler.sendEmptyMessage(PROGRESS_BEGIN);
                mProcessHandler.sendEmptyMessage(MSG_UPDATE);

                int result = FFmpegCmd.run(command);
                if (result == 100) {
                    saveFinishVideoThumbnail(outputPath, fileName);
                    ImageUtil.fileScan(MainRepaintVideoActivity.this, outputPath);
                    MainRepaintVideoActivity.this.dealVideoSpacePath(
                            originPath, originFilePath);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);
                } else if (result == 1) {
                    MainRepaintVideoActivity.this.dealVideoSpacePath(
                            originPath, originFilePath);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * Saves a preview frame of the output as "<name without extension>.jpg" in the image temp
     * directory; for example, "v123.mp4" becomes "v123.jpg". The name must contain a dot, or
     * substring throws.
     */
    private void saveFinishVideoThumbnail(String videoPath, String name) {
        String savePath = AllConstanceData
                .getNamePath(AllConstanceData.ImageTempPathName)
                + File.separator + name.substring(0, name.lastIndexOf(".")) + ".jpg";
        Bitmap bitmap = getVideoBitmap(videoPath);
        saveCurrentBitmap(bitmap, savePath);
    }

    /**
     * Returns "" when the bitmap is null or the temp directory cannot be made. Otherwise it
     * returns the path, even if writing failed with a caught IOException.
     */
    public String saveCurrentBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return "";
        }
        File destFile = new File(path);
        File tempDir = new File(AllConstanceData
                .getNamePath(AllConstanceData.ImageTempPathName));
        // Checking exists() first avoids calling mkdirs on a directory that is already there;
        // mkdirs returns false in that case.
        if (tempDir.exists() || tempDir.mkdirs()) {
            try {
                destFile.createNewFile();
                try (FileOutputStream fileOutputStream = new FileOutputStream(
                        destFile)) {
                    // The data is written in PNG format. PNG ignores the quality value, and the
                    // stream is closed by try-with-resources.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream);
                    fileOutputStream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            return "";
        return path;

    }

    /**
     * Returns null for a null or empty path; otherwise it opens the file through
     * MediaMetadataRetriever.
     */
    private Bitmap getVideoBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = Uri.fromFile(new File(path));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, uri);
        // The no-argument getFrameAtTime lets the retriever pick a representative frame rather
        // than a fixed time.
        return retriever.getFrameAtTime();
    }

    /**
     * Looks up views, attaches listeners, loads the intent video if there is one, and schedules
     * the picker to open.
     */
    private void initViews() {
        mDurationTextView = (TextView) findViewById(R.id.duration);
        mPlayedTextView = (TextView) findViewById(R.id.has_played);
        mCutBtn = (ImageButton) findViewById(R.id.cut);
        mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause);
        mPlaySelectBtn = (ImageButton) findViewById(R.id.play_select);
        mSaveButton = (Button) findViewById(R.id.saveButton);
        coverPaintView = (CoverPaintDrawView) findViewById(R.id.cover_paint);
        mDrawBackButton = (ImageButton) findViewById(R.id.draw_back);
        mDrawTowardButton = (ImageButton) findViewById(R.id.draw_toward);
        mDrawClearButton = (ImageButton) findViewById(R.id.draw_clear);
        mRepaintDrawControlLayout = (RelativeLayout) findViewById(R.id.repaint_draw_layout);
        mDrawBackButton.setOnClickListener(new MyDrawListener());
        mDrawTowardButton.setOnClickListener(new MyDrawListener());
        mDrawClearButton.setOnClickListener(new MyDrawListener());
        mVideoView = (MyVideoView) findViewById(R.id.vv);
        // The intent path is loaded only when no video is loaded yet, which is indicated by a
        // video height of 0.
        if (!TextUtils.isEmpty(mCurrentVideoPath)) {
            if (mVideoView.getVideoHeight() == 0)
                mVideoView.setVideoPath(mCurrentVideoPath);
            mPlayPauseBtn.setImageResource(R.drawable.stop_red);
        } else {
            mPlayPauseBtn.setImageResource(R.drawable.play_red);
        }
        mPlaySelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectMedia();
            }
        });
        mCutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the draw control bar. Any state other than INVISIBLE, including GONE,
                // switches it to INVISIBLE.
                if (mRepaintDrawControlLayout.getVisibility() == View.INVISIBLE) {
                    mRepaintDrawControlLayout.setVisibility(View.VISIBLE);
                } else {
                    mRepaintDrawControlLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        mSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainRepaintVideoActivity.this.saveRepaintVideo();
            }
        });
        mPlayPauseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                doPlayOrPause();
            }
        });
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek the player. setProgress from the position loop reports
                // fromUser false, so it does not feed back into seekTo.
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
            }
        });

        // Runs once the player knows the video's size and duration. It fits the view, sets the
        // seek range and total time label, then starts playback.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                setVideoScale(SCREEN_DEFAULT);
                int duration = mVideoView.getDuration();
                Log.d("onCompletion", duration + "");
                // The seek bar range is the duration in milliseconds, matching the units of
                // getCurrentPosition and seekTo.
                mSeekBar.setMax(duration);
                // Converts to seconds before splitting; for example, 125000 ms becomes 125 s,
                // which is shown as 00:02:05.
                duration /= 1000;
                int minute = duration / 60;
                int hour = minute / 60;
                int second = duration % 60;
                minute %= 60;
                mDurationTextView.setText(String.format("%02d:%02d:%02d", hour,
                        minute, second));
                mVideoView.start();
                mPlayPauseBtn.setImageResource(R.drawable.pause);
                // This starts the position update loop.
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }

        });
        // Returning true consumes every touch on the video view, so its own touch handling never
        // runs.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                return true;
            }
        });

        // Opens the picker automatically 300 ms after the views are set up.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                openSelectMedia();
            }
        }, 300);
    }

    /**
     * The picker is limited to a single video; the result comes back through onActivityResult with
     * REQUEST_MEDIA_SELECT_VIDEO.
     */
    public void openSelectMedia() {
        MediaPickerActivity.open(this, REQUEST_MEDIA_SELECT_VIDEO,
                new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build());
    }

    /**
     * Whole seconds of the loaded video, truncated; for example, 59999 ms gives 59.
     */
    private int getCurrentVideoDurationSecond() {
        return mVideoView.getDuration() / 1000;
    }

    /**
     * For example, 3725 seconds gives minute = 62 and hour = 1; after the modulo, second = 5 and
     * minute = 2, giving "01:02:05".
     */
    private String getFormatVideoTime(int second) {
        int minute = second / 60;
        int hour = minute / 60;
        second %= 60;
        minute %= 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Turns each overlay rectangle into a delogo filter in video pixels, joined by commas. Saving
     * is refused when there are no boxes or more than two, and free-count or account checks run
     * before the MediaCodec job starts.
     */
    public void saveRepaintVideo() {
        ArrayList<DrawTool> arrayList = coverPaintView.getAllDrawToolsList();
        StringBuffer filters = new StringBuffer();
        // Scale is video pixels per view pixel. For example, a 1920x1080 video shown in a 960x540
        // view gives 2.0 on both axes.
        float widthScale = mVideoView.getVideoWidth()
                / (float) mVideoView.getWidth();
        float heightScale = mVideoView.getVideoHeight()
                / (float) mVideoView.getHeight();
        L.l("===============repaint scale width:" + widthScale
                + "=====scale height:" + heightScale);
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            DrawTool drawTool = arrayList.get(i);
            // Rectangles may be dragged in any direction, so the corners are normalized first.
            Rect rect = getRealRect((int) drawTool.startX,
                    (int) drawTool.startY, (int) drawTool.endX,
                    (int) drawTool.endY);
            // With scale 2, a view box from (100,50) to (300,150) becomes x=200, y=100, w=400,
            // h=200. Start values are kept at 1 or more.
            int startX = Max((int) (rect.x * widthScale), 1);
            int startY = Max((int) (rect.y * heightScale), 1);
            int width = (int) (rect.width * widthScale);
            int height = (int) (rect.height * heightScale);
            // Keeps the box one pixel inside the right and bottom edges. For example, startX 1800
            // and width 200 on a 1920-wide video gives width 119, so the box ends at 1919.
            if (startX + width >= mVideoView.getVideoWidth()) {
                width = mVideoView.getVideoWidth() - startX - 1;
            }
            if (startY + height >= mVideoView.getVideoHeight()) {
                height = mVideoView.getVideoHeight() - startY - 1;
            }
            // A comma follows every filter except the last one.
            String filterOne = "delogo=x=" + startX + ":y=" + startY + ":w="
                    + width + ":h=" + height + "" + (i == size - 1 ? "" : ",");
            if (i > 0) {
                filterOne = "delogo=x=" + startX + ":y=" + startY + ":w="
                        + width + ":h=" + height + (i == size - 1 ? "" : ",");
            }
            filters.append(filterOne);

        }
        // Zero boxes, or more than two, only shows a toast; nothing is encoded.
        if (size > 0) {
            if (size > 2) {
                Toast.makeText(this,
                                "画框不能超过2个，否则计算成指数增长,内存不够导致崩溃。", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // While the stored count is below the free limit, it is incremented and the save
                // goes ahead. Past the limit, adjustUserRules must pass.
                if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
                    KuaiquConfig.setRepaintVideoSaveCount(this,
                            KuaiquConfig.getRepaintVideoSaveCount(this) + 1);
                } else {
                    if (!adjustUserRules()) {
                        return;
                    }
                }
                // The save always takes the MediaCodec path with the filters built above.
                hwDealVideoRepaint(mCurrentVideoPath, filters.toString(), true);
            }
        } else
            Toast.makeText(this, "没有处理的地方,请先在水印上画一个标记框!", Toast.LENGTH_SHORT)
                    .show();

    }

    /**
     * Builds a rectangle from two corners in any order. For example, (300,50) and (100,150) give
     * x=100, y=50, width=200, height=100.
     */
    public Rect getRealRect(int firstPressedX, int firstPressedY,
                            int moveLastX, int moveLastY) {
        Rect rect = new Rect();
        int startX = Math.min(firstPressedX, moveLastX);
        int endX = Math.max(firstPressedX, moveLastX);
        int startY = Math.min(firstPressedY, moveLastY);
        int endY = Math.max(firstPressedY, moveLastY);
        rect.x = startX;
        rect.y = startY;
        rect.width = endX - startX;
        rect.height = endY - startY;
        return rect;
    }

    /**
     * Shows a centered, focusable popup with two buttons. Each button dismisses the popup and
     * starts hwDealVideoRepaint with the MediaCodec path and the given filter.
     */
    public void showSaveMethodPopupWindow(Context context, View parent,
                                          final String filter) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.popup_decode_menu, null);

        Button softDecodeButton = (Button) view.findViewById(R.id.soft_decode);
        Button hardDecodeButton = (Button) view.findViewById(R.id.hard_decode);
        softDecodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listeners read hardDecodePopupWindow only when clicked, and by then it has
                // been assigned below.
                if (hardDecodePopupWindow.isShowing()
                        && hardDecodePopupWindow != null) {
                    hardDecodePopupWindow.dismiss();
                }
                hwDealVideoRepaint(mCurrentVideoPath, filter, true);
            }

        });
        hardDecodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hardDecodePopupWindow.isShowing()
                        && hardDecodePopupWindow != null) {
                    hardDecodePopupWindow.dismiss();
                }
                hwDealVideoRepaint(mCurrentVideoPath, filter, true);
            }

        });

        // The final true makes the popup focusable, so it takes key input while open.
        hardDecodePopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        hardDecodePopupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's normal handling.
        hardDecodePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        hardDecodePopupWindow.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.xiangce_bg));
        // parent serves only as the window token; the popup is centered with no offset.
        hardDecodePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * A popup version of the draw controls: clear removes all boxes, and back and recover call
     * setRebackDraw with true and false, the same as MyDrawListener.
     */
    public void showMenuPopupWindow(Context context, View parent) {

        View view = LayoutInflater.from(context).inflate(
                R.layout.popup_repaint_video_menu, null);

        Button clearButton = (Button) view.findViewById(R.id.clear);
        Button backDrawButton = (Button) view.findViewById(R.id.back_draw);
        Button recoverButton = (Button) view.findViewById(R.id.recover);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.clearDrawTool();
            }
        });
        backDrawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(true);
            }
        });
        recoverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(false);
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.xiangce_bg));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Three gates, checked in order: logged in, VIP, and a decrypted rule set that allows video
     * watermark work. The first failure shows a toast and returns false; the login and VIP
     * failures also open the matching screen.
     */
    private boolean adjustUserRules() {
        if (!LoginUserManager.isLogin()) {
            Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT)
                    .show();
            startActivity(new Intent(this, LoginUserActivity.class));
            return false;
        }
        if (!LoginUserManager.isVIP()) {
            startActivity(new Intent(this, BuyVipActivity.class));
            Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // The user's rules are decrypted with their web token before RulesAccessManager checks
        // them.
        if (!RulesAccessManager.hasVipVideoWatermark(SecurityUtil
                .decrypt(LoginUserManager.getLogingUser().getRules(),
                        LoginUserManager.getLogingUser().getWebToken()))) {
            Toast.makeText(this, R.string.need_to_vip_rules,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Results other than RESULT_OK are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOAD_FROM_VIDEO:
                    L.l("=====from video======");
                    if (data != null) {
                        final String path = data.getStringExtra(KEY_PATH);
                        // A different non-empty path replaces the video and rewinds to 0. Unlike
                        // the picker branch, it keeps the existing boxes.
                        if (mCurrentVideoPath == path) {
                            mPlayPauseBtn.setImageResource(R.drawable.play_red);
                        } else {
                            if (!TextUtils.isEmpty(path)) {
                                mCurrentVideoPath = path;
                                mVideoView.setVideoPath(path);
                                mPlayedTime = 0;
                                mVideoView.seekTo(0);
                                mPlayPauseBtn.setImageResource(R.drawable.play_red);
                            }
                        }
                    }
                    break;
                // The picker is opened for one video only, but the loop applies the same handling
                // to each returned item.
                case REQUEST_MEDIA_SELECT_VIDEO:
                    L.l("=====from select video======");
                    mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);

                    // When the selection is the same as the current path, only the play icon is
                    // reset.
                    if (mMediaSelectedList != null) {
                        for (MediaItem item : mMediaSelectedList) {
                            String toDirVideoPath = item.getPathOrigin(MainRepaintVideoActivity.this);
                            if (TextUtils.equals(mCurrentVideoPath, toDirVideoPath)) {
                                mPlayPauseBtn.setImageResource(R.drawable.play_red);
                            } else {
                                if (!TextUtils.isEmpty(toDirVideoPath)) {
                                    mCurrentVideoPath = toDirVideoPath;
                                    mVideoView.setVideoPath(toDirVideoPath);
                                    mPlayedTime = 0;
                                    mVideoView.seekTo(0);
                                    // clear the tool tip when select another video.
                                    coverPaintView.clearDrawTool();
                                    // The default box is added 200 ms later, through
                                    // DEFAULT_COVER_PAINT.
                                    myHandler.sendEmptyMessageDelayed(DEFAULT_COVER_PAINT, 200);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resizes the overlay to the video view and gives it a blank ALPHA_8 bitmap of the same size,
     * so box coordinates are view pixels. saveRepaintVideo relies on this when it scales them.
     */
    private void updateCoverPaintView(boolean setDefaultOption) {
        coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight());
        // createBitmap needs a positive width and height, so the video view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(mVideoView.getWidth(),
                mVideoView.getHeight(), Bitmap.Config.ALPHA_8);
        coverPaintView.setBackgroundBitmap(bitmap, AbstractDrawView.SHOW_TYPE.SCALE,
                AbstractDrawView.POSITION.CENTER_CENTER);
        // A fresh REPAINT_VIDEO_STYLE tool at alpha 80 replaces whatever tool was set before.
        coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                MainRepaintVideoActivity.this, DrawToolFactory.REPAINT_VIDEO_STYLE));
        coverPaintView.setDrawToolAlpha(80);
        if (setDefaultOption) {
            coverPaintView.addDefaultRepaintVideoDrawTool();
        }
    }

    /**
     * Fires on every focus gain or loss; only the first resulting SHOW_COVER_PAINT does any setup.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        L.l("=============onWindowFocus======");
        myHandler.sendEmptyMessage(SHOW_COVER_PAINT);
    }

    /**
     * Builds "<name before the first dot>-<start>-<end>". For example, "/a/clip.v1.mp4" with 2 and
     * 5 gives "clip-2-5"; a name with no dot gives "gif-2-5".
     */
    private String generateGifName(String path, int startTime, int endTime) {
        String name = new File(path).getName();
        // Uses indexOf, not lastIndexOf, so everything from the first dot on is dropped.
        int dot = name.indexOf('.');
        String result = dot == -1 ? "gif" : name.substring(0, dot);
        result += "-" + startTime + "-" + endTime;
        return result;
    }

    /**
     * Starts or pauses the player based on isPaused and swaps the icon to match.
     */
    private void doPlayOrPause() {
        if (isPaused) {
            mVideoView.start();
            mPlayPauseBtn.setImageResource(R.drawable.stop_red);
        } else {
            mVideoView.pause();
            mPlayPauseBtn.setImageResource(R.drawable.play_red);
        }
        // Flipped after acting, so the next click does the opposite.
        isPaused = !isPaused;
    }

    /**
     * First overlay setup, done only when the video view has a width. It uses RECT_FILL_STYLE;
     * UPDATE_COVER_PAINT later replaces it with REPAINT_VIDEO_STYLE.
     */
    private void setCoverPaintViewAbout() {
        if (firstTimeTag) {
            if (mVideoView.getWidth() > 0) {
                coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(mVideoView.getWidth(),
                        mVideoView.getHeight(), Bitmap.Config.ALPHA_8);

                coverPaintView.setBackgroundBitmap(bitmap, AbstractDrawView.SHOW_TYPE.SCALE,
                        AbstractDrawView.POSITION.CENTER_CENTER);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
                        MainRepaintVideoActivity.this, DrawToolFactory.RECT_FILL_STYLE));
                coverPaintView.setDrawToolAlpha(80);
            }
            // Cleared even when the width was 0, so later focus changes never retry this setup.
            firstTimeTag = false;
        }
    }

    /**
     * Saves the position before pausing so that onResume can seek back to it.
     */
    protected void onPause() {
        mPlayedTime = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mPlayPauseBtn.setImageResource(R.drawable.stop_red);
        super.onPause();
    }

    /**
     * Refreshes the screen size, returns to the saved position and resumes playback.
     */
    protected void onResume() {
        // Runs before playback resumes, so setVideoScale in onPrepared sees the current screen
        // size.
        getScreenSize();
        mVideoView.seekTo(mPlayedTime);
        mVideoView.start();
        // The icon changes only when a video is loaded, indicated by a non-zero height.
        if (mVideoView.getVideoHeight() != 0)
            mPlayPauseBtn.setImageResource(R.drawable.stop_red);
        super.onResume();
    }

    /**
     * Stops the self-reposting position loop so it no longer touches the views after the activity
     * is destroyed.
     */
    protected void onDestroy() {
        myHandler.removeMessages(PROGRESS_CHANGED);
        super.onDestroy();
    }

    /*
     * 得到屏幕的宽度和高度
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
    }

    // 原始比例播放时保持视频宽高比例
    private void setVideoScale(int flag) {
        // Fits the video into the screen area between the title bar and the bottom bar while
        // keeping its aspect ratio. Only SCREEN_DEFAULT does anything.
        if (flag == SCREEN_DEFAULT) {
            int videoWidth = mVideoView.getVideoWidth();
            int videoHeight = mVideoView.getVideoHeight();
            int width = mScreenWidth;
            int height = mScreenHeight - titleMenuLayout.getHeight() - bottomSettingLayout.getHeight();
            // for compatibility, we adjust size based on aspect ratio
            if (videoWidth > 0 && videoHeight > 0) {
                // Cross-multiplying compares aspect ratios without floats. A 720x1280 video in a
                // 1080x1500 area gives 1080000 < 1382400, so width = 1500*720/1280 = 843. A
                // 1920x1080 video gives 2880000 > 1166400, so height = 1080*1080/1920 = 607.
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            }
            // Once the view size is applied, UPDATE_COVER_PAINT rebuilds the overlay to match it.
            mVideoView.setVideoScale(width, height);
            L.l("size: [" + width + ", " + height + "]");
            myHandler.sendEmptyMessage(UPDATE_COVER_PAINT);
        }

    }

    /**
     * Writes through L.l only while DEBUG is true.
     */
    private void logd(String txt) {
        if (DEBUG) {
            L.l(txt);
        }
    }

    /**
     * Integer maximum; saveRepaintVideo uses it to keep box start values at 1 or more.
     */
    private int Max(int x, int y) {
        return x > y ? x : y;
    }

    private int Min(int x, int y) {
        return x > y ? y : x;
    }

    /**
     * Each draw button gets its own instance. The clicked view is compared with the stored button
     * fields to choose undo, clear or redo.
     */
    class MyDrawListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == mDrawBackButton) {
                coverPaintView.setRebackDraw(true);
            } else if (v == mDrawClearButton) {
                coverPaintView.clearDrawTool();
            } else if (v == mDrawTowardButton) {
                coverPaintView.setRebackDraw(false);
            }
        }
    }


}
