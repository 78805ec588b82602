/*
 * Broadcast receiver that acts only on connectivity-change intents and logs whether the network is
 * invalid and whether Wi-Fi is in use.
 */
package com.dralaro.reader.base.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;

/**
 * 全局广播：网络变化。前台时由 AppInitializer.registerReceiver 注册，退到后台注销。
 */
public class GlobalReceiver extends BroadcastReceiver {

    public static final String TAG = "GlobalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action returns at once without logging.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        LogUtil.i(TAG, "network changed, invalid=" + NetUtil.isInvalid() + ", wifi=" + NetUtil.isWifi());
    }
}
