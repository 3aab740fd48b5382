/*
 * Holds one VIP member's display data: name, nickname, avatar URL and a membership end time in
 * Unix seconds. getEndTime formats the end time as a Chinese-style date prefixed with 至, and
 * getSmallImgUrl replaces the last segment of the avatar URL with 132. getHeadImgBitmap loads the
 * avatar from a per-user PNG under MyConstance.ImageTempPath and downloads it through ImageUtil
 * when there is no usable copy there.
 */
package com.syvolin.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvolin.utils.ImageUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.utils.MyConstance;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VipUser {
    private int end_time;
    private String username;
    private String nickname;
    private String headimgurl;
    public VipUser(int end_time, String username, String nickname, String headimgurl)
    {
        this.end_time = end_time;
        this.username = username;
        this.nickname = nickname;
        this.headimgurl = headimgurl;
    }

    public String getEndTime() {
        if(end_time < 0)
        {
            return null;
        }
        else
        {
            return changeTime(end_time +"");
        }
    }
    private String changeTime(String s) {
        // Seconds become milliseconds and are formatted in the default time zone with 年, 月 and 日
        // markers.
        Date date = new Date(Long.valueOf(s) * 1000l);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年/M月/d日");
        String time = "至" + sdf.format(date);
        return time;
    }

    public String getUsername()
    {
        return username;
    }
    public String getHeadimgurl()
    {
        return headimgurl;
    }
    public String getNickname()
    {
        return nickname;
    }

    public String getSmallImgUrl() {
        if(headimgurl == null) return headimgurl;
        if(headimgurl.length() > 0)
        {
            // Replaces the last path segment, so "…/abc/0" becomes "…/abc/132". A non-empty URL
            // with no slash makes lastIndexOf return -1 and substring throw
            // StringIndexOutOfBoundsException.
            return headimgurl.substring(0, headimgurl.lastIndexOf("/")) + "/132";
        }
        else return headimgurl;
    }

    public Bitmap getHeadImgBitmap()
    {
        // The cache file is named after the username, so a null username gives "null.png".
        String filename = this.getUsername() + ".png";
        boolean bFileExist = false;
        Bitmap bitmap = null;
        File fileLocal = new File(MyConstance.ImageTempPath + File.separator + filename);
        File pathTmp = new File(MyConstance.ImageTempPath);
        bFileExist = pathTmp.exists();
        if(bFileExist)
        {
            if(fileLocal.exists())
            {
                // A zero-length cached file is treated as missing, and the image is downloaded
                // again.
                if(fileLocal.length() > 0)
                {
                    bitmap = BitmapFactory.decodeFile(fileLocal.getAbsolutePath());
                    return bitmap;
                }
            }
            try {
                if(fileLocal.exists())
                {
                    // deleteOnExit only schedules removal when the VM exits, so the existing file
                    // stays in place for the download.
                    fileLocal.deleteOnExit();
                }
                fileLocal.createNewFile();

                if(ImageUtil.downloadImgByUrl(getHeadimgurl(), fileLocal))
                {
                    bitmap = BitmapFactory.decodeFile(fileLocal.getAbsolutePath());
                    return bitmap;
                }
            } catch (Exception e) {
                // Any exception, including one from the download, ends in null.
                L.l("======e:" + e.toString());
                return null;
            }
        }
        else
        {
            // Without the cache directory, the download targets the same path and the directory is
            // not created first.
            if(ImageUtil.downloadImgByUrl(getHeadimgurl(), fileLocal))
            {
                bitmap = BitmapFactory.decodeFile(fileLocal.getAbsolutePath());
                return bitmap;
            }
        }

        // Reached when a download reports failure; decodeFile can also return null on its own when
        // the data cannot be decoded.
        return null;
    }
}
