// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// reports an exception caught inside the SDK.
package com.mobile.auth.gatewayauth;

import android.util.Log;

public class ExceptionProcessor {
    public static void processException(Throwable throwable) {
        Log.w("ExceptionProcessor", throwable);
    }
}
