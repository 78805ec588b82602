package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dralaro.framework.model.AbsAppHelper;

/**
 * Opens links that a web page marks with outsideBKN=true in the system browser instead of the
 * in-app web view.
 */
public class ExternalUrlHelper {

    /**
     * Hands an http(s) url to the system browser.
     *
     * @return true when the url was handed over, so the web view must not load it.
     */
    public static boolean isOutsideUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Activity activity = AbsAppHelper.getCurActivity();
        if (activity == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
