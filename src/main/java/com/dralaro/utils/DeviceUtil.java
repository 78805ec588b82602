/*
 * Static queries about the device and system, plus clipboard access through the application
 * context from Util.getApp(). Two vendor checks read a system property through
 * Util.getSystemProperty and treat any non-empty value as a match, and one searches Build.DISPLAY
 * for a substring. The clipboard calls do nothing or return null when the service or the clip is
 * missing.
 */
package com.dralaro.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * 设备与系统信息、剪贴板
 */
public class DeviceUtil {

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(Util.getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(Util.getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // The match ignores case, so any display string containing "flyme" in any mix of cases
        // counts.
        return display != null && display.toLowerCase().contains("flyme");
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModelNumber() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) Util.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip label is null; the text replaces whatever clip was there before.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * 剪贴板第一条文本，没有时返回 null
     */
    public static CharSequence getClipboardText() {
        ClipboardManager cm = (ClipboardManager) Util.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        // A clip with no items is treated the same as no clip.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText turns non-text items such as URIs or intents into text, so the result is
        // not always text that was copied as text.
        return clip.getItemAt(0).coerceToText(Util.getApp());
    }
}
