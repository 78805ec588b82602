/*
 * Thin wrappers over android.util.Log that check one global static switch before logging; the
 * overloads without a tag use DEFAULT_TAG.
 */
package com.dralaro.utils;

import android.util.Log;

/**
 * 日志工具，可整体关闭
 */
public class LogUtil {
    public static final String DEFAULT_TAG = "LogUtil";

    /**
     * Starts true; setEnabled(false) silences d, i and e all at once.
     */
    public static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf logs a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
