// Stand-in for the Umeng vendor push channel (org.android.agoo.honor), which cannot be had:
// registration is accepted and dropped.
package org.android.agoo.honor;

import android.content.Context;

public class HonorRegister {
    public static void register(Context context) {
    }
}
