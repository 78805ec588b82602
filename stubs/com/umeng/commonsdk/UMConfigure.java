// Stand-in for the Umeng analytics SDK (com.umeng); the served common 9.5.4 fails bytecode verification
// on the JVM. There is no OAID provider here, so an OAID request answers with an empty id on the
// main thread, as a device without OAID support does.
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static void getOaid(Context context, final OnGetOaidListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid("");
            }
        });
    }
}
