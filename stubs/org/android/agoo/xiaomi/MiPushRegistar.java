// Stand-in for the Umeng vendor push channel (org.android.agoo.xiaomi), which cannot be had:
// registration is accepted and dropped.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
