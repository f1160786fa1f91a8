package com.tj.cn.commonutils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Millisecond times as text, in the device's time zone.
 */
public class TimeConvert {

    /**
     * Date and time, e.g. "2024-05-06 13:04:05".
     */
    public static String getDateToString(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Time of day only, e.g. "13:04:05".
     */
    public static String caculateHMSTimeToString(long time) {
        return format(time, "HH:mm:ss");
    }

    /**
     * Upload time stamp with milliseconds, e.g. "2024-05-06 13:04:05.120".
     */
    public static String getTimeToString(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
