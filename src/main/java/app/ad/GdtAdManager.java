/*
 * Loads four kinds of ads through the ad SDK (splash, native express banner, interstitial and
 * reward video) and passes their events on to ReaderAdManager callbacks. Each load method stores
 * the caller's callback in a field, builds the SDK object on the current activity with one of the
 * listener fields below, and sends the request; the listeners then read those same fields. A
 * reward video shows itself as soon as it loads, an interstitial waits for the caller to call
 * showInterstitialAD after onChapterAdLoaded, and a splash is only fetched and handed to its
 * callback. A click on any of the four kinds turns off ReaderAdManager.adEnabled.
 */
package app.ad;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.ScreenUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.VipUtil;
import app.api.AppConstants;
import app.permission.ToastUtil;
import reader.ad.ReadFontConfig;

/**
 * 广点通广告管理
 */
public class GdtAdManager {
    /**
     * Eager singleton, so every caller shares the one set of ad slots and callback fields below.
     */
    private final static GdtAdManager instance = new GdtAdManager();

    /**
     * Replaced on each loadSplashAD call and handed to the splash callback once the ad has loaded.
     */
    private SplashAD splashAD;
    /**
     * The view from the most recent onADLoaded; this is the one reported through onBannerLoaded.
     */
    private NativeExpressADView expressView;
    /**
     * At most one earlier view is held here; an older pending view is destroyed before it is
     * overwritten.
     */
    private NativeExpressADView pendingExpressView;
    /**
     * The latest interstitial. close, destroy, show and the ECPM logging in the listener all act
     * on this field, so after a new load they reach only the newest ad.
     */
    private UnifiedInterstitialAD interstitialAD;
    private RewardVideoAD rewardVideoAD;
    /**
     * Each callback is set by its load method and read by the matching listener, so the most
     * recent caller receives all later events of that kind; listeners null-check them because they
     * start out null.
     */
    private ReaderAdManager.BannerAdListener expressCallback;
    private ReaderAdManager.SplashListener splashCallback;
    private ReaderAdManager.ChapterAdCallback interstitialCallback;
    private ReaderAdManager.PageAdListener rewardCallback;

    /**
     * Set true in onADLoad and cleared again on a new load or right after the video is shown.
     */
    private boolean rewardReady = false;

    // 日志输出为空实现
    private void logMessage(String message) {
    }

    /**
     * Returns the shared instance; there is no other way to reach the listeners or their state.
     */
    public static GdtAdManager getInstance() {
        return instance;
    }

    /**
     * 关闭插屏广告
     */
    public void closeInterstitial() {
        // Does nothing when no interstitial has been loaded yet.
        if (interstitialAD != null) {
            interstitialAD.close();
        }
    }

    /**
     * 销毁插屏广告
     */
    public void destroyInterstitial() {
        if (interstitialAD != null) {
            interstitialAD.destroy();
        }
        // Also tears down both express views, so this one call clears the interstitial and the
        // banner together.
        destroyExpressView();
    }

    /**
     * 销毁Native广告
     */
    public void destroyExpressView() {
        if (expressView != null) {
            expressView.destroy();
        }
        // Destroying the current view always takes the pending one with it.
        destroyPendingExpressView();
    }

    public void destroyPendingExpressView() {
        if (pendingExpressView != null) {
            pendingExpressView.destroy();
        }
    }

    /**
     * 加载开屏广告
     */
    public void loadSplashAD(String adId, ReaderAdManager.SplashListener callback) {
        splashCallback = callback;
        // The extra user data goes to the SDK's global setting just before the SplashAD is built,
        // so it is in place for this request.
        Map<String, String> userData = new HashMap<>();
        userData.put("shakable", "0");
        GlobalSetting.setExtraUserData(userData);
        // Built on the activity that is current at call time, with the shared splashListener
        // receiving its events.
        splashAD = new SplashAD(AbsAppHelper.getCurActivity(), adId, splashListener, 5000);
        // 拉取SplashAD
        splashAD.fetchAdOnly();
    }

    /**
     * 加载Native广告，请求广告
     * @param adId 广告ID
     */
    public void loadExpressAD(String adId, ReaderAdManager.BannerAdListener callback) {
        expressCallback = callback;
        // The banner is as wide as the screen less the reading padding on both sides and DP_16;
        // for example a 1080 screen, a padding of 48 and a DP_16 of 42 give 1080 - 96 - 42 = 942.
        ADSize adSize = new ADSize(ScreenUtil.getScreenWidth() - ReadFontConfig.getHorizontalPadding() * 2 - AppConstants.DP_16, -2);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(AbsAppHelper.getCurActivity(), adSize, adId, expressListener);
        VideoOption option = new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).setEnableUserControl(true).build();
        nativeExpressAD.setVideoOption(option);
        // Asks for one ad, which is why onADLoaded uses only the first list entry.
        nativeExpressAD.loadAD(1);
    }

    /**
     * 加载翻页广告
     * @param adId 广告ID
     */
    public void loadRewardVideoAD(String adId, String watchKey, ReaderAdManager.PageAdListener callback) {
        rewardCallback = callback;
        // Cleared so that a flag left over from an earlier load cannot carry into this request.
        rewardReady = false;
        rewardVideoAD = new RewardVideoAD(AbsAppHelper.getCurActivity(), adId, rewardVideoListener, false);
        // The user name and watchKey go with the request for server-side verification; onReward
        // later hands the transaction id to the callback.
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().setUserId(VipUtil.getUserName()).setCustomData(watchKey).build();
        rewardVideoAD.setServerSideVerificationOptions(options);
        rewardVideoAD.loadAD();
    }

    /**
     * 加载插屏广告，请求广告
     * @param adId 广告ID
     */
    public void loadInterstitialAD(String adId, ReaderAdManager.ChapterAdCallback callback) {
        interstitialCallback = callback;
        interstitialAD = new UnifiedInterstitialAD(AbsAppHelper.getCurActivity(), adId, interstitialADListener);
        // The media listener and video options are set before loadAD so that they apply to this
        // request.
        interstitialAD.setMediaListener(interstitialMediaListener);
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setEnableUserControl(true);
        VideoOption option = builder.setAutoPlayPolicy(0).setAutoPlayMuted(true).build();
        interstitialAD.setVideoOption(option);
        interstitialAD.setMaxVideoDuration(60);
        interstitialAD.loadAD();
    }

    /**
     * 展示插屏广告
     * @return 未能展示时返回true
     */
    public boolean showInterstitialAD() {
        // Returns false once show has been called; with no ad loaded yet, or an ad no longer
        // valid, it returns true, so the caller can treat true as "fall back".
        if (interstitialAD != null && interstitialAD.isValid()) {
            interstitialAD.show();
            return false;
        }
        return true;
    }

    // Native监听
    private final NativeExpressAD.NativeExpressADListener expressListener = new NativeExpressAD.NativeExpressADListener() {

        /**
         * Native广告加载完毕的回调
         */
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            logMessage("广点通onADLoaded ");
            // The earlier view is kept as pending, not destroyed, because it may still be on
            // screen until the new one renders and takes its place.
            if (expressView != null) {
                destroyPendingExpressView();
                pendingExpressView = expressView;
            }

            // Only the first view is used, in line with the count of one requested; an empty list
            // would throw here.
            expressView = list.get(0);
            // Only pattern type 2 views get the video media listener, and the same test is passed
            // to onBannerLoaded as its boolean.
            if (expressView.getBoundData().getAdPatternType() == 2) {
                expressView.setMediaListener(expressMediaListener);
            }
            // 广告渲染
            expressView.render();
        }

        /**
         * 广告加载失败的回调
         */
        @Override
        public void onNoAD(AdError error) {
            logMessage(String.format("广点通 onADError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
            // logMessage discards everything, so sendLog is the only place this error message
            // goes.
            ReaderAdManager.sendLog(error.getErrorMsg());
            if (expressCallback != null) {
                expressCallback.onFail();
            }
        }

        /**
         * 广告渲染失败的回调
         */
        @Override
        public void onRenderFail(NativeExpressADView view) {
            logMessage("广点通onRenderFail");
            ReaderAdManager.sendLog("广点通onRenderFail");
            if (expressCallback != null) {
                expressCallback.onFail();
            }
        }

        /**
         * 广告渲染成功的回调
         */
        @Override
        public void onRenderSuccess(NativeExpressADView view) {
            logMessage("广点通onRenderSuccess");
            if (expressCallback != null) {
                // Reports the expressView field rather than the view argument; onADLoaded sets the
                // field before render, so they match unless a newer load has arrived in between.
                expressCallback.onBannerLoaded(expressView, expressView.getBoundData().getAdPatternType() == 2);
            }
        }

        /**
         * 广告曝光的回调
         */
        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            logMessage("广点通onADExposure");
        }

        /**
         * 广告点击的回调
         */
        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            logMessage("广点通onADClicked");
            // A banner click turns off ReaderAdManager.adEnabled; the interstitial, reward and
            // splash listeners do the same.
            ReaderAdManager.adEnabled = false;
        }

        /**
         * 本次广告关闭的回调
         */
        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            logMessage("广点通用户主动关闭onADClosed");
            if (expressCallback != null) {
                // Only the callback is told; the view stays alive until destroyExpressView is
                // called.
                expressCallback.onClose();
            }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            logMessage("广点通onADLeftApplication");
        }

    };

    /**
     * Every handler is empty; this listener is attached only to views of pattern type 2.
     */
    private final NativeExpressMediaListener expressMediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView){}

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

        }
    };

    // 插屏广告监听
    private final UnifiedInterstitialMediaListener interstitialMediaListener = new UnifiedInterstitialMediaListener() {
        // These handlers only pass text to logMessage, so they have no visible effect.
        @Override
        public void onVideoInit() {
            logMessage("广点通onVideoInit()");
        }

        @Override
        public void onVideoLoading() {
            logMessage("广点通onVideoLoading()");
        }

        @Override
        public void onVideoReady(long l) {
            logMessage("广点通onVideoReady()    " + l);
        }

        @Override
        public void onVideoStart() {
            logMessage("广点通onVideoStart()");
        }

        @Override
        public void onVideoPause() {
            logMessage("广点通onVideoPause()");
        }

        @Override
        public void onVideoComplete() {
            logMessage("广点通onVideoComplete()");
        }

        @Override
        public void onVideoError(AdError adError) {
            logMessage("广点通onVideoError()    " + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen() {
            logMessage("广点通onVideoPageOpen()");
        }

        @Override
        public void onVideoPageClose() {
            logMessage("广点通onVideoPageClose()");
        }
    };

    /**
     * Events here concern whichever ad is stored in interstitialAD at the time they arrive.
     */
    private final UnifiedInterstitialADListener interstitialADListener = new UnifiedInterstitialADListener() {

        /**
         * 插屏广告加载完毕
         */
        @Override
        public void onADReceive() {
            logMessage("广点通onADReceive()    插屏半屏广告加载完毕");
        }

        /**
         * 插屏广告请求素材失败的回调
         */
        @Override
        public void onNoAD(AdError adError) {
            logMessage("广点通请求广告失败 onNoAD  " + ToastUtil.getStatusText() + adError.getErrorCode() + adError.getErrorMsg());
            ReaderAdManager.sendLog(adError.getErrorMsg());
            if (interstitialCallback != null) {
                // A failed request asks the caller to retry, whereas onRenderFail below only sends
                // a log and does not notify the callback.
                interstitialCallback.onChapterAdRetry();
            }
        }

        @Override
        public void onADOpened() {
            // The ECPM is read from the field, which holds the newest interstitial.
            logMessage("广点通onADOpened()   插屏半屏广告展开时回调  " + interstitialAD.getECPM());
        }

        @Override
        public void onADExposure() {
            logMessage("广点通onADExposure()   插屏半屏广告曝光时回调  " + interstitialAD.getECPM());
        }

        @Override
        public void onVideoCached() {
            logMessage("广点通onVideoCached()");
        }

        /**
         * 插屏广告渲染成功的回调
         */
        @Override
        public void onRenderSuccess() {
            logMessage("广点通onRenderSuccess()    插屏半屏广告渲染成功时回调，此回调后才可以调用 show 方法");
            if (interstitialCallback != null) {
                // The callback hears of the ad only after rendering succeeds, which is when the
                // caller may call showInterstitialAD.
                interstitialCallback.onChapterAdLoaded();
            }
        }

        /**
         * 插屏广告渲染失败的回调
         */
        @Override
        public void onRenderFail() {
            logMessage("广点通onRenderFail()");
            ReaderAdManager.sendLog("广点通onRenderFail()");
        }

        /**
         * 插屏广告点击时的回调
         */
        @Override
        public void onADClicked() {
            // The flag is turned off before logging, as in the other click handlers.
            ReaderAdManager.adEnabled = false;
            logMessage("广点通onADClicked()    插屏半屏广告点击时回调  " + interstitialAD.getECPM());
        }

        @Override
        public void onADLeftApplication() {
            logMessage("广点通onADLeftApplication()");
        }

        /**
         * 插屏广告关闭时的回调
         */
        @Override
        public void onADClosed() {
            logMessage("广点通onADClosed()   插屏半屏广告关闭时回调  " + interstitialAD.getECPM());
        }

    };


    private final RewardVideoADListener rewardVideoListener = new RewardVideoADListener() {
        /**
         * 激励视频广告页面展示
         */
        @Override
        public void onADShow() {
            logMessage("广点通onADShow  激励视频广告页面展示");
        }

        /**
         * 激励视频广告曝光
         */
        @Override
        public void onADExpose() {
            logMessage("广点通onADExpose  激励视频广告曝光");
        }

        /**
         * 激励回调，将transId交给回调
         */
        @Override
        public void onReward(Map<String, Object> map) {
            logMessage("广点通onReward " + map.get("transId"));
            // The transaction id is passed on as a string; a reward without a transId never
            // reaches the callback.
            Object id = map.get("transId");
            if (rewardCallback != null && id != null) {
                rewardCallback.onPageAdLoaded(id.toString());
            }
        }

        /**
         * 激励视频播放完毕时回调
         */
        @Override
        public void onVideoComplete() {
            logMessage("广点通onVideoComplete  激励视频播放完毕");
        }

        /**
         * 广告流程出错
         */
        @Override
        public void onError(AdError adError) {
            logMessage("广点通onError  广告流程出错");
            ReaderAdManager.sendLog("广点通onError  广告流程出错");
            // Any error in the reward flow is reported as a page-ad failure.
            if (rewardCallback != null) {
                rewardCallback.onPageAdFail();
            }
        }

        /**
         * 激励视频广告被点击
         */
        @Override
        public void onADClick() {
            ReaderAdManager.adEnabled = false;
            logMessage("广点通onADClick  激励视频广告被点击");
        }

        /**
         * 激励视频触发关闭
         */
        @Override
        public void onADClose() {
            logMessage("广点通onADClose  激励视频广告被关闭");
        }

        /**
         * 激励视频广告加载完成，加载成功后直接展示
         */
        @Override
        public void onADLoad() {
            // The flag is set true just before it is tested, so the outer else branch runs only
            // when rewardVideoAD is null.
            rewardReady = true;
            logMessage("广点通onADLoad  广告加载成功，可在此回调后进行广告展示");
            if (rewardVideoAD != null && rewardReady) {
                // Checks run in this order: an ad already shown fails, an ad no longer valid
                // fails, and otherwise it is shown, the flag is cleared and onPageAdShown follows;
                // each failure also goes to sendLog.
                if (!rewardVideoAD.hasShown()) {
                    if (rewardVideoAD.isValid()) {
                        rewardVideoAD.showAD();
                        // Cleared right after showing so the same load is not reported as ready a
                        // second time.
                        rewardReady = false;
                        if (rewardCallback != null) {
                            rewardCallback.onPageAdShown();
                        }
                    } else {
                        logMessage("广点通激励视频广告已过期，请再次请求广告后进行广告展示！");
                        ReaderAdManager.sendLog("广点通激励视频广告已过期，请再次请求广告后进行广告展示！");
                        if (rewardCallback != null) {
                            rewardCallback.onPageAdFail();
                        }
                    }
                } else {
                    logMessage("广点通此条广告已经展示过，请再次请求广告后进行广告展示！");
                    ReaderAdManager.sendLog("广点通此条广告已经展示过，请再次请求广告后进行广告展示！");
                    if (rewardCallback != null) {
                        rewardCallback.onPageAdFail();
                    }
                }
            } else {
                logMessage("广点通成功加载广告后再进行广告展示！");
                ReaderAdManager.sendLog("广点通成功加载广告后再进行广告展示！");
                if (rewardCallback != null) {
                    rewardCallback.onPageAdFail();
                }
            }
        }

        /**
         * 视频素材缓存成功
         */
        @Override
        public void onVideoCached() {
            logMessage("广点通onVideoCached  视频素材缓存成功，可在此回调后进行广告展示");
        }
    };

    // 开屏广告监听
    private final SplashADListener splashListener = new SplashADListener() {

        /**
         * 广告被点击时调用
         */
        @Override
        public void onADClicked() {
            logMessage("广点通onADClicked  广告被点击时调用");
            ReaderAdManager.adEnabled = false;
        }

        /**
         * 广告倒计时
         */
        @Override
        public void onADTick(long tick) {
            logMessage("广点通onADTick  " + tick);
        }

        /**
         * 广告曝光时调用
         */
        @Override
        public void onADExposure() {
            logMessage("广点通onADExposure");
            // Exposure is the only place where a splash result is logged as true; a failed fetch
            // goes through onSplashFail instead.
            ReaderAdManager.logSplashResult(true);
        }

        /**
         * 广告加载时调用
         */
        @Override
        public void onADLoaded(long expireTimestamp) {
            logMessage("广点通onADLoaded " + expireTimestamp);
            if (splashCallback != null) {
                // The loaded SplashAD is the only non-null ad object handed over, and the receiver
                // uses it to show the splash.
                splashCallback.onSplashLoaded(null, splashAD, null, "");
            }
        }

        /**
         * 广告拉取失败时调用
         */
        @Override
        public void onNoAD(AdError error) {
            if (splashCallback != null) {
                // The callback is told before the error is logged and sent.
                splashCallback.onSplashFail();
            }
            logMessage("广点通 onNoAD   " + error.getErrorCode() + " " + error.getErrorMsg());
            ReaderAdManager.sendLog(error.getErrorMsg());
        }

        /**
         * 广告关闭时调用
         */
        @Override
        public void onADDismissed() {
            logMessage("广点通onADDismissed");
            if (splashCallback != null) {
                // Dismissal of the splash reaches the caller through onSplashClick; no other
                // callback is called here.
                splashCallback.onSplashClick();
            }
        }

        /**
         * 广告展示时调用
         */
        @Override
        public void onADPresent() {
            logMessage("广点通onADPresent");
        }
    };

}
