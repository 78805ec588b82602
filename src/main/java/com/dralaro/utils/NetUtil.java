/*
 * Reads the active network from ConnectivityManager through the application context and turns it
 * into simple connected and Wi-Fi checks; any failure in the lookup counts as no network.
 */
package com.dralaro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

    public static NetworkInfo getActiveNetworkInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) Util.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 当前没有可用网络
     */
    public static boolean isInvalid() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as invalid.
        return info == null || !info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        // Mobile data and other network types give false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
