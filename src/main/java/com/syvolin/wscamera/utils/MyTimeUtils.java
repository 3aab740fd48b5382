package com.syvolin.wscamera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 * 
 */
public class MyTimeUtils {
    /**
     * 得到当前时间的字符串
     */
    public static String getNowDateString() {
        Date date = new Date();
        // Fields are unpadded: 9:05:07 in the morning gives "957" plus the default locale's AM/PM
        // marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d_Hms_aa");
        return dateFormat.format(date);
    }

}
