package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the distribution channel the app was built for from the manifest meta-data
 * (UMENG_CHANNEL or CHANNEL). Returns "" when none is set.
 */
public class TopAdHandler {

    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                return "";
            }
            Object channel = meta.get("UMENG_CHANNEL");
            if (channel == null) {
                channel = meta.get("CHANNEL");
            }
            return channel == null ? "" : String.valueOf(channel);
        } catch (Exception e) {
            return "";
        }
    }
}
