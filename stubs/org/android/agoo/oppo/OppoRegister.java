// Stand-in for the Umeng vendor push channel (org.android.agoo.oppo), which cannot be had:
// registration is accepted and dropped.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
