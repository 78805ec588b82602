/*
 * Keeps server-controlled feature switches in the SYSTEM_HIGH_STORE preferences and answers
 * queries from them, using built-in defaults until a fetch has stored values. fetchConfig requests
 * the switch endpoint and, on a result, writes every flag, refreshes the current page when the
 * grey flag changes, and marks the config loaded; fetchConfigIfNeeded skips the request once that
 * mark is set. The ad getters combine the stored switch with the user's VIP state.
 */
package analytics;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallbackV2;
import app.permission.ToastUtil;
import app.sdk.AppInfo;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.utils.LogUtil;
import com.brinotro.reader.R;
import net.ellazo.Param;
import app.prefs.ConfigKeys;

import org.json.JSONObject;

/**
 * 包含后台控制的开关
 */
public class SwitchConfig {
    public static final String TAG = "开关配置";
    /**
     * Set true from onResult in fetchConfig; until then fetchConfigIfNeeded sends a request, and
     * two calls made before a response both fetch.
     */
    public static boolean configLoaded;

    /**
     * 刷新页面
     */
    public static void refreshPage() {
        refreshCurrentActivity();
    }

    /**
     * 配置是否加载
     */
    public static boolean setConfigLoaded(boolean loaded) {
        // Returns the value just stored, so it can be used inline.
        configLoaded = loaded;
        return configLoaded;
    }

    /**
     * 评论是否关闭，关闭时弹出提示
     */
    public static boolean isCommentDisabled() {
        // A missing key counts as enabled, so comments are open before the first fetch; the toast
        // is a side effect of every check that finds them off.
        boolean enabled = ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("CONFIG_SWITCH_COMMENT", true);
        if (!enabled) {
            ToastUtil.showToast(R.string.ugc_switch_off_tips);
        }
        return !enabled;
    }

    public static boolean isAiDrawEnabled() {
        return ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("CONFIG_SWITCH_AI_DRAW", true);
    }

    public static boolean isPageGreyEnabled() {
        // Unlike the other switches, grey pages default to off.
        return ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("CONFIG_SWITCH_PAGE_GREY", false);
    }

    public static void refreshCurrentActivity() {
        // Posted to the main thread so the activity change runs on the UI thread whichever thread
        // calls this.
        ToastUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                // Activities not derived from BaseActivity are left unchanged.
                if (AbsAppHelper.getCurActivity() instanceof BaseActivity) {
                    ((BaseActivity) AbsAppHelper.getCurActivity()).setGrayscale(false);
                }
            }
        });
    }
    /**
     * 是否展示阅读页广告
     *
     * @return true:展示 false:不展示
     */
    public static boolean isReadAdEnabled() {
        // Both must hold: the server switch is on and VipUtil.hasActiveVip(3) returns false.
        return ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("CONFIG_SWITCH_READ_AD", true) && !VipUtil.hasActiveVip(3);
    }

    /**
     * 是否展示开屏广告
     *
     * @return true:展示 false:不展示
     */
    public static boolean isSplashAdEnabled() {
        return ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("CONFIG_SWITCH_SPLASH_AD", true) && !VipUtil.hasActiveVip(3);
    }

    /**
     * 获取后台配置，已加载过则跳过
     */
    public static void fetchConfigIfNeeded() {
        if (configLoaded) {
            return;
        }
        fetchConfig();
    }

    /**
     * 获取后台开关配置
     */
    public static void fetchConfig() {
        LogUtil.i(TAG, "开始获取数据");
        SignedNetHelper.getInstance()
                .getFromNet(ApiEndpoints.switchConfigUrl, new TaggedLogCallbackV2<JSONObject>(TAG) {
                            @Override
                            public void onResult(JSONObject object, boolean fromCache) {
                                // Each int field means enabled only when it is 1; a missing key
                                // falls back to the default given to optInt, so a response without
                                // comment stores true.
                                LogUtil.i(TAG, "获取成功, " + object);
                                // 评论
                                boolean enabled = object.optInt("comment", 1) == 1;
                                ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_COMMENT", enabled);

                                // 账号注册入口
                                enabled = object.optInt("register", 1) == 1;
                                ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_ACCOUNT_REGISTER", enabled);
                                // 一键登录
                                enabled = object.optInt("onekeylogin", 1) == 1;
                                ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_ONE_KEY_LOGIN", enabled);
                                // 阅读页默认广告
                                enabled = object.optInt("ad_mode", 1) == 1;
                                ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_READ_AD", enabled);
                                enabled = object.optInt("pagegrey", 0) == 1;
                                // Written and refreshed only on change, so an unchanged grey flag
                                // leaves the current activity alone.
                                if (isPageGreyEnabled() != enabled) {
                                    ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_PAGE_GREY", enabled);
                                    refreshPage();
                                }
                                enabled = object.optInt("ai_draw", 1) == 1;
                                if (isAiDrawEnabled() != enabled) {
                                    ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_AI_DRAW", enabled);
                                }
                                // 段评表情列表
                                int modeNumber = object.optInt("attitudeLabel", 0);
                                ConfigKeys.SYSTEM_HIGH_STORE.putInt("READ_PARAGRAPH_COMMENT_FACE_LIST", modeNumber);
                                // 开屏广告
                                enabled = object.optInt("splash_ad", 1) == 1;
                                ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_SPLASH_AD", enabled);
                                // 游客模式解锁章节
                                enabled = object.optInt("no_login_pay", 1) == 1;
                                ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_NO_LOGIN_PAY", enabled);

                                // Set after every key is written, so a loaded mark means the
                                // stored switches reflect a server response.
                                setConfigLoaded(true);
                            }
                        },
                        Param.ofType1("platform", "2")
                );
    }

    public static boolean isNoLoginPayEnabled() {
        // Only guests on channel "100064" consult the stored switch, which defaults to true;
        // everyone else is allowed.
        if (VipUtil.isGuest() && AppInfo.getChannel().equals("100064")) {
            return ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("CONFIG_SWITCH_NO_LOGIN_PAY", true);
        }
        return true;
    }
}
