/*
 * Plays one video passed in by the launching intent and lets VIP users download it. onCreate
 * builds the player and controller, wires the buttons, hooks the SurfaceView, binds
 * DownloadService and registers downloadReceiver. onResume then sets the data source,
 * surfaceCreated prepares the player asynchronously, and onBufferingUpdate starts playback once
 * data arrives unless the user has paused. The activity itself is the MediaPlayerControl that the
 * controller calls back into. On each download broadcast the receiver reacts to the reported
 * state, and once a download ends it scans the file into the media library and writes a frame of
 * it as a cover image beside it.
 */
package com.syvolin.wscamera.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.download.DownloadService;
import com.syvolin.moutianshuiyinwang.download.DownloaderServiceConnection;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.utils.FileUtils;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPlayActivity extends AppCompatActivity implements MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback {

    /**
     * Last percentage reported to onBufferingUpdate and returned to the controller by
     * getBufferPercentage; 0 until the first update arrives.
     */
    private int bufferPercentage = 0;
    // Set by a pause and cleared by a start, so buffering does not undo the pause.
    private boolean pausedByUser = false;
    private Video video;
    private MediaController controller;
    private MediaPlayer mediaPlayer;
    private Button playButton;
    private Button finishButton;
    private Button downloadButton;
    private DownloaderServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.video_lay);
        // Created empty here: its data source is set only in onResume, and it is released and
        // nulled in onDestroy.
        mediaPlayer = new MediaPlayer();
        controller = new MediaController(this);
        controller.setAnchorView(findViewById(R.id.root_ll));
        // The controller and the play button below both start hidden, so playback begins from
        // onBufferingUpdate rather than from a tap.
        controller.setVisibility(View.INVISIBLE);
        playButton = (Button)findViewById(R.id.play_button);
        finishButton = (Button)findViewById(R.id.return_play_video);
        downloadButton = (Button)findViewById(R.id.download_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        playButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the write/read permission check fails, this click does nothing further.
                if (PermissionUtils.haveWriteRead(VideoPlayActivity.this,VideoPlayActivity.this,0,false)) {
                    // 必须是VIP用户，才能下载视频,group_id是9，就是VIP用户
                    if (LoginUserManager.isLogin()&& LoginUserManager.getLogingUser().getGroupId()==9){
                        if (video != null) {
                            String videoUrl = video.getVideoUrl();
                            if (videoUrl != null) {
                                // The service saves under the video directory; the receiver later
                                // rebuilds the saved path from that same directory and the name
                                // carried in the broadcast.
                                String fileName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, ".mp4");
                                // connection is assigned later in onCreate, and that runs before
                                // any click can arrive, so it is set by the time this line
                                // executes.
                                connection.beginDownload(videoUrl, AllConstanceData.getNamePath(AllConstanceData.VideoPathName), fileName);
                            }
                        }
                    }else if(LoginUserManager.isLogin()) //已登录但不是VIP
                        Toast.makeText(VideoPlayActivity.this,"您不是VIP，请到【我的】升级VIP！",Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(VideoPlayActivity.this,"请先登录且是VIP才能下载！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // Registers this activity as the surface callback, so the player gets its display and is
        // prepared in surfaceCreated rather than here.
        initSurfaceView();

        //初始化下载监听
        connection = DownloaderServiceConnection.instance(this);
        //绑定下载服务,用来获取下载进度.
        bindService(new Intent(getApplicationContext(), DownloadService.class), connection, Context.BIND_AUTO_CREATE);
        //注册广播接收.监听下载服务中的下载进度.同时调用相应提示框.
        IntentFilter intentFilter = new IntentFilter();
        // Only DOCIN_ACTION_DOWN broadcasts reach downloadReceiver; onDestroy unregisters it to
        // match this call.
        intentFilter.addAction(DownloadService.DOCIN_ACTION_DOWN);
        registerReceiver(downloadReceiver, intentFilter);
    }
    /**
     * Writes the bitmap as a PNG to images_path and returns that path. It returns "" when the
     * bitmap is null, when the video directory cannot be created, or when writing throws
     * IOException. It creates the video directory rather than the parent of images_path; the
     * receiver passes a path inside that directory, so the two are the same.
     */
    public String saveCurrentBitmap(Bitmap bitmap, String images_path) {
        if (bitmap == null)
            return "";
        File images_path_file = new File(images_path);
        File file = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));

        if (!file.exists()) {
            if (!file.mkdirs()) {
                return "";
            }

        }

        try {
            // createNewFile returns false if the file already exists; the stream below then
            // overwrites it.
            images_path_file.createNewFile();

            try (FileOutputStream out = new FileOutputStream(images_path_file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return images_path;
    }
    /**
     * Returns null for a null or empty path. Otherwise it opens the local file at srcPath and
     * returns the frame that getFrameAtTime picks when it is given no time.
     */
    private Bitmap getVideoBitmap(String srcPath) {
        if (TextUtils.isEmpty(srcPath))
            return null;
        Uri data = Uri.fromFile(new File(srcPath));
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(this, data);
        return media.getFrameAtTime();
    }
    private void initSurfaceView() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.controll_surfaceView);
        surfaceView.setZOrderOnTop(false);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The Video arrives as a Serializable extra under the key "video_url". If the extra,
            // the Video or its URL is missing, the player is given no data source.
            Intent intent = getIntent();
            if (intent != null) {
                video = (Video) intent.getSerializableExtra("video_url");
                if (video != null) {
                    String url = video.getVideoUrl();
                    if (url != null) {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setOnBufferingUpdateListener(this);
                        controller.setMediaPlayer(this);

                        controller.setEnabled(true);

                    }
                }
            }
        } catch (Exception e) {
            // Any exception from setDataSource, such as IOException, is printed and swallowed, so
            // the activity stays open without playback.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the player only if it is playing. In MediaPlayer's state model a stopped player
        // must be prepared again before start.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player here is why start and pause check for null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Undoes the bindService and registerReceiver calls made in onCreate.
        unbindService(connection);
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Called repeatedly while the stream loads. Each update with a positive percent calls
        // start again unless the user has paused; for updates of 0, 5 and 12, playback starts on 5
        // and start is called again on 12.
        bufferPercentage = percent;
        if (percent > 0 && !pausedByUser) {
            start();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void start() {
        // Clears the flag first, so later buffering updates may restart playback.
        pausedByUser = false;
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    @Override
    public void pause() {
        pausedByUser = true;
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        // This also decides what the play button does: true makes a click pause, false makes it
        // start.
        if (mediaPlayer.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean canPause() {
        // canPause and both seek checks return true, so the controller enables pause and seeking
        // in both directions.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached before prepareAsync so decoded frames have a surface to draw on.
        mediaPlayer.setDisplay(holder);
        // A paused player is still prepared and goes on from where it stopped.
        if (!pausedByUser)
            mediaPlayer.prepareAsync();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void setMainProgress(int progress) {

    }

    /**
     * Each broadcast carries a file name, a state tag and a percentage. A missing tag reads as -1
     * and a missing percentage reads as 0.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取广播中的数据
            //文件名字.
            String name = intent.getStringExtra("name");
            // 获取下载状态的标识.
            int tag = intent.getIntExtra("tag", -1);
            //下载的百分比.
            int currentvalue = intent.getIntExtra("current_value", 0);
            //下载完成后的文件路径.
            String savePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + name;
            // BEGIN_DOWNLOAD shows the begin-download string as a toast.
            if (tag == DownloadService.BEGIN_DOWNLOAD) {
                // 刷新progress
                String hint = getResources().getString(R.string.begin_download);
                Toast.makeText(VideoPlayActivity.this, hint, Toast.LENGTH_SHORT).show();
                setMainProgress(currentvalue);

            } else if (tag == DownloadService.END_DOWNLOAD) {
                // On END_DOWNLOAD the file at savePath is complete; the scan and cover steps below
                // read it.
                String hint = getResources().getString(R.string.success_download);
                hint += "保存在作品库！";
                Toast.makeText(VideoPlayActivity.this, hint, Toast.LENGTH_SHORT).show();
                setMainProgress(currentvalue);
                //保存后，把作品库中增加
                ImageUtil.fileScan(VideoPlayActivity.this, savePath);
                //增加作品库显示图片，需要保存图片放在作品库文件夹中
                String saveBitmapPath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator
                        + savePath.substring(savePath.lastIndexOf(File.separator) + 1, savePath.lastIndexOf("."));
                // saveBitmapPath is savePath with its extension removed; a name of "v1.mp4" gives
                // "<video dir>/v1". The name must contain a dot after the last separator, or the
                // substring bounds are invalid. The chosen frame is then saved there as a PNG
                // whose file name has no extension.
                saveCurrentBitmap(getVideoBitmap(savePath), saveBitmapPath);

            } else if (tag == DownloadService.DOWNLOAD_ING) {
                //为下载状态
                L.l("=======current_value:" + currentvalue);
                setMainProgress(currentvalue);
            }
        }

    };
}
