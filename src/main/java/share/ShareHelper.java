/*
 * Records share analytics and routes a share result back to one waiting callback. recordShareClick
 * stores the type, source and target in static fields, so a later recordStoredShareMethod can
 * report the chosen method with the same context. setCallback holds the listener softly until
 * dispatchResult delivers one result and clears it.
 */
package share;

import android.graphics.Color;
import android.text.TextUtils;

import analytics.AnalyticsHelper;

import app.api.ApiEndpoints;

import java.lang.ref.SoftReference;

/**
 * 分享助手
 * 记录分享方式
 *
 */
public class ShareHelper {
    public static final String QQ_CHANNEL = "QQ";

    public interface ShareCallback {
        void onResult(String errorMsg);

        void onResultWithMethod(String errorMsg, String method);
    }

    /**
     * Soft reference, so the listener can be cleared under memory pressure, and the result is then
     * dropped.
     */
    public static SoftReference<ShareCallback> callbackRef;

    public static String shareType;
    public static String shareFrom;
    public static String shareTarget;


    public static void recordShareClick(String type, String from, String target) {
        shareType = type;
        shareFrom = from;
        shareTarget = target;
        AnalyticsHelper.track("share_click", "shareType", type, from, target);
    }


    public static void recordShareMethod(String type, String from, String target, String method) {
        AnalyticsHelper.track("share_method", "shareType", type, from, target, "shareMethod", method);
    }

    public static void recordStoredShareMethod(String method) {
        recordShareMethod(shareType, shareFrom, shareTarget, method);
    }

    public static String buildShareUrl(int id, int color) {
        // Color 0 adds no theme. 0xFF336699 gives &coverColor=rgba(51,102,153,255), alpha last, so
        // id 7 yields bookShareUrl?bid=7&coverColor=rgba(51,102,153,255).
        String theme = color != 0
                ? "&coverColor=rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color)
                + "," + Color.alpha(color) + ")"
                : "";
        return ApiEndpoints.bookShareUrl + "?bid=" + id + theme;
    }


    public static void notifyResult(String method) {
        dispatchResult(null, method);
    }

    public static void dispatchResult(String errorMsg, String method) {
        if (callbackRef != null) {
            // An empty method calls onResult; otherwise onResultWithMethod gets both values.
            if (TextUtils.isEmpty(method)) {
                if (callbackRef.get() != null) {
                    callbackRef.get().onResult(errorMsg);
                }
            } else {
                ShareCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onResultWithMethod(errorMsg, method);
                }
            }
            // Cleared after one dispatch, so a second result is ignored until setCallback is
            // called again.
            callbackRef = null;
        }
    }

    public static void setCallback(ShareCallback callback) {
        callbackRef = new SoftReference<>(callback);
    }
}
