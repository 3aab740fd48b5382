/*
 * Builds storage paths and files for the image editor and writes images to them. getNamePath picks
 * a base directory from the API level and mount state. createFolders and getEmptyFile build on
 * that base under FOLDER_NAME, and saveBitmap writes a full-quality JPEG there. getNewFile instead
 * names a timestamped .jpg under a Pictures subfolder or in internal storage. createBitmap renders
 * a PuzzleView into a bitmap, which savePuzzle writes as a JPEG, registers with the media store
 * and reports through the callback, while getFolderSize and getFormatSize measure a directory tree
 * and show a byte count as whole megabytes.
 */
package com.syvolin.imageedit.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.xiaopo.flying.photolayout.Callback;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils
{
    private static final String TAG="FileUtils";

    //文件夹名称
    public static final String FOLDER_NAME="/微商相机";

    /**
     * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as
     * unavailable.
     */
    public static boolean isExternalStorageMounted()//判断sd卡开启还是关闭
    {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取存放画板下载的图片的路径
     *  /Android/data/包名/files
     * @param context
     * @param name
     * @return
     */
    public static String getNamePath(Context context, String name)
    {
        File file = null;
        // From Android Q on, and only with storage mounted, the path is in the app-specific
        // external files directory; otherwise it is under the top of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isExternalStorageMounted()) {
            file = new File(context.getExternalFilesDir(null), name);
        } else {
            file = new File(Environment.getExternalStorageDirectory(), name);
        }
        return file.getAbsolutePath();
    }

    /**
     * 创建画板生成图片的路径
     *  /Android/data/包名/File
     * @param context
     * @return
     */
    public static File createFolders(Context context)
    {
        File folders=null;
        String path=getNamePath(context,FOLDER_NAME);
        File folder=new File(path);
        // An existing entry is returned as it is, with no check that it is a directory.
        if (folder.exists())
        {
            folders=folder;
        }else
        {
            if (folder.isFile())
            {
                folder.delete();
            }
            // mkdirs also creates missing parents; if it fails, folders stays null, which callers
            // treat as no folder.
            if (folder.mkdirs())
            {
                folders=folder;
            }
        }
        return folders;
    }

    /**
     * 获取文件的磁盘路径
     *
     * @return the saved file's path, or null when the folder or the file can't be made
     */
    public static String saveBitmap(Context context,String fileName, Bitmap bitmap)
    {
        // Null here means the folder could be neither found nor created.
        File file=createFolders(context);
        if (file == null)
        {
            return null;
        }
        File f=new File(file.getAbsolutePath(),fileName);
        FileOutputStream fOut = null;
        try
        {
            // The result of createNewFile is ignored, so an existing file with the same name is
            // opened and overwritten by the stream.
            f.createNewFile();
            fOut = new FileOutputStream(f);
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        // Quality 100 is the top of JPEG's 0-100 range; the result of compress is not checked.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try
        {
            // A failure to flush or close is only logged, and the path is still returned.
            fOut.flush();
            fOut.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }


    /**
     * 获取指定文件夹
     *
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File f) throws Exception
    {
        // Sums file lengths recursively, and directories add only their contents. If listFiles
        // returns null (not a directory, or unreadable), reading flist.length throws, the catch
        // logs it and the total so far is returned, so a plain file gives 0.
        long size = 0;
        try
        {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++)
            {
                if (flist[i].isDirectory())
                {//如果是文件夹，递归计算总的文件大小
                    size = size + getFolderSize(flist[i]);
                } else
                {//直接是文件则直接返回文件大小
                    size = size + flist[i].length();

                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return size;

    }


    /**
     * 把数据的单位转换成以"MB"形式 注：存储容量的单位一般用MB,在用MB做单位时可以保留两位小数,
     * 这里我直接保留整数,因为如果用户只是想知道大致的存储空间的容量，如果要保留两位小数并且转换成字
     * 符串显示出来，占用了TextView太多空间
     *
     * @param size
     * @return
     */
    public static String getFormatSize(double size)
    {
        // Divides twice by 1024 and truncates: 5,242,880 bytes is 5120 KB, then 5.0 MB, shown as
        // "5MB". 1,500,000 bytes is about 1.43 MB and shows "1MB", and anything under 1 MB shows
        // "0MB".
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;

        return (int) (megaByte) + "MB";
    }


    /**
     * 获取空文件
     *
     * @return
     */
    public static File getEmptyFile(Context context, String name)
    {
        // Only builds the File object; nothing is created on disk, and the result is null when the
        // folder is unavailable.
        File file = null;
        File folder = FileUtils.createFolders(context);
        if (null != folder && folder.exists())
        {
            file = new File(folder, name);
        }
        return file;
    }

    // 文件夹路径
    public static String getFolderName(String filePath)
    {
        // filePath names a subfolder of the public Pictures directory, created on demand; an empty
        // string means it could not be created.
        File file=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir=new File(file,filePath);
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                return "";
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * 判断sdcard是否可用
     */
    private static boolean isSDAvailable()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 创建一个新的空文件
     *
     * @param context
     * @return
     */
    public static File getNewFile(Context context, String filePath)
    {
        String path = "";
        // The name comes from the current second, so two calls within the same second give the
        // same path.
        String fileName = new SimpleDateFormat
                ("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // With storage mounted the file goes into the Pictures subfolder; otherwise it goes into
        // the app's internal files directory.
        if (isSDAvailable())
        {
            path = getFolderName(filePath)+File.separator+fileName+".jpg";
        } else
        {
            path = context.getFilesDir().getPath()+File.separator+fileName+".jpg";
        }

        if (!TextUtils.isEmpty(path))
        {
            return new File(path);
        }
        return null;
    }

    public static Bitmap createBitmap(PuzzleView puzzleView)
    {
        puzzleView.clearHandling();
        puzzleView.invalidate();

        // The bitmap matches the view's current size, at 4 bytes per pixel for ARGB_8888. Before
        // layout the width or height is 0, and Bitmap.createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(puzzleView.getWidth(), puzzleView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view into the canvas at once; the invalidate above only schedules a
        // later on-screen redraw.
        puzzleView.draw(canvas);

        return bitmap;
    }

    /**
     * 保存图片到本地sdcard
     *
     * @param puzzleView -拼图布局容器
     * @param file       -需要保存图片的文件
     * @param quality    --质量，0-100
     * @param callback   -保存结果的回调
     */
    public static void savePuzzle(PuzzleView puzzleView, File file, int quality,
                                  Callback callback)
    {
        FileOutputStream fileOutputStream = null;
        Bitmap bitmap = null;
        try
        {
            bitmap = createBitmap(puzzleView);
            // Creates or truncates the target. A missing parent directory raises
            // FileNotFoundException, which leads to onFailed.
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            // 通知系统图库刷新
            if (file.exists())
            {
                try
                {
                    // insertImage adds a copy of the image to the media store. Its
                    // FileNotFoundException is only logged and does not stop the scan broadcast or
                    // the success callback.
                    MediaStore.Images.Media.insertImage(puzzleView.getContext()
                                    .getContentResolver(), file.getAbsolutePath(),
                            file.getName(), null);
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                // Asks the media scanner to index the file at its own path.
                puzzleView.getContext().sendBroadcast(new Intent(Intent
                        .ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                if (callback != null)
                {
                    callback.onSuccess();
                }
            } else
            {
                // When the file is missing, neither callback runs and only this log line reports
                // it.
                Log.e(TAG, "notifySystemGallery: the file do not exist.");
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // onFailed is reached only through FileNotFoundException; other exceptions propagate
            // once the finally block has run.
            if (callback != null)
            {
                callback.onFailed();
            }
        } finally
        {
            if (bitmap != null)
            {
                // The rendered bitmap is recycled whenever it was created, so it cannot be used
                // once this method returns.
                bitmap.recycle();
            }
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

}
