// Stand-in for the Umeng vendor push channel (org.android.agoo.mezu), which cannot be had:
// registration is accepted and dropped.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
