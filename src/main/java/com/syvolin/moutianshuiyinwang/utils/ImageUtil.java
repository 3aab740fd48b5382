package com.syvolin.moutianshuiyinwang.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;

import com.syvolin.moutianshuiyinwang.ui.view.WaterMarkPosition;

import java.io.File;

/** Picture helpers of the watermark screens. */
public class ImageUtil {
    /** Tells the media scanner about a file that was written or deleted. */
    public static void fileScan(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** Text size of a text watermark in dp; dpi scales it to pixels. */
    private static final float WATERMARK_TEXT_DP = 24f;

    /**
     * Renders text as a watermark: the text colour, a background colour behind it (0 for none),
     * a shadow {radius, dx, dy, colour}, the given typeface, then alpha over the whole mark.
     * Lines are split at line breaks. designBitmap is not used.
     */
    public static Bitmap createBitmapFromBitmap(int color, int bgColor, float[] shadow, String text, int alpha,
                                                Typeface typeface, Bitmap designBitmap, int dpi) {
        return createVideoBitmapFromBitmap(color, bgColor, shadow, text, alpha, typeface, designBitmap,
                WATERMARK_TEXT_DP * dpi / 160f, true);
    }

    /**
     * The same text watermark for the video screen, with the text size given in pixels of the
     * preview. The last argument is true at every caller and changes nothing.
     */
    public static Bitmap createVideoBitmapFromBitmap(int color, int bgColor, float[] shadow, String text, int alpha,
                                                     Typeface typeface, Bitmap designBitmap, float textSize, boolean video) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setShadowLayer(shadow[0], shadow[1], shadow[2], (int) shadow[3]);
        String[] lines = text.split("\n", -1);
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.bottom - metrics.top;
        int pad = (int) Math.ceil(shadow[0] + Math.max(Math.abs(shadow[1]), Math.abs(shadow[2])) + 4);
        int width = Math.max(1, (int) Math.ceil(textWidth) + 2 * pad);
        int height = Math.max(1, (int) Math.ceil(lineHeight * lines.length) + 2 * pad);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], pad, pad - metrics.top + i * lineHeight, paint);
        }
        return getTransparentBitmap(bitmap, alpha);
    }

    /** A copy of the bitmap with alpha (0..255) applied; null for null. */
    public static Bitmap getTransparentBitmap(Bitmap bitmap, int alpha) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** Sets a drawable resource as the view's background. */
    public static void setViewBackground(Context context, View view, int resId) {
        view.setBackground(context.getDrawable(resId));
    }

    /** A copy of the picture with the watermark drawn where position places it (no watermark: a plain copy). */
    public static Bitmap createFinalBitmapByBitmap(Bitmap picture, Bitmap watermark, WaterMarkPosition position) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            new Canvas(result).drawBitmap(watermark, position.matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        }
        return result;
    }

    /** Writes the picture to dir/name and frees it. */
    public static void saveImgsAndOut(Bitmap bitmap, String dir, String name) {
        saveImgsAndOutNORecycle(bitmap, dir, name);
        bitmap.recycle();
    }

    /** Writes the picture to dir/name; the bitmap stays usable. */
    public static void saveImgsAndOutNORecycle(Bitmap bitmap, String dir, String name) {
        BitmapUtil.saveBitmap(bitmap, dir, name);
    }

    public static void scanImageFile(Context context, String dir, String name) {
        fileScan(context, new File(dir, name).getAbsolutePath());
    }
}
