package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

import app.api.AppPaths;

/**
 * Where shared pictures are saved, and WeChat's file sharing: from WeChat 7.0.13 (support API
 * 0x27000D00) on Android 7+, a picture goes to WeChat as a FileProvider uri it is allowed to read.
 */
public class TailData {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** The app's folder in the public DCIM folder (created). */
    public static String getSaveDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), AppPaths.getDcimAppDir());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean supportsFileShare(IWXAPI api) {
        return api != null && api.getWXAppSupportAPI() >= 0x27000D00;
    }

    public static boolean needsFileUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** A content uri of the file that WeChat may read, or null when there is no file. */
    public static String getShareFilePath(Context context, String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        context.grantUriPermission(WECHAT_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }
}
