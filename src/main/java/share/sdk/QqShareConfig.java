/*
 * Creates the QQ SDK instance for the fixed app ID. It uses the application context and a file
 * provider authority built from the package name.
 */
package share.sdk;

import app.permission.ToastUtil;
import app.callback.QQAuthApi;

/**
 * QQ分享配置
 */
public class QqShareConfig {
    public static final String APP_ID = "YOUR_QQ_APP_ID"; // QQ登录和分享:腾讯应用ID

    public static QQAuthApi createTencent() {
        QQAuthApi.setPermissionGranted(true);
        return QQAuthApi.createInstance(APP_ID, ToastUtil.getContext().getApplicationContext(),
                ToastUtil.getPackageName() + ".fileprovider");
    }
}
