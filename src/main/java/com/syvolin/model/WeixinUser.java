package com.syvolin.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvolin.utils.ImageUtil;
import com.syvolin.utils.MyConstance;

import java.io.File;

/**
 * A user signed in through WeChat. Instance() is null until a WeChat sign-in creates the user
 * with create().
 */
public class WeixinUser extends SYWUser {
    protected static WeixinUser weixinUser;

    protected String nickname;
    protected String openid;
    protected String headimgurl;

    public static WeixinUser Instance() {
        return weixinUser;
    }

    public static WeixinUser create() {
        weixinUser = new WeixinUser();
        return weixinUser;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public void setWeixinInfo(String nickname, String openid, String headimgurl) {
        this.nickname = nickname;
        this.openid = openid;
        this.headimgurl = headimgurl;
    }

    /** The avatar, cached as <username>.png in the image temp folder; null when it cannot be had. */
    public Bitmap getHeadImgBitmap() {
        File file = new File(MyConstance.ImageTempPath, getUsername() + ".png");
        if (file.length() == 0 && !ImageUtil.downloadImgByUrl(headimgurl, file)) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    public String toString() {
        return "{nickname:\"" + nickname + "\"," +
                "openid:\"" + openid + "\"," +
                "headimgurl:\"" + headimgurl + "\"," + super.toString().substring(1);
    }
}
