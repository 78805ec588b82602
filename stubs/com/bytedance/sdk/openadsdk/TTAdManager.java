// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), which cannot be had.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTAdManager {
    TTAdNative createAdNative(Activity activity);
}
