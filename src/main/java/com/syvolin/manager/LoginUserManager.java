package com.syvolin.manager;

import com.syvolin.https.MyHttpHelper;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyConstance;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Sign-in against the account server. A user is signed in while it holds a web token: the WeChat
 * user first, else the user-name/password user. VIP is group id 9.
 */
public class LoginUserManager {
    public static final int VIP_GROUP_ID = 9;

    public static SYWUser getLogingUser() {
        if (WeixinUser.Instance() != null && WeixinUser.Instance().getWebToken() != null) {
            return WeixinUser.Instance();
        }
        if (SYWUser.Instance().getWebToken() != null) {
            return SYWUser.Instance();
        }
        return null;
    }

    public static boolean isLogin() {
        return getLogingUser() != null;
    }

    public static boolean isVIP() {
        return isLogin() && getLogingUser().getGroupId() == VIP_GROUP_ID;
    }

    /** Signs in with the user's name and encrypted password; on success fills the user from the reply. */
    public static boolean sywLogin(SYWUser user) {
        try {
            String result = MyHttpHelper.sendPost(MyConstance.SYW_LOGIN, "username=" + URLEncoder.encode(user.getUsername(), "UTF-8")
                    + "&password=" + user.getPassword() + "&mt_id=" + MyConstance.MT_ID);
            return fillUser(user, result);
        } catch (Exception e) {
            return false;
        }
    }

    /** Exchanges a WeChat code (in url) for the WeChat user, who is then the signed-in one. */
    public static boolean firstGetUserInfo(String url) {
        String result = MyHttpHelper.sendGet(url, "");
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("status") != 1) {
                return false;
            }
            WeixinUser user = WeixinUser.create();
            user.setWeixinInfo(obj.getString("nickname"), obj.getString("openid"), obj.getString("headimgurl"));
            return fillUser(user, result);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the server still takes the user's web token. */
    public static boolean isUserValid(WeixinUser user) {
        try {
            return new JSONObject(updateUserInfo(user.getUsername(), user.getWebToken())).getInt("status") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** Tells the server the WeChat user's nickname, openid and avatar; the server's reply. */
    public static String updateWeixinUserToServer(WeixinUser user) {
        try {
            return MyHttpHelper.sendPost(MyConstance.UPDATE_WEIXIN_USER, "username=" + URLEncoder.encode(user.getUsername(), "UTF-8")
                    + "&nickname=" + URLEncoder.encode(user.getNickname(), "UTF-8") + "&openid=" + user.getOpenid()
                    + "&web_token=" + user.getWebToken());
        } catch (Exception e) {
            return null;
        }
    }

    /** The user's current group and rules as the server has them: {"status":1,"group_id":..,"rules":".."}. */
    public static String updateUserInfo(String username, String webToken) {
        try {
            return MyHttpHelper.sendPost(MyConstance.UPDATE_USER_INFO, "username=" + URLEncoder.encode(username, "UTF-8")
                    + "&web_token=" + webToken);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean fillUser(SYWUser user, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("status") != 1) {
                return false;
            }
            user.setUserName(obj.getString("username"));
            user.setGroupId(obj.getInt("group_id"));
            user.setFromTime(obj.optInt("from_time", -1));
            user.setEndTime(obj.optInt("end_time", -1));
            user.setRules(obj.getString("rules"));
            user.setWebToken(obj.getString("web_token"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
