/*
 * Returns the external storage root as a path that always ends with the file separator, so callers
 * can append names directly.
 */
package com.dralaro.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {

    /**
     * 外部存储根目录，以 "/" 结尾
     */
    public static String getSDCardDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
