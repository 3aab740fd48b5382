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
        // Hour, minute and second are two digits each: 9:05:07 in the morning gives "090507" plus
        // the default locale's AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d_HHmmss_aa");
        return dateFormat.format(date);
    }

}
