/*
 * Runs file downloads requested through a bound binder on a pool of five threads, writing each
 * URL's body to showName under savePath. Worker threads never build notifications themselves:
 * down_file sends Messages to the handler, which maps each stage to one of three notification
 * builders and posts the result under an id kept per file name. The start and the end of each
 * download are also announced by a broadcast carrying the name and the stage. onCreate must run
 * initBind before onBind can hand out a non-null stub.
 */
package com.syvolin.moutianshuiyinwang.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.ui.FontManagerActivity;
import com.syvolin.wscamera.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
    /**
     * Action of the state broadcasts; receivers read the "name" and "tag" extras, where tag is one
     * of the three stage codes below.
     */
    public static String DOCIN_ACTION_DOWN = "com.mouteam.download";
    /**
     * The stage codes serve both as Message.what for the handler and as the broadcast tag.
     */
    public static final int BEGIN_DOWNLOAD = 0;
    public static final int DOWNLOAD_ING = 1;
    public static final int END_DOWNLOAD = 2;
    private DownloaderInterface.Stub mBind;

    public NotificationManager mNotificationManager;

    private Context mContext;

    private boolean isStop = false;

    /**
     * Maps a file name to its notification id, so all stages of one download replace each other in
     * one notification.
     */
    private HashMap<String, Integer> mNotificationIds = new HashMap<>();

    /**
     * At most five downloads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);

    @Override
    public IBinder onBind(Intent intent) {
        return mBind;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mContext = getApplicationContext();
        initBind();
    }


    /**
     * A Handler built without a Looper uses the Looper of the thread constructing the service,
     * which Android does on the main thread, so notifications are built and mNotificationIds is
     * touched there in the shown code.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case BEGIN_DOWNLOAD:
                        notificationDownload(BEGIN_DOWNLOAD, msg.arg1, (String) msg.obj);
                        break;
                    case DOWNLOAD_ING:
                        notificationDownload(DOWNLOAD_ING, msg.arg1, (String) msg.obj);
                        break;
                    case END_DOWNLOAD:
                        notificationDownload(END_DOWNLOAD, msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;

                }
            }
        }

    };

    /**
     * state selects the stage and progress is the percentage for DOWNLOAD_ING. Any other state
     * leaves the notification null.
     */
    public void notificationDownload(int state, int progress, String showName) {
        // A state other than the three codes passes null to notify.
        Notification notification = null;
        if (state == BEGIN_DOWNLOAD) {
            notification = createDownloadProgressNotification(showName);
        } else if (state == DOWNLOAD_ING) {
            notification = startDownloadProgressNotification(showName, progress);

        } else if (state == END_DOWNLOAD) {
            notification = finishDownloadFinishNotification(showName);
        }

        // Each file name keeps its own notification id
        int notificationId;
        // Ids start at 1 in order of first sight: "a.ttf" gets 1, then "b.ttf" gets 2, and later
        // messages for "a.ttf" reuse 1.
        if (!mNotificationIds.containsKey(showName)) {
            notificationId = mNotificationIds.size() + 1;
            mNotificationIds.put(showName, notificationId);
        } else {
            notificationId = mNotificationIds.get(showName);
        }
        mNotificationManager.notify(notificationId, notification);

    }

    /**
     * Builds the auto-cancelling last notification, whose text is showName followed by the success
     * string; tapping it opens FontManagerActivity.
     */
    private Notification finishDownloadFinishNotification(String showName) {
        StringBuffer sb = new StringBuffer(showName);
        String success = mContext.getResources().getString(R.string.download_sucess);
        Intent intent = initIntent(showName);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        Notification notification;
        // Before Jelly Bean the builder only offers getNotification(); build() exists from that
        // level on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(mContext).setAutoCancel(true)
                    .setContentTitle(mContext.getResources().getString(com.syvolin.R.string.app_name))
                    .setContentText(sb.append(success))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis())
                    .getNotification();
        } else {
            notification = new Notification.Builder(mContext).setAutoCancel(true)
                    .setContentTitle(mContext.getResources().getString(com.syvolin.R.string.app_name))
                    .setContentText(sb.append(success))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis())
                    .build();
        }
        return notification;
    }

    public Intent initIntent(String showName) {
        Intent intent = new Intent(mContext, FontManagerActivity.class);
        // A data URI that differs on each call keeps intents built at different times from
        // comparing equal, so each can get its own PendingIntent even though the request code and
        // flags are both 0.
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        return intent;
    }

    public static Uri getUri(String path) {
        return Uri.fromFile(new File(path));

    }

    @SuppressWarnings("deprecation")
    private Notification startDownloadProgressNotification(String showName, int newProgress) {
        RemoteViews rvDownload = new RemoteViews(
                getPackageName(), R.layout.download_notification);
        rvDownload.setTextViewText(R.id.download_notification_title, showName);
        // A negative progress shows an indeterminate bar with empty text; 42 shows "42%" with the
        // bar at 42 of 100.
        if (newProgress < 0) {
            rvDownload.setTextViewText(R.id.download_notification_progress_text, "");
            rvDownload.setProgressBar(R.id.download_notification_progress_bar,
                    100, 0, true);
        } else {
            rvDownload.setTextViewText(R.id.download_notification_progress_text,
                    newProgress + "%");
            rvDownload.setProgressBar(R.id.download_notification_progress_bar,
                    100, newProgress, false);
        }
        // The pending intent wraps an empty Intent, so tapping the progress notification names no
        // target.
        PendingIntent pend = PendingIntent.getActivity(this, 0, new Intent(), 0);
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        // The ongoing flag keeps the notification from being swiped away while the download runs;
        // the END notification later replaces it under the same id.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = rvDownload;
        notification.contentIntent = pend;
        return notification;
    }

    @SuppressWarnings("deprecation")
    private Notification createDownloadProgressNotification(String showName) {
        RemoteViews rvDownload = new RemoteViews(
                getPackageName(), R.layout.download_notification);
        rvDownload.setTextViewText(R.id.download_notification_title, showName);
        rvDownload.setTextViewText(R.id.download_notification_progress_text, "");
        rvDownload.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);
        PendingIntent pend = PendingIntent.getActivity(this, 0, new Intent(), 0);
        Notification notification = new Notification();
        // The start notification shows the app logo, while progress updates show the system
        // download icon.
        notification.icon = R.drawable.logo;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = rvDownload;
        notification.contentIntent = pend;
        return notification;
    }

    public void initBind() {
        mBind = new DownloaderInterface.Stub() {
            @Override
            public void beginDownload(String file_url, String savePath, String showName) throws RemoteException {
                // Only queues the work, so a binder call returns before any bytes are fetched.
                downloadFile(file_url, savePath, showName);
            }
        };
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i("TAG", "Services onStart");
        super.onStart(intent, startId);
    }

    /**
     * Returns at once. The download and its errors stay on the pool thread, and IOExceptions are
     * printed (down_file has already removed what a download cut short left).
     */
    public void downloadFile(final String file_url, final String savePath, final String showName) {
        executorService.submit(new Runnable() {
            public void run() {

                try {
                    down_file(file_url, savePath, showName);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void onDestroy() {
        Log.i("TAG", "Services onDestory");
        isStop = true;
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * Streams url into savePath/showName on the calling pool thread, reporting BEGIN, throttled
     * DOWNLOAD_ING and END through the handler, and BEGIN and END by broadcast as well.
     */
    public void down_file(String url, String savePath, String showName) throws IOException {
        // The first progress report comes no sooner than one second after the start.
        long nextUpdate = System.currentTimeMillis() + 1000;

        File saveFile = new File(savePath + File.separator + showName);
        // A showName such as "../x" resolves outside savePath and is rejected before any network
        // access.
        if (!isInsideDirectory(new File(savePath + File.separator), saveFile)) {
            throw new IOException("invalid file name: " + showName);
        }

        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        // getContentLength gives -1 when the length is unknown, so such responses are refused with
        // a RuntimeException, which downloadFile's IOException handler does not catch; the pool
        // keeps it in the Future that downloadFile discards.
        int fileSize = conn.getContentLength();// 根据响应获取文件大小
        if (fileSize <= 0) {
            is.close();
            throw new RuntimeException("download file error!");
        }
        if (is == null) {
            throw new RuntimeException("stream is null!");
        }

        // An existing file with the same name is overwritten.
        FileOutputStream fos = new FileOutputStream(saveFile);// 创建输出流
        byte[] buf = new byte[10240];
        int len = 0;
        int downloaded = 0;
        // Progress 0 with BEGIN creates the indeterminate bar before the first byte is read.
        sendMsg(downloaded, showName, BEGIN_DOWNLOAD);
        sendStateBroadcast(showName, BEGIN_DOWNLOAD);
        try {
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);

                downloaded = downloaded + len;
                // Dividing in double keeps downloaded * 100 from overflowing int past about 21 MB.
                // For example, 5120 of 10240 bytes gives 50.
                final int progress = (int) ((double) (downloaded) / fileSize * 100);
                long now = System.currentTimeMillis();

                // Report progress at most once per second
                if (now > nextUpdate) {
                    nextUpdate = now + 1000;
                    sendMsg(progress, showName, DOWNLOAD_ING);
                }


            }
        } catch (IOException e) {
            // A download cut short leaves neither its partial file nor its ongoing notification.
            fos.close();
            saveFile.delete();
            // The cancel is posted to the same queue after the BEGIN message, so the id for
            // showName has already been assigned when it runs.
            handler.post(new Runnable() {
                public void run() {
                    mNotificationManager.cancel(mNotificationIds.get(showName));
                }
            });
            is.close();
            throw e;
        }

        // END carries fileSize as its progress, but the finish builder does not use it.
        sendMsg(fileSize, showName, END_DOWNLOAD);
        sendStateBroadcast(showName, END_DOWNLOAD);
        try {

            // The streams are closed only after END has been reported; a failure while closing is
            // only logged.
            is.close();
            fos.flush();
            fos.close();

        } catch (Exception e) {
            L.l("tag====", "error: " + e.getMessage());
        }
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links; the added separator keeps
     * "/data/fonts2/x" from passing as inside "/data/fonts".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Broadcasts are sent without a permission, so any receiver registered for the action gets
     * them.
     */
    public void sendStateBroadcast(String saveName, int tag) {
        Intent intent = new Intent();
        intent.setAction(DOCIN_ACTION_DOWN);
        intent.putExtra("name", saveName);
        intent.putExtra("tag", tag);
        sendBroadcast(intent);
    }

    /**
     * arg1 carries the percentage for DOWNLOAD_ING, 0 for BEGIN and the byte count for END.
     */
    private void sendMsg(int progress, String showName, int state) {
        Message msg = new Message();
        msg.what = state;
        msg.arg1 = progress;
        msg.obj = showName;
        handler.sendMessage(msg);
    }


}
