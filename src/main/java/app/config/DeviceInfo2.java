/*
 * Holds process-wide device identity in static fields and turns it into an encoded device ID.
 * getDeviceId runs initDeviceInfo once. That reads cached OAID and Android ID from eventPrefs, but
 * only after privacy consent. It also requests the OAID asynchronously from UMConfigure and reads
 * the system ANDROID_ID. The ID source is then picked, passed through encodeDeviceId and cached in
 * deviceId until an asynchronous OAID change or resetDeviceId clears it. A callback registered
 * beforehand runs when the OAID request answers and is then cleared.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.DeviceUtil;
import com.dralaro.utils.LogUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import app.ad.AdHelper;
import app.channel.TopAdHandler;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.privacy.PrivacyDialog;
import app.sdk.AppInfo;

public class DeviceInfo2 {
    public static final String CHANNEL_TYPE = "2";
    /**
     * Prepended by encodeDeviceId to every non-null input, so an encoded ID can be told apart from
     * a raw OAID or Android ID.
     */
    public static final String ID_PREFIX = "__"; // 设备ID前缀
    public static String deviceId; // 设备唯一标识
    /**
     * Computed when the class loads, before the static block below runs, so a channel that appears
     * later is not seen here.
     */
    public static String channelId = getChannelId(); // 渠道Id
    public static String appId = "10072"; // 应用Id
    public static String utdid = ""; // 本地生成的唯一标识符
    public static String oaid;                               // 匿名设备标识符
    public static String androidId;                          // 安卓系统识别码
    public static AppInfo.Callback2 deviceCallback;
    public static String model; // 设备型号
    public static String brand; // 设备品牌
    public static int versionCode; // 当前版本号
    public static boolean deviceInfoLoaded;

    static {
        TestConfig.onTestConfigChanged();
    }

    // 获取oaid
    public static String getOaid() {
        return oaid;
    }

    // 设置oaid
    public static String setOaid(String value) {
        oaid = value;
        return value;
    }

    // 设置设备号
    public static String setDeviceId(String value) {
        deviceId = value;
        return value;
    }

    // 获取设置回调
    public static AppInfo.Callback2 getDeviceCallback() {
        return deviceCallback;
    }

    // 设置回调
    public static AppInfo.Callback2 setDeviceCallback(AppInfo.Callback2 callback) {
        deviceCallback = callback;
        return callback;
    }

    public static void registerDeviceCallback(AppInfo.Callback2 callback) {
        deviceCallback = callback;
    }

    /**
     * @param input 输入字符串
     * @return 编码后的字符串
     */
    public static String encodeDeviceId(String input) {
        if (input == null) {
            return "";
        }
        // Each digit d becomes (mirrorNumber(d) * 3) % 10 and any other char is copied, e.g.
        // "a1b2" gives 1→9→7 and 2→8→4, so "__a7b4". Both steps map 0–9 one-to-one, so distinct
        // inputs give distinct outputs. A null input returns an empty string with no prefix.
        int len = input.length();
        StringBuilder output = new StringBuilder(len);
        output.append(ID_PREFIX); // 添加前缀

        for (int i = 0; i < len; i++) {
            char c = input.charAt(i);
            if (c >= '0' && c <= '9') {
                int mirrored = mirrorNumber(c - '0');
                int v = mirrored * 3 % 10; // 乘3取模
                output.append(String.valueOf(v));
            } else {
                output.append(String.valueOf(c)); // 其他字符原样输出
            }
        }
        return output.toString();
    }

    /**
     * 单个数字镜像：1-9 映射为 10 - n，0 及其它值映射为 0
     */
    public static int mirrorNumber(int n) {
        switch (n) {
            case 0:
                return 0;
            case 1:
                return 9;
            case 2:
                return 8;
            case 3:
                return 7;
            case 4:
                return 6;
            case 5:
                return 5;
            case 6:
                return 4;
            case 7:
                return 3;
            case 8:
                return 2;
            case 9:
                return 1;
            default:
                return 0;
        }
    }

    public static int getVersionCode() {
        // Zero means not yet read; a failed lookup leaves it zero, so the next call asks the
        // package manager again.
        if (versionCode > 0) {
            return versionCode;
        }
        try {
            versionCode = ToastUtil.getContext().getPackageManager().getPackageInfo(ToastUtil.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getChannelId() {
        // Every "QS" is removed from the AdHelper channel, e.g. "QS123" gives "123"; if that
        // channel is empty, TopAdHandler's is used, and "100021" if both are empty.
        String channel = AdHelper.getChannel(AbsAppHelper.getCurActivity());
        if (!TextUtils.isEmpty(channel)) {
            channel = channel.replace("QS", "");
        } else {
            channel = TopAdHandler.getChannel(ToastUtil.getContext());
            if (TextUtils.isEmpty(channel)) {
                channel = "100021";
            }
        }
        return channel;
    }

    // 获取老设备Id
    public static String getDeviceId() {
        initDeviceInfo();
        if (TextUtils.isEmpty(deviceId)) {
            String rawDeviceId;
            // Source priority is OAID, then Android ID, then the stored UTDID, then a newly
            // generated one kept in utdid for later calls.
            if (!TextUtils.isEmpty(oaid)) {
                rawDeviceId = oaid;
                log("sDeviceId 基于 sOaid，" + oaid);
            } else if (!TextUtils.isEmpty(androidId)) {
                rawDeviceId = androidId;
                log("sDeviceId 基于 sAndroidId，" + androidId);
            } else {
                // 如果UTDID为空，由设备指纹、当前时间和随机数生成。
                if (!TextUtils.isEmpty(utdid)) {
                    rawDeviceId = utdid;
                    log("sDeviceId 基于 sUtdid，" + utdid);
                } else {
                    rawDeviceId = generateUtdid();
                    utdid = rawDeviceId;
                    log("sDeviceId 基于 sUtdid，" + utdid);
                }
            }
            deviceId = encodeDeviceId(rawDeviceId);
        }
        return deviceId;
    }

    // 获取缓存的oaid
    public static String getCachedOaid() {
        return oaid;
    }

    public static String generateUtdid() {
        // Persisted in hostPrefs, so a generated value survives restarts. The three parts are
        // unpadded numbers below 100000000; e.g. a fingerprint hash of -123456789 gives 23456789,
        // so the total length varies.
        String uid = ConfigKeys.hostPrefs.getString("DEVICE_UTDID", null);
        if (uid == null) {
            int hashBase = Build.FINGERPRINT.hashCode();
            String hashPart = "" + (Math.abs(hashBase % 100000000));
            String timePart = "" + (System.currentTimeMillis() % 100000000);
            String randomPart = "" + ((int) (Math.random() * 100000000));
            uid = hashPart + timePart + randomPart;
            ConfigKeys.hostPrefs.putString("DEVICE_UTDID", uid);
        }
        return uid;
    }

    // 初始化设备Id相关信息
    public static void initDeviceInfo() {
        try {
            if (deviceInfoLoaded)
                return;
            // deviceInfoLoaded is set even if initIdentifiers returned early for lack of consent,
            // so later calls skip it; an exception in any step leaves the flag false and a later
            // call retries.
            initIdentifiers();
            getVersionCode();
            model = DeviceUtil.getModelNumber();
            brand = DeviceUtil.getBrand();
            deviceInfoLoaded = true;
        } catch (Exception e) {
        }
    }

    // 重置deviceId
    public static void resetDeviceId() {
        // Unlike initDeviceInfo this ignores deviceInfoLoaded; clearing deviceId makes the next
        // getDeviceId recompute it.
        initIdentifiers();
        deviceId = null;
    }

    public static void initIdentifiers() {
        Context app = ToastUtil.getContext();
        // Without privacy consent nothing is read or requested, and oaid and androidId keep their
        // current values.
        if (!PrivacyDialog.isAgreed()) {
            return;
        }
        // Cached values load first so getDeviceId can use them before the asynchronous OAID result
        // arrives.
        oaid = ConfigKeys.eventPrefs.getString("DEVICE_OAID", "");
        androidId = ConfigKeys.eventPrefs.getString("DEVICE_ANDROID_ID", "");
        UMConfigure.getOaid(ToastUtil.getContext(), new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                // Only a non-empty OAID that differs from the current one is stored; clearing
                // deviceId makes the next getDeviceId rebuild from it. The callback runs either
                // way and is then cleared, so it fires once.
                if (!TextUtils.isEmpty(oaid) && !TextUtils.equals(getOaid(), oaid)) {
                    logDeviceInfo("获取到新的oaid，" + oaid);
                    setOaid(oaid);
                    ConfigKeys.eventPrefs.putString("DEVICE_OAID", oaid);
                    setDeviceId(null);
                }

                if (getDeviceCallback() != null) {
                    getDeviceCallback().onComplete();
                    setDeviceCallback(null);
                }
            }
        });

        try {
            // Overwrites the cached Android ID and persists it; if this throws, the cached value
            // stays.
            androidId = Settings.Secure.getString(
                    app.getContentResolver(), Settings.Secure.ANDROID_ID);
            ConfigKeys.eventPrefs.putString("DEVICE_ANDROID_ID", androidId);
        } catch (Throwable ignored) {
        }
    }

    public static void log(String content) {
        LogUtil.i("设备信息", content);
    }

    public static void logDeviceInfo(String message) {
        log(message);
    }

}
