/*
 * True if the manufacturer or the brand equals the literal, ignoring case.
 */
package com.dralaro.utils;

import android.os.Build;

public class VivoUtil {

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.BRAND);
    }
}
