/*
 * Formats the current time or a given epoch-millisecond time with a SimpleDateFormat pattern in
 * the default locale and time zone.
 */
package com.dralaro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static long getNowMills() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间按 pattern 格式化
     */
    public static String getFormatStr(String pattern) {
        return getFormatStr(getNowMills(), pattern);
    }

    public static String getFormatStr(long millis, String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between calls.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
