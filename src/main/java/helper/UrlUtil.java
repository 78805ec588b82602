package helper;

import android.text.TextUtils;

/**
 * Checks image addresses before they are loaded.
 */
public class UrlUtil {

    /** An http(s), file or absolute local path. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String u = url.trim().toLowerCase();
        return u.startsWith("http://") || u.startsWith("https://") || u.startsWith("file:") || u.startsWith("/");
    }
}
