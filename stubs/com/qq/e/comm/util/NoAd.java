// Stand-in for the Tencent GDT ad SDK (com.qq.e), which cannot be had: the stand-in loads no ad,
// so every request reports "no ad" on the main thread, as the SDK's own callbacks arrive.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public final class NoAd {
    public static final int NO_AD_CODE = 5004;
    public static final String NO_AD_MSG = "没有广告";

    private NoAd() {
    }

    public static AdError error() {
        return new AdError(NO_AD_CODE, NO_AD_MSG);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
