/*
 * Keeps test-environment switches in eventPrefs and builds the H5 base URL; the lifecycle hooks
 * are empty, and each update method writes only when the value is non-empty and differs, returning
 * whether it wrote.
 */
package app.config;

import android.text.TextUtils;

import app.api.AppPaths;
import app.prefs.ConfigKeys;
import app.sdk.AppInfo;
import app.ui.FileHelper;

/*
 * 测试配置
 */
public class TestConfig {

    public static void onTestConfigChanged() {
    }

    public static void onTestConfigInit() {
    }

    public static void deleteTestConfig() {
        FileHelper.delete(AppPaths.getStorageDir() + "test.config");
    }

    public static String getH5BaseUrl() {
        // 设置 reader.backend.url 时 H5 页面也由该服务提供
        String backendUrl = analytics.HostManager.getBackendUrl();
        if (backendUrl != null) {
            return backendUrl + "h5/";
        }
        return "https://h5.reader.example/";
    }

    public static void onTestConfigReset() {
    }

    // ==============测试ENV相关==============
    public static boolean isTestUrlHuidu() {
        return ConfigKeys.eventPrefs.getBoolean("TEST_CONFIG_URL_HUIDU", true); // 默认走灰度
    }

    public static boolean updateTestAppVersion(String newAppVersion) {
        // Compared against AppInfo.getAppId(), so passing the current app ID returns false without
        // writing.
        if (!TextUtils.isEmpty(newAppVersion) && !TextUtils.equals(newAppVersion, AppInfo.getAppId())) {
            ConfigKeys.eventPrefs.putString("TEST_CONFIG_APP_VERSION", newAppVersion);
            return true;
        }
        return false;
    }

    public static boolean updateTestChannelId(String newChannelId) {
        if (!TextUtils.isEmpty(newChannelId) && !TextUtils.equals(newChannelId, AppInfo.getChannel())) {
            ConfigKeys.eventPrefs.putString("TEST_CONFIG_CHANNEL_ID", newChannelId);
            return true;
        }
        return false;
    }

    public static boolean setTestUrlHuidu(boolean isTestUrlHuidu) {
        // Returns true only when the stored flag changes; setting true on an empty store writes
        // nothing, since a missing key already reads as true.
        if (isTestUrlHuidu() != isTestUrlHuidu) {
            ConfigKeys.eventPrefs.putBoolean("TEST_CONFIG_URL_HUIDU", isTestUrlHuidu);
            return true;
        }
        return false;
    }
}
