/*
 * Gives native code static hooks: a() returns VipUtil's encryption key, b() returns the device id,
 * c() and d() write and read long values in the system normal store, and e() and i() forward error
 * and info logs to LogUtil.
 */
package com.dralaro.reader.app;

import com.dralaro.utils.LogUtil;

import account.VipUtil;

import app.prefs.ConfigKeys;

import app.sdk.AppInfo;

/**
 * C++接口
 */
public class Abc {

    /** jni获取encryptKeyApplication */
    public static String a() {
        return VipUtil.getEncryptKey();
    }

    /** jni获取deviceId */
    public static String b() {
        return AppInfo.getDeviceId();
    }

    public static void c(String key, long value) {
        // Every key gets the "JNI_PRE" prefix, so c("x", 5) stores 5 under "JNI_PREx" and d("x")
        // reads it back; d returns 0 for a key that was never written.
        ConfigKeys.SYSTEM_NORMAL_STORE.putLong("JNI_PRE" + key, value);
    }

    public static long d(String key) {
        return ConfigKeys.SYSTEM_NORMAL_STORE.getLong("JNI_PRE" + key, 0L);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }
}
