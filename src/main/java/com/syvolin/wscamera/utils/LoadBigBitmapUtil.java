/*
 * Decodes an image file at reduced resolution so its pixel count lands near width*height, then
 * re-encodes it to PNG or JPEG bytes. decodeBitmap first reads only the bounds. It then picks a
 * sample size through computeSampleSize and computeInitialSampleSize and decodes with it. Last, it
 * rescales each side by getScaling's square-root area ratio. It returns null when the file cannot
 * be opened or decoded.
 */
package com.syvolin.wscamera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 读取大图片不OOM
 * 
 */ 
public class LoadBigBitmapUtil {

    /**
     * 得到不OOM的Bitmap
     * 
     * @param path
     * @param width
     *            所需要的宽带
     * @param height
     *            所要获得的高度
     * @return
     */
    public static byte[] decodeBitmap(String path, int width, int height) {
        byte[] myByte = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth,opts.outHeight;
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        // The product must fit in an int; it serves both as the sampling pixel cap and as the
        // final target area.
        int thisSize = width * height;
        // 按照所需要获取缩略图
        op.inSampleSize = computeSampleSize(op, -1, thisSize);
        op.inJustDecodeBounds = false;
        // inPurgeable与inInputShareable共同使用，inTempStorage为解码时使用的临时存储
        op.inPurgeable = true;
        op.inInputShareable = true;
        op.inDither = false;
        op.inPurgeable = true;
        op.inTempStorage = new byte[16 * 1024];
        FileInputStream fs = null;
        ByteArrayOutputStream baos = null;
        try {
            fs = new FileInputStream(path);
            // 当设置inJustDecodeBounds为false时，就可以获取对应的bitmap了，同时option里面的变量也给相应的赋了值。
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(
                    fs.getFD(), null, op);
            if (bitmap == null) {
                return null; // the file is no picture BitmapFactory can read
            }
            // After a sampled decode, outWidth and outHeight hold the sampled size. Continuing the
            // example, 500x375 has area 187500, the scale is sqrt(480000/187500) = 1.6, and the
            // result is 800x600.
            double scale = getScaling(op.outWidth * op.outHeight, thisSize);
            // 按缩放比进行缩放
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) (op.outWidth * scale),
                    (int) (op.outHeight * scale), true);

            // 保存为bytebuffer
            baos = new ByteArrayOutputStream();
            // The suffix match is case-sensitive, so ".PNG" files are written as JPEG. PNG ignores
            // the quality value of 100.
            if (path.endsWith(".png")) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            } else {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            bitmap.recycle();
            scaledBitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (baos != null) {
                // Taken in finally: null if the file could not be opened or decoded, otherwise
                // whatever was written before any failure.
                myByte = baos.toByteArray();
            }
            System.gc();
        }
        return myByte;
    }

    // 按面积计算缩放比例
    private static double getScaling(int src, int des) {
        // Scaling both sides by the square root of des/src makes the area equal des; a ratio above
        // 1 enlarges the image.
        return Math.sqrt((double) des / (double) src);
    }

    /**
     * 根据minSideLength和maxNumOfPixels计算采样比例，参数为-1表示不限制。
     * 求得的比例不大于8时取不小于它的最小的2的整数幂，否则向上取8的倍数。
     * 注意：由于设置了opts.inJustDecodeBounds=true,在解码的时候没有分配空间，即没有申请内存，直接返回图片大小。 所以可以使用。
     * 
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {

        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;

        // Up to 8, the size rounds up to a power of two (3→4, 5→8); above 8, it rounds up to a
        // multiple of 8 (9→16, 13→16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    // 求得缩小比例
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // This is the smallest whole factor whose square brings the area down to the pixel cap, or
        // 1 when there is no cap.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        // 根据需要的尺寸设置
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the side-length bound is below the pixel-count bound, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

}
