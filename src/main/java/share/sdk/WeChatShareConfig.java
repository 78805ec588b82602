/*
 * Builds WeChat OpenSDK API objects for the fixed app ID.
 */
package share.sdk;

import android.content.Context;

import app.permission.ToastUtil;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享配置
 */
public class WeChatShareConfig {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信登录和分享:微信应用ID

    public static String getAppId() {
        return APP_ID;
    }

    public static IWXAPI createApi(Context context) {
        return WXAPIFactory.createWXAPI(context, APP_ID);
    }

    public static IWXAPI createAndRegisterApi() {
        IWXAPI iwxapi = createApi(ToastUtil.getContext().getApplicationContext());
        // The app ID must be registered with WeChat before the returned API can send requests, and
        // createApi alone does not register it.
        iwxapi.registerApp(APP_ID);
        return iwxapi;
    }
}
