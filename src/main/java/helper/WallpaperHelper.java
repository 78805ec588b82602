package helper;

import android.app.WallpaperManager;
import android.content.Context;

import app.permission.ToastUtil;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Puts a saved picture on the desktop or the lock screen.
 */
public class WallpaperHelper {

    /**
     * @param path      picture file
     * @param authority FileProvider authority of the app (kept for callers that share the file)
     * @param type      1 desktop, 2 lock screen
     */
    public static void setWallpaper(Context context, String path, String authority, int type) {
        if (context == null) {
            return;
        }
        int which = type == 2 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM;
        try (InputStream in = new FileInputStream(path)) {
            WallpaperManager.getInstance(context).setStream(in, null, true, which);
            ToastUtil.showToast("应用成功");
        } catch (Exception e) {
            ToastUtil.showToast("应用失败");
        }
    }
}
