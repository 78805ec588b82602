// Stand-in for the Umeng analytics SDK (com.umeng); the served common 9.5.4 fails bytecode verification
// on the JVM: events are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
    }
}
