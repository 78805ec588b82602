// Stand-in for the Umeng vendor push channel (org.android.agoo.huawei), which cannot be had:
// registration is accepted and dropped.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
