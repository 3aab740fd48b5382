package com.fly.video.downloader.util.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the video downloader library's download queue (com.fly.video.downloader, which no
 * registry serves): start() runs the queued downloads one after another on a worker thread and
 * tells the listener on the main thread. Progress is (bytes done, bytes in all); the queue's is
 * summed over its downloads so far. clear() cancels the queued downloads.
 */
public class DownloadQueue {
    public interface QueueListener {
        void onQueueDownloaded(DownloadQueue queue, ArrayList<String> downloaded);

        void onQueueProgress(DownloadQueue queue, long total, long count);

        void onDownloaded(String tag, Downloader downloader);

        void onDownloadCanceled(String tag, Downloader downloader);

        void onDownloadProgress(String tag, Downloader downloader, long total, long count);

        void onDownloadError(String tag, Downloader downloader, Exception e);
    }

    private final Map<String, Downloader> queue = new LinkedHashMap<String, Downloader>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private QueueListener listener;

    public synchronized void clear() {
        for (Downloader downloader : queue.values()) {
            downloader.cancel();
        }
        queue.clear();
    }

    public void setQueueListener(QueueListener listener) {
        this.listener = listener;
    }

    public synchronized void add(String tag, Downloader downloader) {
        queue.put(tag, downloader);
    }

    public synchronized void start() {
        final QueueListener l = listener;
        final Map<String, Downloader> run = new LinkedHashMap<String, Downloader>(queue);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> downloaded = new ArrayList<String>();
                final long[] before = {0};
                for (final Map.Entry<String, Downloader> entry : run.entrySet()) {
                    final String tag = entry.getKey();
                    final Downloader downloader = entry.getValue();
                    try {
                        boolean done = downloader.download(new Downloader.Progress() {
                            @Override
                            public void onProgress(final long done, final long size) {
                                final long all = before[0] + done, allSize = before[0] + size;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.onDownloadProgress(tag, downloader, done, size);
                                        l.onQueueProgress(DownloadQueue.this, all, allSize);
                                    }
                                });
                            }
                        });
                        if (!done) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    l.onDownloadCanceled(tag, downloader);
                                }
                            });
                            return;
                        }
                        before[0] += downloader.getFile().length();
                        downloaded.add(tag);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onDownloaded(tag, downloader);
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onDownloadError(tag, downloader, e);
                            }
                        });
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onQueueDownloaded(DownloadQueue.this, downloaded);
                    }
                });
            }
        }).start();
    }
}
