/*
 * Sets up push delivery and turns incoming push payloads into in-app navigation. initPush
 * registers the SDK with the shared message and click handlers and, on success, rebinds the device
 * through PushSwitchHelper when the last recorded bind is older than REFRESH_INTERVAL_MILLIS. It
 * then registers the vendor channels once privacy consent is given. A custom-action click flows
 * through handleCustomMessage, which decrypts the custom field with CUSTOM_KEY and parses it as
 * JSON, into handlePushPayload. On the UI thread, that method either routes the URL in the current
 * activity or launches the app with the URL as an extra, which handleLaunchIntent reads back.
 */
package push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import account.VipUtil;
import analytics.AnalyticsHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.privacy.PrivacyDialog;
import app.ui.AesUtil;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    public static final String TAG = "PushManager";
    /**
     * 解密推送自定义内容所用的密钥
     */
    public static final String CUSTOM_KEY = "YOUR_PUSH_CUSTOM_KEY";

    public static final int MSG_TYPE_1 = 101;
    public static final int MSG_TYPE_2 = 201;
    public static final int MSG_TYPE_3 = 301;
    public static final int MSG_TYPE_4 = 401;
    /**
     * handlePushPayload stores the push URL under this extra key, and handleLaunchIntent reads the
     * same literal key, so the two strings must stay identical.
     */
    public static final String EXTRA_NATIVE_URL = "PUSH_NATIVE_URL";
    // U盟消息点击 处理
    public static UmengNotificationClickHandler CLICK_HANDLER = new UmengNotificationClickHandler() {
        /**
         * 自定义 Action 点击：解密并处理推送内容
         */
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // Decryption and routing happen only in this override. The other three overrides just
            // log around the SDK's default behaviour.
            handleCustomMessage(msg);

            LogUtil.i(TAG, "click dealWithCustomAction: " + msg.getRaw().toString());
        }

        @Override
        public void dismissNotification(Context context, UMessage msg) {
            super.dismissNotification(context, msg);

            LogUtil.i(TAG, "dismissNotification");
        }

        @Override
        public void launchApp(Context context, UMessage msg) {
            super.launchApp(context, msg);

            LogUtil.i(TAG, "launchApp");
        }

        @Override
        public void openActivity(Context context, UMessage msg) {
            super.openActivity(context, msg);

            LogUtil.i(TAG, "openActivity");
        }
    };

    /**
     * Forwards to trackPushClick, which records an event only for reading-page links that carry a
     * bookId.
     */
    public static void handlePushClick(String pushUrl, String pushTitle, String pushContent) {
        trackPushClick(pushUrl, pushTitle, pushContent);
    }

    /**
     * 获取推送注册 ID，为空时返回空串
     */
    public static String getDeviceToken() {
        // Reads the registration id from the SDK agent bound to the app context. A null or empty
        // id becomes "", which bindPushSwitches then sends as the cid parameter.
        PushAgent mPushAgent = PushAgent.getInstance(ToastUtil.getContext());
        String deviceToken = mPushAgent.getRegistrationId();
        return TextUtils.isEmpty(deviceToken) ? "" : deviceToken;
    }

    /**
     * 已登录时初始化推送，未登录返回 false
     */
    public static boolean isPushEnabled() {
        // Returns false for unverified users without touching the SDK. For verified users, every
        // call runs the full initPush registration and returns its result, which is true.
        if (!VipUtil.isVerified()) {
            return false;
        }
        return initPush(ToastUtil.getContext());
    }

    /**
     * 打开应用的通知设置页，失败时打开应用详情页
     */
    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // From API 26 the settings screen reads the package through the platform's provider
            // extras. Older releases get the app_package and app_uid extras instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", ToastUtil.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            } else {
                intent.putExtra("app_package", ToastUtil.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // If the notification settings screen cannot be started, this falls back to the app's
            // details screen in Settings. This second startActivity is outside the try block.
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", ToastUtil.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * 推送初始化未执行时，尝试上报设备绑定
     */
    public static void ensurePushRegistered() {
        // For verified users, isPushEnabled runs initPush, and the success callback of initPush
        // decides whether to rebind. The bind here runs only when isPushEnabled returns false.
        if (!isPushEnabled()) {
            PushSwitchHelper.bindDeviceIfEnabled();
        }
    }

    // 推送点击统计（仅阅读页链接）
    public static void trackPushClick(String pushUrl, String pushTitle, String pushContent) {
        Uri uri = Uri.parse(pushUrl);
        if (pushUrl.startsWith("dralaro://native/book/reading")) {
            String bookId = uri.getQueryParameter("bookId");
            if (bookId != null) {
                AnalyticsHelper.track("push_click", "pushTitle", pushTitle, "pushContent", pushContent, "bookId", bookId, "linkUrl", pushUrl);
            }
        }
    }

    // U盟消息处理 处理
    public static UmengMessageHandler MESSAGE_HANDLER = new UmengMessageHandler() {

        /**
         * 处理自定义消息
         */
        @Override
        public void dealWithCustomMessage(Context context, final UMessage msg) {
            // Only delegates to the SDK default and logs. Custom content is decrypted when
            // CLICK_HANDLER handles the click, not when the message is received.
            super.dealWithCustomMessage(context, msg);

            LogUtil.i(TAG, "custom receiver:" + msg.getRaw().toString());
        }

        /**
         * 处理通知消息
         */
        @Override
        public void dealWithNotificationMessage(Context context, UMessage msg) {
            super.dealWithNotificationMessage(context, msg);

            LogUtil.i(TAG, "notification receiver:" + msg.getRaw().toString());
        }


        /**
         * 使用默认通知样式
         */
        @Nullable
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            return super.getNotification(context, msg);
        }
    };

    /**
     * 解密推送自定义内容并处理
     */
    public static void handleCustomMessage(UMessage pushCustomMsg) {
        if (pushCustomMsg == null) {
            return;
        }
        // The custom field holds encrypted JSON. A null decrypt result skips handling, and
        // malformed JSON is printed and dropped.
        String decryptCustom = AesUtil.decrypt(pushCustomMsg.custom, CUSTOM_KEY);
        if (decryptCustom != null) {
            try {
                JSONObject jsonObject = new JSONObject(decryptCustom);
                handlePushPayload(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 解析推送透传内容并执行跳转。 */
    public static void handlePushPayload(@Nullable JSONObject jsonPayload) {
        if (jsonPayload == null) {
            return;
        }

        // optString yields "" for a missing url, title, msg or id, so the runnable below never
        // captures null strings.
        JSONObject dataObj = jsonPayload.optJSONObject("data");
        final String pushUrl = jsonPayload.optString("url");
        final String pushTitle = jsonPayload.optString("title");
        final String pushContent = jsonPayload.optString("msg");
        String pushId = jsonPayload.optString("id");

        LogUtil.d(TAG, "短链：" + pushUrl);

        // Tracking and navigation happen only when the payload carries a data object.
        if (dataObj != null) {
            int msgType = dataObj.optInt("type");
            // The work is posted to the UI thread because it routes and starts activities. The
            // runnable captures the final url, title and content.
            ToastUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePushClick(pushUrl, pushTitle, pushContent);
                    // When a current activity exists, the URL is routed directly. Otherwise the
                    // app is launched with the URL as an extra, so handleLaunchIntent can route it
                    // after startup.
                    if (AbsAppHelper.getCurActivity() != null) {
                        AppRouter.jump(pushUrl);
                        return;
                    }

                    try {
                        Context ctx = ToastUtil.getContext().getApplicationContext();
                        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.brinotro.reader");
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // activity, and in that case nothing is started.
                        if (intent != null) {
                            intent.putExtra(EXTRA_NATIVE_URL, pushUrl);
                            ctx.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 统一的“从推送启动 Intent”处理入口。
     */
    public static boolean handleLaunchIntent(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        // Reads the same key as EXTRA_NATIVE_URL. A missing or empty URL returns false, leaving
        // the intent to the caller's normal handling.
        String pushUrl = intent.getStringExtra("PUSH_NATIVE_URL");
        if (!TextUtils.isEmpty(pushUrl)) {
            AppRouter.jump(pushUrl);
            return true;
        }
        return false;
    }

    // 配置并注册推送
    public static boolean initPush(Context con) {
        PushAgent mPushAgent = PushAgent.getInstance(con);
        LogUtil.i(TAG, "推送开始初始化");
        // number 为 0 时通知栏不显示条数
        mPushAgent.setDisplayNotificationNumber(0);

        mPushAgent.setMessageHandler(MESSAGE_HANDLER);
        mPushAgent.setNotificationClickHandler(CLICK_HANDLER);
        // The success callback compares now with PUSH_LAST_LONG_TIME, which bindPushSwitches
        // writes after each successful bind. When no bind has ever been stored, the value is 0, so
        // the check passes.
        mPushAgent.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(final String deviceToken) {
                LogUtil.i(TAG, "推送注册成功 deviceToken=" + deviceToken);
                long nowMills = DateUtil.getNowMills();
                // Example: a last bind at 08:00 and a callback at 21:00 differ by 13 hours, which
                // exceeds the 12-hour interval, so the device is rebound. At 19:00 the gap is 11
                // hours and nothing is sent.
                long last = ConfigKeys.SYSTEM_NORMAL_STORE.getLong("PUSH_LAST_LONG_TIME", 0L);
                // 距上次绑定成功超过12小时则重新上报绑定
                if (nowMills - last > REFRESH_INTERVAL_MILLIS) {
                    PushSwitchHelper.bindDeviceIfEnabled();
                    LogUtil.i(TAG, "冷启动判断时间间隔6小时执行上报");
                }

            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
                LogUtil.e(TAG, "推送注册失败  code：" + errorCode + ",desc:" + errorDesc);
            }
        });
        // 注册厂商推送通道
        registerVendorChannels(con);
        // Returns true without waiting, because the registration outcome arrives later through the
        // callback.
        return true;
    }

    /**
     * 12 hours in milliseconds: 12 × 1000 × 60 × 60 = 43,200,000. The L suffix makes the last
     * multiplication use long.
     */
    public static final long REFRESH_INTERVAL_MILLIS = 12 * 1000 * 60 * 60L;

    public static void registerVendorChannels(Context con) {
        // 未同意隐私协议时不注册厂商推送通道
        if (!PrivacyDialog.isAgreed()) {
            // Without privacy consent, no vendor channel is registered, although SDK registration
            // in initPush has already been started.
            return;
        }
        // 注册小米推送
        MiPushRegistar.register(con, PushConfig.XIAOMI_APP_ID, PushConfig.XIAOMI_APP_KEY);
        // 注册华为推送
        HuaWeiRegister.register(con.getApplicationContext());
        // 注册OPPO推送
        OppoRegister.register(con, PushConfig.OPPO_APP_KEY, PushConfig.OPPO_APP_SECRET);
        // This channel and the last one take only a context, with no credentials from PushConfig.
        VivoRegister.register(con);
        // 注册魅族推送
        MeizuRegister.register(con, PushConfig.MEIZU_APP_ID, PushConfig.MEIZU_APP_KEY);
        HonorRegister.register(con);
    }

}
