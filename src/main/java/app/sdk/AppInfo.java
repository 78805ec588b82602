/*
 * Static accessors for the app and device identity held by DeviceInfo2, URL-encoding the device
 * model strings for use in requests. The encoded getters call DeviceInfo2.initDeviceInfo before
 * reading brand and model so those fields are filled, and a missing oaid is returned as an empty
 * string.
 */
package app.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.config.DeviceInfo2;

/**
 * App and device identity as sent with requests, ads and analytics; the values come from DeviceInfo2.
 */
public class AppInfo {

    /**
     * Called once after the device identifiers (oaid) have been looked up.
     */
    public interface Callback2 {
        void onComplete();
    }

    // 渠道Id
    public static String getChannel() {
        return DeviceInfo2.channelId;
    }

    // 应用Id（内部版本号）
    public static String getAppId() {
        return DeviceInfo2.appId;
    }

    public static String getProtocolVersion() {
        return String.valueOf(DeviceInfo2.getVersionCode());
    }

    public static String getDeviceId() {
        return DeviceInfo2.getDeviceId();
    }

    // oaid
    public static String getSessionId() {
        String oaid = DeviceInfo2.getOaid();
        // A null oaid becomes "", so callers can build request strings without null checks.
        return oaid == null ? "" : oaid;
    }

    public static String getEncodedDeviceModel() {
        DeviceInfo2.initDeviceInfo();
        return urlEncode(DeviceInfo2.model);
    }

    public static String getEncodedDeviceInfo() {
        DeviceInfo2.initDeviceInfo();
        // Brand and model are joined by one space before encoding, so brand "A" and model "B 2"
        // give "A+B+2" because URLEncoder turns spaces into '+'.
        return urlEncode(DeviceInfo2.brand + " " + DeviceInfo2.model);
    }

    public static String urlEncode(String value) {
        // Null maps to "" so that URLEncoder never sees it.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this raw-value fallback is
            // not expected to run.
            return value;
        }
    }

    public static void setCallback(Callback2 callback) {
        DeviceInfo2.registerDeviceCallback(callback);
    }

    // 加载设备信息
    public static void resetNetState() {
        DeviceInfo2.initDeviceInfo();
    }

    // 同意隐私协议后重新读取设备标识
    public static void refreshNetState() {
        DeviceInfo2.resetDeviceId();
    }
}
