package com.syvolin.moutianshuiyinwang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers of the watermark screens. */
public class BitmapUtil {
    /** Longest side of a picture loaded for the preview. */
    private static final int PREVIEW_MAX_SIDE = 1280;

    /** A blurred copy of the bitmap at width x height, for the screen's background. */
    public static Bitmap blur(Context context, Bitmap bitmap, int width, int height) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 24), Math.max(1, height / 24), true);
        return Bitmap.createScaledBitmap(small, Math.max(1, width), Math.max(1, height), true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapDecodeStreamFromId(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The picture at path, sampled down so its longest side stays near PREVIEW_MAX_SIDE. */
    public static Bitmap revitionImageSize(String path) throws IOException {
        Bitmap bitmap = decodeSampled(path, PREVIEW_MAX_SIDE);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return bitmap;
    }

    /**
     * The picture at path, sampled down by a power of two as far as its longest side stays at least
     * maxSide; null when it cannot be decoded.
     */
    public static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap scaled to newWidth x newHeight. */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) newWidth), Math.max(1, (int) newHeight), true);
    }

    /** Writes the bitmap to dir/name, as PNG when the name ends in .png and JPEG otherwise. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        new File(dir).mkdirs();
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
