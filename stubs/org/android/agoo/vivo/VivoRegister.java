// Stand-in for the Umeng vendor push channel (org.android.agoo.vivo), which cannot be had:
// registration is accepted and dropped.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
