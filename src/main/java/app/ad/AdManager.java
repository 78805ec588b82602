/*
 * Loads and shows ads through the TTAdSdk ad library: splash, banner and feed views, a reward
 * video and a full-screen chapter video. Each load method builds an AdSlot, asks TTAdSdk for a
 * TTAdNative bound to the current activity and hands results to a listener from ReaderAdManager.
 * Listeners are stored in fields and read again when the SDK calls back, so a newer load of the
 * same kind takes over the earlier listener. Loaded feed, banner and full-screen ads stay in
 * fields until showFullScreenVideo, clearFullScreenVideo or the release methods use them or drop
 * them. Clicks on most ad kinds set ReaderAdManager.adEnabled to false.
 */
package app.ad;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.ScreenUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;

import java.util.List;

import account.VipUtil;
import app.api.AppConstants;
import reader.ad.ReadFontConfig;

public class AdManager {

    /**
     * A single instance is created eagerly when the class loads, and getInstance returns it, so
     * every caller shares the same ad fields and listeners.
     */
    public static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Set only by the cached callback in loadFullScreenVideo, and read by showFullScreenVideo; it
     * stays set after showing until clearFullScreenVideo or release nulls it.
     */
    public TTFullScreenVideoAd fullScreenAd;
    /**
     * Replaced on each loadRewardVideo call, before the SDK check, so the shared rewardListener
     * always reports to the most recent caller.
     */
    public ReaderAdManager.PageAdListener rewardCallback;
    /**
     * One listener object is attached to every cached reward video, and it forwards the events to
     * whatever rewardCallback holds at that moment.
     */
    public final TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            log("穿山甲onAdShow");
            // A shown reward video is passed on as onPageAdShown.
            if (rewardCallback != null)
                rewardCallback.onPageAdShown();
        }

        @Override
        public void onAdVideoBarClick() {
            log("穿山甲onAdVideoBarClick");
            // A click on the video bar switches off ReaderAdManager.adEnabled, as the splash, feed
            // and full-screen click handlers also do.
            ReaderAdManager.adEnabled = false;
        }

        @Override
        public void onAdClose() {
            log("穿山甲onAdClose");
        }

        @Override
        public void onVideoComplete() {
            log("穿山甲onVideoComplete");
        }

        @Override
        public void onVideoError() {
            log("穿山甲onVideoError");
            ReaderAdManager.sendLog("穿山甲onVideoError");
            // A playback error is both sent to the remote log and reported as onPageAdFail.
            if (rewardCallback != null)
                rewardCallback.onPageAdFail();
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            log("穿山甲onRewardVerify");
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            log("穿山甲onRewardArrived   " + extraInfo.toString());
            // The arrived reward is reported through onPageAdLoaded with an empty string; the
            // flag, type and bundle are only logged.
            if (rewardCallback != null)
                rewardCallback.onPageAdLoaded("");
        }

        @Override
        public void onSkippedVideo() {
            log("穿山甲onSkippedVideo");
        }
    };

    /**
     * Set by loadFeed and read by the feed load, render and dislike callbacks when they fire.
     */
    public ReaderAdManager.BannerAdListener feedCallback;
    public TTNativeExpressAd bannerAd;
    public TTFeedAd feedAd;
    /**
     * Holds the feed ad that was showing before the latest load replaced feedAd, so that its view
     * can be destroyed once the new one is up.
     */
    public TTFeedAd previousFeedAd;

    public ReaderAdManager.BannerAdListener bannerCallback;

    /**
     * Destroys the older feed ad but keeps the reference in the field.
     */
    public void releasePreviousFeedAd() {
        if (previousFeedAd != null) {
            previousFeedAd.destroy();
        }
    }

    /**
     * Destroys the current feed ad, then the previous one.
     */
    public void releaseFeedAd() {
        if (feedAd != null) {
            feedAd.destroy();
        }
        releasePreviousFeedAd();
    }

    /**
     * Drops only the cached full-screen (chapter) video, so the next chapter ad loads afresh.
     */
    public void clearFullScreenVideo() {
        fullScreenAd = null;
    }

    /**
     * Drops the cached full-screen video and destroys both feed ads; bannerAd and the stored
     * callbacks keep their values.
     */
    public void release() {
        if (fullScreenAd != null) {
            fullScreenAd = null;
        }
        releaseFeedAd();
    }

    /**
     * Loads a splash ad and reports to splashListener: onSplashLoaded with the rendered ad, or
     * onSplashFail when the SDK is missing, the ad is null or loading or rendering fails.
     */
    public void loadSplash(String adId, ReaderAdManager.SplashListener splashListener) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        if (adManager == null) {
            if (splashListener != null)
                splashListener.onSplashFail();
            return;
        }

        // With no current activity the density falls back to 3, which the express size divides by
        // to turn pixels into dp.
        float density = 3;
        if (AbsAppHelper.getCurActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            AbsAppHelper.getCurActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            density = dm.density;
        }
        final TTAdNative ttAdNative = adManager.createAdNative(AbsAppHelper.getCurActivity());
        // Both sizes cover 80% of screen height plus status bar. For a 1080 by 2340 pixel screen
        // with a 60 pixel bar, the image is 1080 by 1920 pixels, and at density 3 the express view
        // is 360 by 640 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(ScreenUtil.getScreenWidth(), (int) ((ScreenUtil.getScreenHeight() + AppConstants.STATUS_BAR_HEIGHT) * 0.8))
                .setExpressViewAcceptedSize(ScreenUtil.getScreenWidth() / density, (float) ((ScreenUtil.getScreenHeight() + AppConstants.STATUS_BAR_HEIGHT) * 0.8 / density))
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setIsAutoPlay(false)
                .build();
        // A one-element array lets the anonymous listener change the flag; both failure callbacks
        // share it, so onSplashFail is sent at most once even if load and render fail together.
        final boolean[] first = new boolean[]{true};   // 避免重复回调失败
        // The last argument, 5000, is the load timeout in milliseconds.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                log("穿山甲onSplashRenderSuccess" + adId);
                // A null ad from a successful render is still treated as a failure, without
                // touching the once-only flag.
                if (csjSplashAd == null) {
                    if (splashListener != null)
                        splashListener.onSplashFail();
                    return;
                }
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        log("穿山甲onSplashAdShow");
                        // The splash is counted as shown only here, once the SDK reports it on
                        // screen.
                        ReaderAdManager.logSplashResult(true);
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        log("穿山甲onSplashAdClick");
                        ReaderAdManager.adEnabled = false;
                    }

                    @Override
                    public void onSplashAdClose(final CSJSplashAd csjSplashAd, int i) {
                        log("穿山甲onSplashAdClose");
                        if (splashListener != null)
                            splashListener.onSplashClick();
                    }
                });

                // The interaction listener is set before the ad is handed over, so show, click and
                // close events are caught from the first frame.
                if (splashListener != null)
                    splashListener.onSplashLoaded(csjSplashAd, null, null, "");
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // Skips this failure if the other failure callback has already reported one.
                if (!first[0])
                    return;
                log("穿山甲onSplashRenderFail");
                ReaderAdManager.sendLog("穿山甲onSplashRenderFail");
                if (splashListener != null)
                    splashListener.onSplashFail();
                first[0] = false;
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                log("穿山甲onSplashLoadSuccess");
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                if (!first[0])
                    return;
                log("穿山甲onSplashLoadFail    adId=" + adId + "   " + csjAdError.getMsg() + " " + csjAdError.getCode());
                ReaderAdManager.sendLog(csjAdError.getMsg());
                if (splashListener != null)
                    splashListener.onSplashFail();
                first[0] = false;
            }
        }, 5000);
    }

    /**
     * Builds the dislike handler; the flag chooses between bannerCallback and feedCallback, read
     * when the user makes a choice rather than when the handler is built.
     */
    private TTAdDislike.DislikeInteractionCallback getDislikeCallback(final boolean banner) {
        return new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s, boolean b) {
                // A dislike closes the ad it was chosen on: a banner through bannerCallback, a feed ad
                // through feedCallback.
                log("穿山甲setDislikeCallback   onSelected");
                ReaderAdManager.BannerAdListener callback = banner ? bannerCallback : feedCallback;
                if (callback != null)
                    callback.onClose();
            }

            @Override
            public void onCancel() {
                log("穿山甲setDislikeCallback   onCancel");
            }

            @Override
            public void onShow() {
                log("穿山甲setDislikeCallback       onShow");
            }
        };
    }

    /**
     * Loads one banner-style express ad and reports onBannerLoaded with its view after rendering,
     * or onFail on load error, empty result or render failure; with no SDK manager no callback
     * fires.
     */
    public void loadBanner(String adId, final ReaderAdManager.BannerAdListener bannerAdListener) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        if (adManager == null) {
            return;
        }

        // Stored before the request so that the SDK callbacks below report to this listener, or to
        // a later one if loadBanner runs again first.
        bannerCallback = bannerAdListener;

        final TTAdNative ttAdNative = adManager.createAdNative(AbsAppHelper.getCurActivity());
        float density = 3;
        if (AbsAppHelper.getCurActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            AbsAppHelper.getCurActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            density = dm.density;
        }
        // The express size is the banner area converted from pixels to dp, e.g. a 1080 by 180
        // pixel area at density 3 gives 360 by 60. The mediation extras match loadFeed except that
        // video autoplay is not muted.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(ReadSession.bannerWidth / density, ReadSession.bannerHeight / density)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("key_gdt_video_option", new VideoOption.Builder()    //控制视频播放策略
                                .setAutoPlayMuted(false) // 是否静音
                                .setAutoPlayPolicy(1) // 播放策略
                                .build())
                        .setExtraObject("key_baidu_request_parameters",
                                new RequestParameters.Builder()
                                        .downloadAppConfirmPolicy(2) // 下载类广告的二次确认弹窗策略
                                        .build())
                        .setExtraObject("key_baidu_cache_video_only_wifi",
                                true)   // 百度仅在wifi下缓存视频
                        .setExtraObject("key_gdt_min_video_duration", 1000)    //最小视频时长
                        .setExtraObject("key_gdt_max_video_duration", 2000)      //最大视频时长
                        .setExtraObject("key_gdt_down_app_config_policy",
                                DownAPPConfirmPolicy.NOConfirm) // 广点通下载类广告点击下载时二次弹窗配置项
                        .build())
                .build();

        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ReaderAdManager.sendLog(message);
                // The field is read here, not the parameter, so a newer loadBanner call receives
                // this result.
                if (bannerCallback != null)
                    bannerCallback.onFail();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                log("穿山甲AdLoad");
                // Only the first ad of the list is used, matching the ad count of 1 set in the
                // slot.
                if (list != null && list.size() > 0) {
                    bannerAd = list.get(0);
                    // Sets the carousel interval to 30 seconds, since the value is given in
                    // milliseconds.
                    bannerAd.setSlideIntervalTime(30 * 1000);
                    bannerAd.setDislikeCallback(AbsAppHelper.getCurActivity(), getDislikeCallback(true));
                    bannerAd.render();
                    bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            if (bannerCallback != null)
                                bannerCallback.onFail();
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (bannerCallback != null)
                                bannerCallback.onBannerLoaded(view, false);
                        }
                    });
                } else if (bannerCallback != null)
                    bannerCallback.onFail();
            }
        });
    }

    /**
     * Loads one feed ad, renders it as an express view and reports onBannerLoaded through
     * feedCallback; loading errors, empty results, render failures and non-express ads all end in
     * onFail.
     */
    public void loadFeed(String adId, final ReaderAdManager.BannerAdListener feedAdListener) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        if (adManager == null) {
            return;
        }

        feedCallback = feedAdListener;

        if (AbsAppHelper.getCurActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            AbsAppHelper.getCurActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }

        final TTAdNative ttAdNative = adManager.createAdNative(AbsAppHelper.getCurActivity());
        // Width is the screen width minus the horizontal reading padding on both sides and DP_16,
        // e.g. 1080 - 2×40 - 48 = 952 pixels; height 0 is passed as the requested height.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(ScreenUtil.getScreenWidth() - ReadFontConfig.getHorizontalPadding() * 2 - AppConstants.DP_16, 0)
                .setAdCount(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("key_gdt_video_option", new VideoOption.Builder()    //控制视频播放策略
                                .setAutoPlayMuted(true) // 是否静音
                                .setAutoPlayPolicy(1) // 播放策略
                                .build())
                        .setExtraObject("key_baidu_request_parameters",
                                new RequestParameters.Builder()
                                        .downloadAppConfirmPolicy(2) // 下载类广告的二次确认弹窗策略
                                        .build())
                        .setExtraObject("key_baidu_cache_video_only_wifi",
                                true)   // 百度仅在wifi下缓存视频
                        .setExtraObject("key_gdt_min_video_duration", 1000)    //最小视频时长
                        .setExtraObject("key_gdt_max_video_duration", 2000)      //最大视频时长
                        .setExtraObject("key_gdt_down_app_config_policy",
                                DownAPPConfirmPolicy.NOConfirm) // 广点通下载类广告点击下载时二次弹窗配置项
                        .build())
                .build();

        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                log("穿山甲onError   message=" + message);
                ReaderAdManager.sendLog(message);
                if (feedCallback != null)
                    feedCallback.onFail();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                log("穿山甲AdLoad");

                if (list != null && list.size() > 0) {
                    // The ad being replaced moves to previousFeedAd instead of being destroyed, so
                    // its view can stay on screen until the new one is ready.
                    if (feedAd != null)
                        previousFeedAd = feedAd;
                    feedAd = list.get(0);
                    feedAd.setDislikeCallback(AbsAppHelper.getCurActivity(), getDislikeCallback(false));

                    // 获取mediationManager
                    MediationNativeManager mediationNativeManager = feedAd.getMediationManager();
                    // When the ad has no mediation manager neither a render nor onFail is started.
                    if (mediationNativeManager != null) {
                        // Only express ads are rendered here; the self-rendered kind is reported
                        // as a failure.
                        if (mediationNativeManager.isExpress()) {
                            feedAd.setExpressRenderListener(getRenderListener());
                            feedAd.render();
                        } else {
                            // 走自渲染
                            if (feedCallback != null)
                                feedCallback.onFail();
                        }
                    }
                } else if (feedCallback != null)
                    feedCallback.onFail();
            }
        });
    }

    /**
     * The render listener reads feedAd and feedCallback when it fires, so it reports the ad most
     * recently stored by loadFeed.
     */
    private MediationExpressRenderListener getRenderListener() {
        return new MediationExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height, boolean b) {
                log("穿山甲广告渲染成功回调");
                // The second argument to onBannerLoaded is true only when the ad's image mode is 5
                // or 15.
                if (feedCallback != null)
                    feedCallback.onBannerLoaded(feedAd.getAdView(),
                            feedAd.getImageMode() == 5 || feedAd.getImageMode() == 15);
            }

            // A render failure is logged and reported to feedCallback through onFail.
            @Override
            public void onRenderFail(View view, String msg, int code) {
                log("穿山甲广告渲染失败回调");
                ReaderAdManager.sendLog("穿山甲广告渲染失败回调");
                if (feedCallback != null)
                    feedCallback.onFail();
            }

            @Override
            public void onAdClick() {
                log("穿山甲广告点击回调");
                ReaderAdManager.adEnabled = false;
            }

            @Override
            public void onAdShow() {
                log("穿山甲广告展示回调");
            }
        };
    }

    /**
     * Requests a reward video with the caller's media extra and the user name as user id, and
     * shows it in the current activity as soon as it is cached; results arrive through
     * rewardListener and rewardCallback.
     */
    public void loadRewardVideo(String adId, String mediaExtra, ReaderAdManager.PageAdListener rewardVideoListener) {
        rewardCallback = rewardVideoListener;

        TTAdManager adManager = TTAdSdk.getAdManager();
        if (adManager == null) {
            return;
        }

        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = adManager.createAdNative(AbsAppHelper.getCurActivity());
        // This request uses the LOAD type, while the splash, banner and full-screen requests use
        // PRELOAD.
        mTTAdNative.loadRewardVideoAd(new AdSlot.Builder()
                        .setCodeId(adId)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .setMediaExtra(mediaExtra)
                        .setUserID(VipUtil.getUserName())//用户id
                        .setIsAutoPlay(false) //设置是否自动播放
                        .build(),
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        log(code + "穿山甲   onError  " + message);
                        ReaderAdManager.sendLog(message);
                        if (rewardCallback != null)
                            rewardCallback.onPageAdFail();
                    }

                    //视频资源缓存到本地后播放
                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ad) {
                        log("穿山甲onRewardVideoCached");
                        // The shared rewardListener is attached before showing so that the first
                        // show event reaches rewardCallback.
                        ad.setRewardAdInteractionListener(rewardListener);
                        ad.showRewardVideoAd(AbsAppHelper.getCurActivity());
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        log("穿山甲onRewardVideoAdLoad");

                    }

                    @Override
                    public void onRewardVideoCached() {
                        log("穿山甲onRewardVideoCached");
                    }
                });
    }

    /**
     * Preloads a full-screen video for chapter breaks without showing it; the callback hears
     * onChapterAdLoaded once it is cached or onChapterAdRetry on error, and nothing when the SDK
     * manager is missing.
     */
    public void loadFullScreenVideo(String adId, final ReaderAdManager.ChapterAdCallback callback) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        if (adManager == null) {
            return;
        }

        TTAdNative ttAdNative = adManager.createAdNative(AbsAppHelper.getCurActivity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setIsAutoPlay(false)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                log("穿山甲请求广告失败 ");
                ReaderAdManager.sendLog(message);
                // A loading error is reported as a retry request rather than a failure.
                if (callback != null)
                    callback.onChapterAdRetry();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onFullScreenVideoCached() {
                // This overload only signals readiness; the ad itself is stored by the overload
                // that takes it.
                if (callback != null)
                    callback.onChapterAdLoaded();
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Keeps the cached ad so that showFullScreenVideo can play it later.
                fullScreenAd = ad;
            }
        });
    }

    /**
     * Attached to each full-screen ad just before it is shown; apart from logging, only the video
     * bar click changes state.
     */
    public final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            log("穿山甲onAdShow");
        }

        @Override
        public void onAdVideoBarClick() {
            log("穿山甲onAdVideoBarClick");
            ReaderAdManager.adEnabled = false;
        }

        @Override
        public void onAdClose() {
            log("穿山甲onAdClose");
        }

        @Override
        public void onVideoComplete() {
            log("穿山甲onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            log("穿山甲onSkippedVideo");
        }
    };

    /**
     * Returns true when no video is cached, so the caller knows nothing was shown; returns false
     * after playback has been started.
     */
    public boolean showFullScreenVideo() {
        if (fullScreenAd != null) {
            fullScreenAd.setFullScreenVideoAdInteractionListener(fullScreenListener);
            // The video is shown in the current activity using the GAME_GIFT_BONUS scene constant
            // and no extra scene name.
            fullScreenAd.showFullScreenVideoAd(AbsAppHelper.getCurActivity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        } else
            return true;
        return false;
    }

    private void log(String s) {
    }
}
