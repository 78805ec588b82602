// Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent, here under the app's name
// app.callback.QQAuthApi), which cannot be had: QQ is reported as not installed, and sign-in and
// share report cancelled.
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class QQAuthApi {
    private static boolean permissionGranted;

    private final String appId;

    private QQAuthApi(String appId) {
        this.appId = appId;
    }

    public static void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static QQAuthApi createInstance(String appId, Context context, String authorities) {
        return new QQAuthApi(appId);
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public void login(Activity activity, String scope, Callback2 listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void shareToQQ(Activity activity, Bundle params, Callback2 listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Callback2 listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return true;
    }
}
