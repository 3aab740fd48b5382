package com.syvolin.utils;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

/**
 * The addresses of the app's server and the values sent with its requests. The server's address is
 * the system property "wscamera.server" when it is set (runs and tests point it at the replacement
 * server on this machine), and the app's host otherwise.
 */
public class MyConstance {
    public static final String SERVER = System.getProperty("wscamera.server", "http://app-host.example");

    public static final String MT_ID = "1";
    public static final String PAY_METHOD = "weixin";

    public static final String WEB_ACCESS_URL = SERVER + "/user/weixin_access?";
    public static final String GET_CLASS_DETAIL_GOODS = SERVER + "/goods/get_class_detail_goods";
    public static final String POST_PRE_ORDER_TO_SERVER = SERVER + "/order/pre_order";
    public static final String CANCEL_PAY_ORDER = SERVER + "/order/cancel";
    public static final String SYW_LOGIN = SERVER + "/user/login";
    public static final String UPDATE_USER_INFO = SERVER + "/user/update_info";
    public static final String UPDATE_WEIXIN_USER = SERVER + "/user/weixin_update";
    /** Where the watermark fonts are downloaded from: this, then the font's file name. */
    public static final String FONT_URL = SERVER + "/fonts/";

    public static final String ImageTempPath = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName);
}
