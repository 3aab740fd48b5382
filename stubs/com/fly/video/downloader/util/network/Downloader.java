package com.fly.video.downloader.util.network;

import android.os.Environment;

import com.fly.video.downloader.util.io.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the video downloader library's downloader (com.fly.video.downloader, which no
 * registry serves): fetches one address over HTTP into a file of the public DCIM folder.
 * DownloadQueue runs it.
 */
public class Downloader {
    interface Progress {
        void onProgress(long done, long size);
    }

    private final String url;
    private File file;
    private String shortFileName;
    private volatile boolean canceled;

    public Downloader(String url) {
        this.url = url;
    }

    public Downloader setFileAsDCIM(FileStorage.TYPE type, String name) {
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        return this;
    }

    public File getFile() {
        return file;
    }

    public String getShortFileName() {
        return shortFileName;
    }

    public void setShortFileName(String shortFileName) {
        this.shortFileName = shortFileName;
    }

    void cancel() {
        canceled = true;
    }

    /** Fetches the address into the file; false when canceled. A failed or canceled download leaves no file. */
    boolean download(Progress progress) throws IOException {
        boolean done = false;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long size = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long count = 0;
                for (int n; !canceled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    count += n;
                    progress.onProgress(count, size);
                }
            }
            done = !canceled;
            return done;
        } finally {
            connection.disconnect();
            if (!done) {
                file.delete();
            }
        }
    }
}
