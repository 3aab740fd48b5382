/*
 * Process-wide connection that binds DownloadService on the first instance() call and forwards
 * download requests through the binder. beginDownload blocks its caller, polling every 100 ms
 * until onServiceConnected has stored the interface, so it must not run on the main thread, where
 * connection callbacks are delivered.
 */
package com.syvolin.moutianshuiyinwang.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

public class DownloaderServiceConnection implements ServiceConnection {

    /**
     * Volatile because the connection callback writes it on the main thread while the polling loop
     * reads it on another.
     */
    private volatile DownloaderInterface mDownloader;
    /**
     * Keeps the context from the first instance() call; later calls reuse the existing connection
     * and do not replace it.
     */
    private static Context mContext;
    private static DownloaderServiceConnection sConnection;

    public static DownloaderServiceConnection instance(Context context) {


        if (sConnection == null) {
            mContext = context;
            sConnection = new DownloaderServiceConnection();

            context.getApplicationContext().bindService(
                    new Intent(context.getApplicationContext(), DownloadService.class),
                    sConnection, Context.BIND_AUTO_CREATE);

        }
        return sConnection;
    }

    public void beginDownload(String file_url, String savePath, String showName) {
        long waits = 0;
        DownloaderInterface downloader;
        // Wait for the service binding, binding again after about five seconds
        while ((downloader = mDownloader) == null) {
            waits++;
            if (waits > 50) {
                if (sConnection == null) {
                    sConnection = new DownloaderServiceConnection();
                }
                mContext.getApplicationContext().bindService(
                        new Intent(mContext.getApplicationContext(), DownloadService.class),
                        sConnection, Context.BIND_AUTO_CREATE);
                waits = 0;
            }
            SystemClock.sleep(100);
        }
        try {
            // A RemoteException is only printed, so the caller cannot tell that the request
            // failed.
            downloader.beginDownload(file_url, savePath, showName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mDownloader = DownloaderInterface.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The next beginDownload then waits and binds again.
        mDownloader = null;
    }

}
