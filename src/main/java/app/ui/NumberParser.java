package app.ui;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Number parsing that does not throw (bad or empty input gives the default, 0 unless given),
 * and the time texts of the players (mm:ss).
 */
public class NumberParser {

    public static int parseInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static long parseLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value) {
        return parseLong(value, 0L);
    }

    /** A decimal number such as "1.5"; 0 when it is not one. */
    public static float parseRatio(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** The digits of the text as a number, e.g. "007" gives 7, "12章" gives 12; none gives 0. */
    public static int extractNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** A colour written without "#": hex digits ("FF3300", "80FF3300") or a decimal colour int. */
    public static int parseColor(String value) {
        try {
            return Color.parseColor("#" + value.trim());
        } catch (Exception e) {
            return (int) parseLong(value, 0L);
        }
    }

    /** Trims a name, "" for null. */
    public static String format(String value) {
        return value == null ? "" : value.trim();
    }

    /** Seconds as mm:ss, or h:mm:ss from an hour on: the audio player's times (BknMediaUtils.toPageCount gives seconds). */
    public static String formatTime(long seconds) {
        return formatDuration(seconds);
    }

    /** Seconds as mm:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }
}
