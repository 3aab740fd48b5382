/*
 * Sends order requests to the server as form-style POST bodies through MyHttpHelper.sendPost.
 * cancelPayOrder cancels one order by id and token. PostGoodsBySYW and PostGoodsByWeixin take the
 * name, the token and, for the Weixin user, an openid from the user object and pass them to
 * postData, which builds the pre-order body from the goods and returns the server's reply.
 */
package com.syvolin.manager;

import com.syvolin.goods.Goods;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.wscamera.utils.L;
import com.syvolin.utils.MyConstance;

public class PostUnpayOrderManager {

    public static boolean cancelPayOrder(int orderId, String webToken)
    {
        String str = MyHttpHelper.sendPost(MyConstance.CANCEL_PAY_ORDER, "order_id=" + orderId +
                "&web_token=" + webToken);
        L.l("=========cancel pay order:" + str);
        // Only a reply equal to "success", ignoring case, returns true; a null reply returns
        // false.
        if("success".equalsIgnoreCase(str))
        {
            return true;
        }
        return false;
    }
    public static String PostGoodsBySYW(Goods goods, SYWUser user, String pay_method)
    {
        String name = user.getUsername();
        // An account user has no openid, so that field is sent empty.
        String openid = "";
        String web_token = user.getWebToken();
        return postData(goods, pay_method, web_token, openid, name);
    }

    private static String postData(Goods goods, String pay_method, String web_token, String openid, String name) {
        String url = MyConstance.POST_PRE_ORDER_TO_SERVER;
        String good_name = goods.getName();
        int good_id = goods.getId();
        // If getPrice is fractional, the cast truncates it: 9.99 is sent as 9.
        int price = (int)goods.getPrice();

        String params = "";
        // Without a token no request is made and an empty string is returned.
        if(web_token == null)
        {
            return "";
        }
        else {
            // Values are concatenated as given, in this fixed order, with MyConstance.MT_ID
            // appended at the end.
            params = "name=" + good_name + "&good_id=" + good_id + "&price=" + price +
                    "&user_openid=" + openid + "&user_name=" + name + "&pay_method=" + pay_method
                    + "&web_token=" + web_token + "&mt_id=" + MyConstance.MT_ID;
        }
        String res = MyHttpHelper.sendPost(url, params);
        return res;
    }

    public static String PostGoodsByWeixin(Goods goods, WeixinUser user, String pay_method)
    {
        String openid = user.getOpenid();
        String name = user.getUsername();
        String web_token = user.getWebToken();
        return postData(goods, pay_method, web_token, openid, name);
    }
}
