package com.syvolin.moutianshuiyinwang.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

/**
 * Process-wide binding to DownloadService, kept in static fields.
 */
public class DownloaderServiceConnection implements ServiceConnection {

    private volatile DownloaderInterface myInterface;
    private static Context mContext;
    private static DownloaderServiceConnection Connection;

    /**
     * Only the first call binds, through the application context so the binding outlives the
     * caller. Contexts passed later are ignored.
     */
    public static DownloaderServiceConnection instance(Context context) {


        if (Connection == null) {
            mContext = context;
            Connection = new DownloaderServiceConnection();

            context.getApplicationContext().bindService(
                    new Intent(context.getApplicationContext(), DownloadService.class),
                    Connection, Context.BIND_AUTO_CREATE);

        }
        return Connection;
    }

    public void beingDownload(String file_url, String savePath, String showName) {
        // Blocks the caller while polling every 100 ms. Binding callbacks arrive on the main
        // thread, so this must not run there.
        long i = 0;
        DownloaderInterface downloader;
        // Wait for the service binding, binding again after about five seconds
        while ((downloader = myInterface) == null) {
            i++;
            if (i > 50) {
                if (Connection == null) {
                    Connection = new DownloaderServiceConnection();
                }
                mContext.getApplicationContext().bindService(
                        new Intent(mContext.getApplicationContext(), DownloadService.class),
                        Connection, Context.BIND_AUTO_CREATE);
                i = 0;
            }
            SystemClock.sleep(100);
        }
        try {
            downloader.beginDownload(file_url, savePath, showName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        myInterface = DownloaderInterface.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The next beingDownload then waits and binds again.
        myInterface = null;
    }

}
