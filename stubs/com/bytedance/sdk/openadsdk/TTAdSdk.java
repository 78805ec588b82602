// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: its ad
// manager loads nothing, and every request reports an error, so the app takes its no-ad path.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the real SDK, which fetches ads from its servers, getAdManager hands out one shared
 * manager whose loader never requests anything and answers with a fixed code and message through a
 * Handler on the main looper.
 */
public class TTAdSdk {
    static final int NO_AD_CODE = 20001;
    static final String NO_AD_MSG = "没有广告";

    private static final TTAdManager AD_MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Activity activity) {
            return NO_AD;
        }
    };

    private static final TTAdNative NO_AD = new TTAdNative() {
        // The AdSlot and timeout are ignored here, where the real SDK bounds the splash load by
        // that timeout; the failure arrives later on the main thread, never inside this call.
        @Override
        public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashLoadFail(new CSJAdError(NO_AD_CODE, NO_AD_MSG));
                }
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MSG);
                }
            });
        }

        @Override
        public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MSG);
                }
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MSG);
                }
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MSG);
                }
            });
        }
    };

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
