// Stand-in for the Tencent GDT ad SDK (com.qq.e), which cannot be had: settings are accepted and dropped.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    public static void setExtraUserData(Map<String, String> extraUserData) {
    }
}
