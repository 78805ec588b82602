/*
 * Scans every entry name of the installed APK as a zip and returns the text after the channel
 * prefix from the first matching entry. A null context, no source path, or any failure while
 * opening or reading the zip gives "". The zip is closed on every path, including the early return
 * from the loop.
 */
package app.ad;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the channel a channel-packed APK carries: an empty entry named META-INF/channel_NAME in
 * the installed APK gives NAME. Returns "" for an APK without one.
 */
public class AdHelper {

    public static final String CHANNEL_PREFIX = "META-INF/channel_";

    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        String apk = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return "";
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX)) {
                    // An entry named META-INF/channel_abc gives "abc"; an entry named exactly the
                    // prefix gives "".
                    return name.substring(CHANNEL_PREFIX.length());
                }
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }
}
