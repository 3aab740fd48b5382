package com.syvolin.wscamera.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads pictures from their addresses into ImageViews on a few threads, keeping them in a memory
 * cache. Waiting requests are taken newest first (LIFO: the rows on screen now); a view shows only
 * the picture of the address it was last asked for, so a recycled row shows its own picture.
 */
public class ImageLoader {
    public static int mThreadCount = 3;

    public enum Type {LIFO}

    private static ImageLoader sInstance;
    private final ExecutorService mPool;
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount) {
        mPool = new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable r) {
                return offerFirst(r);
            }
        });
    }

    /** The one loader; its thread count is the first caller's. */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (sInstance == null) {
            sInstance = new ImageLoader(threadCount);
        }
        return sInstance;
    }

    /** May be called on any thread; the picture is set on the main thread. */
    public void loadImage(final String path, final ImageView view) {
        view.setTag(path);
        if (path == null || path.isEmpty()) {
            return;
        }
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            show(path, view, cached);
            return;
        }
        mPool.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(path).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // no picture: the view keeps what it shows
            }
            if (bitmap != null) {
                mCache.put(path, bitmap);
                show(path, view, bitmap);
            }
        });
    }

    private void show(final String path, final ImageView view, final Bitmap bitmap) {
        mHandler.post(() -> {
            if (path.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        });
    }
}
