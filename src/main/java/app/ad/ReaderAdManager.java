/*
 * Chooses, loads and shows the reader's splash, banner, chapter interstitial and reward video ads
 * from candidate lists the server returns. Each flow sends a signed strategy request with its own
 * key. It keeps the codePositions entries of one type that have a positive adPlatform, then hands
 * the first entry to the matching platform loader along with one of the shared listeners defined
 * at the end. When a load fails, that listener either moves to the next entry (gradient 1) or
 * reports failure and drops the list, so each flow's list, index and gradient are shared static
 * state. Every strategy response also refreshes the global spacing and odds settings, which are
 * persisted for the next start.
 */
package app.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.beizi.fusion.SplashAd;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.brinotro.reader.R;
import com.qq.e.ads.splash.SplashAD;

import java.util.ArrayList;

import account.VipUtil;
import app.ui.state.ItemState;
import analytics.AnalyticsHelper;
import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.net.SignedNetHelper;
import app.prefs.ConfigKeys;
import reader.ad.ReadFontConfig;
import reader.ad.ReadingInsertAd;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import app.sdk.AppInfo;
import app.permission.ToastUtil;
import app.ui.DateHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the ad lists, indexes and pending callbacks are process-wide, and
 * a new load of one kind replaces the state left by the previous one.
 */
public class ReaderAdManager {

    /**
     * Platform codes read from each entry's adPlatform field; every switch below picks a loader by
     * these values, and any other value falls to that switch's default branch.
     */
    public static final int PLATFORM_CSJ = 1;
    public static final int PLATFORM_GDT = 2;
    public static final int PLATFORM_THIRD = 3;

    /**
     * Spacing defaults used until loadAdFreeCounts or a strategy response replaces them;
     * parseGlobalConfig keeps chapter spacing at least 1 and page spacing at least 2, while word
     * spacing is taken as sent.
     */
    public static int freeChapterSpace = 4;
    public static int freePageSpace = 4;
    public static int freeWordSpace = 1000;

    /**
     * Kept within 0 to 100 by parseGlobalConfig, and read from the top level of a strategy
     * response rather than from its global object.
     */
    public static int cdShowOdds = 100;
    public static boolean adEnabled = true;

    /**
     * Candidate lists, one per flow, rebuilt from codePositions on each response; null means no
     * list is loaded, and the listeners set them back to null once a flow ends.
     */
    public static ArrayList<ItemState> splashAds;
    public static ArrayList<ItemState> readPageAds;
    public static ArrayList<ItemState> chapterAds;
    /**
     * Handle of the in-flight chapter strategy request; while it is non-null, loadChapterAds sends
     * nothing, and both of its callbacks clear it.
     */
    public static AbsNetHelper.RequestHandle configRequest;
    /**
     * Sent as the key parameter so the server returns the matching strategy; the chapter, banner,
     * reward and splash flows each send one of these.
     */
    public static final String CP_READFREE_KEY = "brinotro-android-cp-readfree-prd";
    public static final String XXL_READFREE_KEY = "brinotro-android-xxl-readfree-prd";
    public static final String READPAGE_BANNER_KEY = "brinotro-android-readpage-banner-prd";
    public static final String READPAGE_JLSP_KEY = "brinotro-android-readpage-jlsp-prd";
    public static final String KP_KEY = "brinotro-android-kp-prd";
    public static ArrayList<ItemState> bannerAds;
    /**
     * Handle of the in-flight reward strategy request, kept so the progress dialog's cancel action
     * can abort it.
     */
    public static AbsNetHelper.RequestHandle readPageRequest;
    /**
     * Receiver of banner results for the latest loadBannerAds call; destroyAds clears it, and
     * every use checks for null, so later banner results are then dropped.
     */
    public static ReadingInsertAd.AdCallback pendingAdCallback;

    /**
     * Callbacks from reward video loaders; readPageCallback is the implementation passed to them
     * here.
     */
    public interface PageAdListener {
        void onPageAdLoaded(String adId);

        void onPageAdFail();

        void onPageAdShown();
    }


    /**
     * onChapterAdRetry is the failure path and onChapterAdLoaded the success path, as
     * chapterCallback implements them.
     */
    public interface ChapterAdCallback {
        void onChapterAdRetry();

        void onChapterAdLoaded();
    }

    public interface BannerAdListener {
        void onBannerLoaded(View view, boolean expand);

        void onClose();

        void onFail();
    }

    /**
     * onSplashFail means no splash will show; onSplashError carries the platform and id of the
     * entry that failed.
     */
    public interface SplashListener {
        void onSplashLoaded(CSJSplashAd csjSplashAd, SplashAD gdtSplashAd, SplashAd beiZiSplashAd, String adId);

        void onSplashClick();

        void onSplashFail();

        void onSplashError(int type, String adId);
    }

    /**
     * A gradient of 1 lets a failed load fall through to the next entry in its list, while any
     * other value stops at the first failure; each index points at the entry currently being
     * loaded.
     */
    public static int chapterGradient;
    public static int chapterAdIndex;
    public static int bannerGradient;
    public static int bannerAdIndex = 0;
    public static int splashAdIndex;
    public static int splashGradient;
    /**
     * Caller's listener stored by loadSplashAd; splashLoadListener forwards results to it.
     */
    public static SplashListener splashListener;

    public static int readPageAdIndex;
    public static int readPageGradient;
    /**
     * Slot passed to loadPageAds, reused when a fallback reward entry is loaded so its extra data
     * carries the same slot.
     */
    public static int readPageAdSlot;

    /**
     * forceReload flag of the request that built the current bannerAds list; loadBannerAds
     * compares it with the next call's flag to decide whether the list is reused.
     */
    public static boolean bannerForceReload = false;
    /**
     * Stamped when a reward video has been shown; loadPageAds refuses new requests until 60
     * seconds after it.
     */
    public static long lastAdRequestTime = 0L;
    /**
     * True from the moment a chapter ad finishes loading until showChapterAds runs; isAdNotPending
     * reports its inverse.
     */
    public static boolean adShowPending;
    /** Cleared when the server answers 401 to a progress sync (ReadPresenter). */
    public static boolean tokenValid = true;
    /**
     * Start time of the latest splash request; logSplashResult reports the elapsed milliseconds
     * from it.
     */
    public static long splashRequestTime = 0L;

    /**
     * Applies settings from one strategy response, and keys missing from it keep their current
     * values. All three spacing values are stored so loadAdFreeCounts can restore them on the next
     * start. For example, a global object {"freeChapterSpace":0,"freePageSpace":5} gives chapter
     * spacing 1, page spacing 5 and unchanged word spacing.
     */
    public static void parseGlobalConfig(JSONObject json) {
        JSONObject config = json.optJSONObject("global");
        if (config != null) {
            freeChapterSpace = Math.max(config.optInt("freeChapterSpace", freeChapterSpace), 1);
            freePageSpace = Math.max(config.optInt("freePageSpace", freePageSpace), 2);
            freeWordSpace = config.optInt("freeWordSpace", freeWordSpace);
            ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_AD_CHAPTER_FREE_COUNT", freeChapterSpace);
            ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_AD_PAGE_FREE_COUNT", freePageSpace);
            ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_AD_WORD_FREE_COUNT", freeWordSpace);
        }

        // Runs even without a global object, and clamps into 0..100, so 150 becomes 100 and -5
        // becomes 0.
        cdShowOdds = Math.max(json.optInt("cdShowOdds", cdShowOdds), 0);
        cdShowOdds = Math.min(cdShowOdds, 100);
    }

    /**
     * Shared step that each strategy response passes through before its own candidate list is
     * parsed.
     */
    public static void applyGlobalConfig(JSONObject json) {
        parseGlobalConfig(json);
    }

    // 全局配置默认值：优先使用上次运行时缓存（持久化 SP），其次使用常量初始化
    public static void loadAdFreeCounts() {
        freeChapterSpace = ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_AD_CHAPTER_FREE_COUNT", freeChapterSpace);
        freePageSpace = ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_AD_PAGE_FREE_COUNT", freePageSpace);
        freeWordSpace = ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_AD_WORD_FREE_COUNT", freeWordSpace);
    }

    /**
     * Starts the splash flow. The listener is stored first so splashLoadListener can reach it, and
     * the request time is taken for logSplashResult. With no network, the listener fails at once
     * and no request is sent.
     */
    public static void loadSplashAd(boolean isLogin, SplashListener listener) {
        splashRequestTime = System.currentTimeMillis();
        splashListener = listener;
        if (NetUtil.isInvalid()) {
            if (listener != null) {
                listener.onSplashFail();
            }
            return;
        }

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.splashAdStrategyRuleUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject json, boolean isCache) {
                applyGlobalConfig(json);  // 闪屏广告策略接口返回中也包含全局配置信息
                handleSplashConfig(isLogin, listener, json);
            }

            @Override
            public void onError(NetException response) {
               // A failed strategy request ends the flow with onSplashFail; no candidate is tried.
               if (listener != null) {
                   listener.onSplashFail();
               }
            }
        }, Param.ofType1("key", KP_KEY));
    }

    public static void handleSplashConfig(boolean isLogin, SplashListener listener, JSONObject response) {
        dispatchSplashAds(isLogin, listener, response);
    }

    /**
     * Decides whether a splash may show and, if so, loads the first candidate. showTimes 1 allows
     * one show per calendar day. showTimes 2 requires coolTime minutes (when isLogin) or hotTime
     * minutes since the time stored under SPLASH_THIRD_AD_SHOW_TIME. Each refusal calls
     * onSplashFail on the caller's listener.
     */
    public static void dispatchSplashAds(boolean isLogin, SplashListener listener, JSONObject response) {
        int showMoment = response.optInt("showMoment");
        int showTimes = response.optInt("showTimes");
        long interval = 0;
        // interval stays 0 unless showTimes is 2, so the minute-based check below applies only in
        // that mode.
        if (showTimes == 2) {
            int coolInterval = response.optInt("coolTime");
            int hotInterval = response.optInt("hotTime");
            interval = isLogin ? coolInterval : hotInterval;
        }
        splashGradient = response.optInt("gradient");
        // && binds tighter than ||, so showMoment 1 refuses when isLogin is false, showMoment 2
        // refuses when it is true, and any other value passes.
        if (showMoment == 1 && !isLogin || showMoment == 2 && isLogin) {
            if (listener != null) {
                listener.onSplashFail();
            }
            return;
        }
        long lastShowTime = ConfigKeys.SYSTEM_NORMAL_STORE.getLong("SPLASH_THIRD_AD_SHOW_TIME", 0L);
        if (showTimes == 1 && DateHelper.isSameDay(lastShowTime, DateUtil.getNowMills())) {
            if (listener != null) {
                listener.onSplashFail();
            }
            return;
        }
        // The interval is in minutes: with coolTime 30, isLogin true and the last show 10 minutes
        // ago, 600000 ms is below 1800000 ms, so the splash is refused.
        if (showTimes == 2 && DateUtil.getNowMills() - lastShowTime < interval * 60 * 1000L) {
            if (listener != null) {
                listener.onSplashFail();
            }
            return;
        }
        // Only entries of type 5 with a positive adPlatform are kept; a missing adPlatform
        // defaults to -1 and is dropped. The list is replaced even when the flow ends here.
        JSONArray array = response.optJSONArray("codePositions");
        splashAds = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.optJSONObject(i);
                String key = obj.optString("adId");
                int platform = obj.optInt("adPlatform", -1);
                if (obj.optInt("type") == 5) {
                    if (platform > 0) {
                        ItemState item = new ItemState(key, platform);
                        splashAds.add(item);
                    }
                }
            }
        }
        if (splashAds.size() == 0) {
            if (listener != null) {
                listener.onSplashFail();
            }
            return;
        }
        // The first candidate is loaded with splashLoadListener rather than the caller's listener,
        // so a failure can fall through to later entries before the caller hears about it.
        splashAdIndex = 0;
        int platform = splashAds.get(0).type;
        switch (platform) {
            case PLATFORM_CSJ:
                AdManager.getInstance().loadSplash(splashAds.get(0).text, splashLoadListener);
                break;
            case PLATFORM_GDT:
                GdtAdManager.getInstance().loadSplashAD(splashAds.get(0).text, splashLoadListener);
                break;
            case PLATFORM_THIRD:
                SplashAdLoader.getInstance().loadSplash(splashAds.get(0).text, splashLoadListener);
                break;
            // An unknown platform on the first entry ends the flow directly, without trying later
            // entries.
            default:
                if (listener != null) {
                    listener.onSplashFail();
                }

                break;
        }
    }

    /**
     * Shows a chapter ad at every chapter index that is a multiple of freeChapterSpace: with
     * spacing 4, indexes 0, 4 and 8 show and 1 to 3 do not.
     */
    public static void maybeShowChapterAd(int chapterIndex, FrameLayout rootContent) {
        if (chapterIndex % freeChapterSpace == 0) {
            showChapterAds(rootContent);
        }
    }

    /**
     * 展示正文插屏广告
     */
    public static void showChapterAds(FrameLayout rootContent) {
        if (chapterAds != null) {
            // 没有已加载的插屏或插屏展示成功时挂载 rootContent，展示失败或平台未知时不挂载
            boolean adSuccess = true;
            // Only the first entry that onChapterAdLoaded marked as checked is shown, because the
            // break after the switch leaves the loop; if none is checked, adSuccess keeps its
            // initial true.
            for (int i = 0; i < chapterAds.size(); ++i) {
                if (chapterAds.get(i).checked) {
                    int type = chapterAds.get(i).type;
                    switch (type) {
                        case PLATFORM_CSJ:
                            // Only failed shows are sent to logReadPageAdShow, with isShow false;
                            // a successful show is not logged here.
                            logAdMessage(ResourceUtil.getString(R.string.csj_ad_id) + chapterAds.get(i).text);
                            adSuccess = AdManager.getInstance().showFullScreenVideo();
                            if (!adSuccess) {
                                logReadPageAdShow("穿山甲", "插屏", chapterAds.get(i).text, false);
                            }
                            break;
                        case PLATFORM_GDT:
                            logAdMessage(ResourceUtil.getString(R.string.gdt_ad_id) + chapterAds.get(i).text);
                            adSuccess = GdtAdManager.getInstance().showInterstitialAD();
                            if (!adSuccess) {
                                logReadPageAdShow("广点通", "插屏", chapterAds.get(i).text, false);
                            }
                            break;
                        default:
                            adSuccess = false;
                            break;
                    }
                    break;
                }
            }
            if (adSuccess) {
                showFallbackBanner(rootContent);
            }
        } else {
            showFallbackBanner(rootContent);
        }

        // Whatever happened above, the used list is dropped, the pending flag cleared and a fresh
        // strategy request started so the next chapter break has an ad ready; loadChapterAds
        // ignores this if a request is still running.
        chapterAds = null;
        adShowPending = false;
        loadChapterAds();
    }

    /**
     * Loads the first banner candidate with bannerCallback, which then handles fallback and
     * reporting. It expects bannerAds to be set; an empty list or an unknown first platform
     * reports null to pendingAdCallback at once.
     */
    public static void showBannerAd() {
        if (bannerAds.size() == 0) {
            if (pendingAdCallback != null) {
                pendingAdCallback.onAdReady(null);
            }
            return;
        }
        bannerAdIndex = 0;
        int platform = bannerAds.get(0).type;
        switch (platform) {
            case PLATFORM_CSJ:
                AdManager.getInstance().loadFeed(bannerAds.get(0).text, bannerCallback);
                break;
            case PLATFORM_GDT:
                GdtAdManager.getInstance().loadExpressAD(bannerAds.get(0).text, bannerCallback);
                break;
            case PLATFORM_THIRD:
                SplashAdLoader.getInstance().loadBanner(bannerAds.get(0).text, bannerCallback);
                break;
            default:
                if (pendingAdCallback != null) {
                    pendingAdCallback.onAdReady(null);
                }
                break;
        }
    }

    public static void retryBannerAd() {
        showBannerAd();
    }

    /**
     * Releases the full-screen and interstitial resources and drops pendingAdCallback, so banner
     * results arriving afterwards reach no receiver.
     */
    public static void destroyAds() {
        AdManager.getInstance().release();
        GdtAdManager.getInstance().destroyInterstitial();
        pendingAdCallback = null;
    }

    /**
     * Frees the loaded chapter ad of one platform; any other code does nothing.
     */
    public static void clearAd(int platform) {
        if (platform == PLATFORM_CSJ) {
            AdManager.getInstance().clearFullScreenVideo();
        } else if (platform == PLATFORM_GDT) {
            GdtAdManager.getInstance().destroyInterstitial();
        }
    }

    /**
     * Builds a placeholder image sized to the text column. Its width is the screen width minus
     * both horizontal paddings and DP_16, and its height is width × 810 / 1080 with integer
     * division, so a 1000-pixel width gives a 750-pixel height.
     */
    public static BKNImageView createAdImageView(Context context) {
        BKNImageView backgroundImage = new BKNImageView(context);
        backgroundImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.read_default_ad_image));
        int padding = ReadFontConfig.getHorizontalPadding();
        int contentWidth = ScreenUtil.getScreenWidth() - 2 * padding - AppConstants.DP_16;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentWidth, contentWidth * 810 / 1080);
        lp.gravity = Gravity.CENTER;
        backgroundImage.setLayoutParams(lp);
        return backgroundImage;
    }

    /**
     * Starts a banner load that reports to callback, which becomes pendingAdCallback and replaces
     * any earlier receiver; without network it receives null immediately.
     */
    public static void loadBannerAds(boolean forceReload, ReadingInsertAd.AdCallback callback) {
        pendingAdCallback = callback;
        if (NetUtil.isInvalid()) {
            if (pendingAdCallback != null) {
                pendingAdCallback.onAdReady(null);
            }
            return;
        }
        // The cached list is dropped when exactly one of bannerForceReload and forceReload is
        // true, that is, when this call's flag differs from the one the list was built with. A
        // list built with false and asked for with true is cleared and refetched; if both flags
        // are false or both are true, the list is reused.
        if (bannerAds != null && (!bannerForceReload || !forceReload) && (bannerForceReload || forceReload)) {
            bannerAds = null;
        }
        if (bannerAds == null) {
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.adStrategyRuleUrl, new ResultCallbackAdapter<JSONObject>() {
                @Override
                public void onResult(JSONObject response, boolean cache) {
                    applyGlobalConfig(response);
                    bannerGradient = response.optInt("gradient", 0);
                    JSONArray array = response.optJSONArray("codePositions");
                    // Records which flag built this list for the comparison on the next call; the
                    // list then takes entries of type 2 with a positive platform.
                    bannerForceReload = forceReload;
                    bannerAds = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            String key = obj.optString("adId");
                            int platform = obj.optInt("adPlatform", -1);
                            if (obj.optInt("type") == 2) {
                                if (platform > 0) {
                                    ItemState item = new ItemState(key, platform);
                                    bannerAds.add(item);
                                }
                            }
                        }
                    }

                    // Hands the fresh list to showBannerAd, which also covers an empty list by
                    // reporting null.
                    retryBannerAd();
                }

                @Override
                public void onError(NetException response) {
                    // A failed strategy request is reported the same way as having no ad: null to
                    // the receiver.
                    if (pendingAdCallback != null) {
                        pendingAdCallback.onAdReady(null);
                    }
                }
            }, Param.ofType1("key", XXL_READFREE_KEY));
        } else {
            showBannerAd();
        }
    }

    /**
     * Fetches the chapter strategy and preloads the first type-3 candidate, so an ad is ready
     * before showChapterAds runs. Without network, or while a request is in flight, it returns
     * silently.
     */
    public static void loadChapterAds() {
        if (NetUtil.isInvalid()) {
            return;
        }
        if (configRequest != null) {
            return;
        }
        configRequest = SignedNetHelper.getInstance().getFromNet(ApiEndpoints.adStrategyRuleUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject response, boolean cache) {
                configRequest = null;
                applyGlobalConfig(response);  // 阅读策略试探接口中也包含了全局策略
                chapterGradient = response.optInt("gradient");
                JSONArray array = response.optJSONArray("codePositions");
                chapterAds = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        String key = obj.optString("adId");
                        int platform = obj.optInt("adPlatform", -1);
                        if (obj.optInt("type") == 3) {
                            if (platform > 0) {
                                ItemState item = new ItemState(key, platform);
                                chapterAds.add(item);
                            }
                        }
                    }
                }

                // Only the two platform codes have loaders here; a first entry of any other
                // platform leaves the list set but nothing loaded, so showChapterAds finds no
                // checked entry.
                if (chapterAds.size() > 0) {
                    chapterAdIndex = 0;
                    int platform = chapterAds.get(0).type;
                    switch (platform) {
                        case PLATFORM_CSJ:
                            AdManager.getInstance().loadFullScreenVideo(chapterAds.get(0).text, chapterCallback);
                            break;
                        case PLATFORM_GDT:
                            GdtAdManager.getInstance().loadInterstitialAD(chapterAds.get(0).text, chapterCallback);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(NetException response) {
                // Clearing the handle on failure lets the next call send a new request.
                configRequest = null;
            }
        }, Param.ofType1("key", CP_READFREE_KEY));
    }

    /**
     * True unless a chapter ad has loaded and not yet been shown.
     */
    public static boolean isAdNotPending() {
        return !adShowPending;
    }

    /**
     * Blocks the reward flow in three cases: a reward ad was shown to this user within the last
     * 1800000 ms (30 minutes), VipUtil.hasActiveVip(3) is true, or ReadingFragment.adMode is 0.
     * The time is stored per user id, so another user has a separate window.
     */
    public static boolean isRewardAdBlocked() {
        long lastShowTime = ConfigKeys.USER_STORE.getLong(VipUtil.getUserId() + "_USER_LAST_SHOW_REWARD_AD_TIME", 0L);
        return System.currentTimeMillis() - lastShowTime < 1800000L || VipUtil.hasActiveVip(3)
                || ReadingFragment.adMode == 0;
    }

    /**
     * Stores the show time under the same per-user key that isRewardAdBlocked reads, which starts
     * its 30-minute block, then posts event 1020.
     */
    public static void recordRewardAdShown() {
        ConfigKeys.USER_STORE.putLong(VipUtil.getUserId() + "_USER_LAST_SHOW_REWARD_AD_TIME", System.currentTimeMillis());
        ToastUtil.postEvent(1020);
    }

    /**
     * Starts the reward video flow for slot. The checks run in order: network, then the 60-second
     * gap since the last shown reward video, then a progress dialog whose cancel action aborts the
     * strategy request.
     */
    public static void loadPageAds(final int slot) {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }

        // Gives the seconds left until 60 have passed since lastAdRequestTime: a video shown 15
        // seconds ago gives 45, and the toast shows that number. While lastAdRequestTime is still
        // 0, the result is far below zero and the request goes ahead.
        int timeToLoadAd = (int) (60 - ((System.currentTimeMillis() - lastAdRequestTime) / 1000));
        if (timeToLoadAd > 0) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.wait_few_seconds_for_show_ad, timeToLoadAd));
            return;
        }
        ToastUtil.showProgress(ResourceUtil.getString(R.string.wait_for_show_ad),
                new Runnable() {
                    @Override
                    public void run() {
                        // Cancels only while a request is still held; a finished request has
                        // already cleared the handle.
                        if (getReadPageRequest() != null) {
                            getReadPageRequest().cancel();
                            setReadPageRequest(null);
                        }
                    }
                });
        readPageRequest = SignedNetHelper.getInstance().getFromNet(ApiEndpoints.adStrategyRuleUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject response, boolean cache) {
                // Cleared first, so the cancel action no longer finds a request that has finished.
                readPageRequest = null;
                applyGlobalConfig(response);  // 阅读策略试探接口中包含了全局策略
                readPageGradient = response.optInt("gradient");
                JSONArray array = response.optJSONArray("codePositions");
                readPageAds = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        String key = obj.optString("adId");
                        int platform = obj.optInt("adPlatform", -1);
                        if (obj.optInt("type") == 1) {
                            if (platform > 0) {
                                ItemState item = new ItemState(key, platform);
                                readPageAds.add(item);
                            }
                        }
                    }
                }
                // An empty type-1 list ends the flow with a toast and closes the progress dialog.
                if (readPageAds.size() == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.wait_for_next_ad));
                    ToastUtil.hideLoading();
                    return;
                }
                // Slot and index are set before loading so readPageCallback can retry later
                // entries with the same slot; buildAdExtraFor attaches the entry id and slot to
                // the reward request.
                readPageAdSlot = slot;
                readPageAdIndex = 0;
                int platform = readPageAds.get(0).type;
                switch (platform) {
                    case PLATFORM_CSJ:
                        AdManager.getInstance().loadRewardVideo(readPageAds.get(0).text, buildAdExtraFor(readPageAds.get(0).text, slot), readPageCallback);
                        break;
                    case PLATFORM_GDT:
                        GdtAdManager.getInstance().loadRewardVideoAD(readPageAds.get(0).text, buildAdExtraFor(readPageAds.get(0).text, slot), readPageCallback);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(NetException response) {
                readPageRequest = null;
                // A 401 answer closes the dialog without the wait toast; every other error shows
                // it.
                if (response.code != 401) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.wait_for_next_ad));
                }
                ToastUtil.hideLoading();
            }
        }, Param.ofType1("key", READPAGE_JLSP_KEY));
    }

    /**
     * Chapter preload listener. On failure it either loads the next entry (gradient 1) or drops
     * the list; on success it marks the entry checked for showChapterAds.
     */
    public static final ChapterAdCallback chapterCallback = new ChapterAdCallback() {
        @Override
        public void onChapterAdRetry() {
            // With no list, or only one entry, there is nothing to fall back to, so the list is
            // dropped and showChapterAds will mount only the fallback banner.
            if (chapterAds == null || chapterAds.size() == 1) {
                chapterAds = null;
                chapterAdIndex = 0;
                return;
            }
            if (getChapterGradient() == 1) {
                nextChapterAdIndex();
                // With three entries and gradient 1, the first failure moves the index to 1 and
                // loads entry 1, and the next moves it to 2. After a third failure the index is 3,
                // equal to the size, so the list is dropped.
                if (chapterAds.size() > chapterAdIndex) {
                    int platform = chapterAds.get(chapterAdIndex).type;
                    switch (platform) {
                        case PLATFORM_CSJ:
                            AdManager.getInstance().loadFullScreenVideo(chapterAds.get(chapterAdIndex).text, getChapterCallback());
                            break;
                        case PLATFORM_GDT:
                            GdtAdManager.getInstance().loadInterstitialAD(chapterAds.get(chapterAdIndex).text, getChapterCallback());
                            break;
                        default:
                            break;
                    }
                } else {
                    chapterAds = null;
                    chapterAdIndex = 0;
                }
            } else {
                chapterAds = null;
                chapterAdIndex = 0;
            }
        }

        @Override
        public void onChapterAdLoaded() {
            // Marks the loaded entry by flag rather than by index, because the index is reset to 0
            // right after; showChapterAds later looks for the flag.
            adShowPending = true;
            if (chapterAds != null && chapterAds.size() > chapterAdIndex) {
                chapterAds.get(chapterAdIndex).checked = true;
            }
            chapterAdIndex = 0;
        }
    };

    public static String buildAdExtra(String extraId, int slot) {
        return buildAdExtraFor(extraId, slot);
    }

    /**
     * Returns a JSON object whose "extra" field is the URL-encoded string
     * id|slot|channel|appId|protocolVersion|deviceModel; with id "x" and slot 2, the raw string
     * starts "x|2|". If put throws, the stack trace is printed and "{}" is returned.
     */
    public static String buildAdExtraFor(String extraId, int slot) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("extra", AppInfo.urlEncode(extraId + "|" + slot + "|"
                    + AppInfo.getChannel() + "|" + AppInfo.getAppId() + "|"
                    + AppInfo.getProtocolVersion() + "|" + AppInfo.getEncodedDeviceModel()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra.toString();
    }

    /**
     * Sends a bonusVideo_ADshow analytics event whose umengEventId repeats the event name; the
     * readPage_ADshow event below follows the same pattern with an added position field.
     */
    public static void logBonusVideoAdShow(String adType, String adCode, boolean isShow) {
        AnalyticsHelper.track("bonusVideo_ADshow", "ADType", adType, "ADCode", adCode, "isShow", isShow,
                "umengEventId", "bonusVideo_ADshow");
    }

    public static void logBonusVideoAd(String adType, String adCode, boolean isShow) {
        logBonusVideoAdShow(adType, adCode, isShow);
    }

    public static void logReadPageAdShow(String adType, String adPosition, String adCode, boolean isShow) {
        AnalyticsHelper.track("readPage_ADshow", "ADType", adType, "ADPosition", adPosition, "ADCode", adCode,
                "isShow", isShow, "umengEventId", "readPage_ADshow");
    }

    /**
     * Sends the message as a log_send event with no type or result fields.
     */
    public static void sendLog(String message) {
        AnalyticsHelper.track("log_send", "logMessage", message);
    }

    /**
     * Reports the splash outcome as a log_send event of type AD, with the localized success or
     * fail word. The subtraction runs before the string concatenation, since + evaluates left to
     * right, so a 350 ms wait yields 350 followed by the unit text.
     */
    public static void logSplashResult(boolean success) {
        AnalyticsHelper.track("log_send", "result", ResourceUtil.getString(success ? R.string.success : R.string.fail),
                "logType", "AD", "logMessage",
                System.currentTimeMillis() - splashRequestTime + ResourceUtil.getString(R.string.mill_second));
    }

    public static void logAdEvent(String message) {
        logAdMessage(message);
    }

    public static ReadingInsertAd.AdCallback getAdLoadCallback() {
        return pendingAdCallback;
    }

    public static ArrayList getSplashAds() {
        return splashAds;
    }

    /**
     * These raw ArrayList setters, like the other setters below, return the value they were given
     * so they can be used inside expressions.
     */
    public static ArrayList setSplashAds(ArrayList splashAds) {
        ReaderAdManager.splashAds = splashAds;
        return splashAds;
    }

    public static SplashListener getSplashListener() {
        return splashListener;
    }

    public static int getSplashAdIndex() {
        return splashAdIndex;
    }

    public static int setSplashAdIndex(int index) {
        splashAdIndex = index;
        return index;
    }

    // 自增并返回自增前的下标
    public static int nextSplashAdIndex() {
        return splashAdIndex++;
    }

    public static int getSplashGradient() {
        return splashGradient;
    }

    public static int getChapterGradient() {
        return chapterGradient;
    }

    public static int setChapterGradient(int gradient) {
        chapterGradient = gradient;
        return gradient;
    }

    /**
     * Setting null lets loadChapterAds send again, and any non-null value blocks it.
     */
    public static AbsNetHelper.RequestHandle setConfigRequest(AbsNetHelper.RequestHandle request) {
        configRequest = request;
        return request;
    }

    public static ArrayList getBannerAds() {
        return bannerAds;
    }

    public static ArrayList setBannerAds(ArrayList bannerAds) {
        ReaderAdManager.bannerAds = bannerAds;
        return bannerAds;
    }

    public static int getBannerAdIndex() {
        return bannerAdIndex;
    }

    public static int setBannerAdIndex(int index) {
        bannerAdIndex = index;
        return index;
    }

    // 自增并返回自增前的下标
    public static int nextBannerAdIndex() {
        return bannerAdIndex++;
    }

    public static boolean setAdShowPending(boolean pending) {
        adShowPending = pending;
        return pending;
    }

    public static ArrayList getChapterAds() {
        return chapterAds;
    }

    public static ArrayList setChapterAds(ArrayList chapterAds) {
        ReaderAdManager.chapterAds = chapterAds;
        return chapterAds;
    }

    /**
     * Changes the flag that loadBannerAds compares against, and with it whether the cached banner
     * list survives the next call.
     */
    public static boolean setBannerForceReload(boolean forceReload) {
        bannerForceReload = forceReload;
        return forceReload;
    }

    public static ArrayList getReadPageAds() {
        return readPageAds;
    }

    public static ArrayList setReadPageAds(ArrayList readPageAds) {
        ReaderAdManager.readPageAds = readPageAds;
        return readPageAds;
    }

    public static int getReadPageAdIndex() {
        return readPageAdIndex;
    }

    public static int setReadPageAdIndex(int index) {
        readPageAdIndex = index;
        return index;
    }

    // 自增并返回自增前的下标
    public static int nextPageAdIndex() {
        return readPageAdIndex++;
    }

    public static int getPageAdGradient() {
        return readPageGradient;
    }

    public static int setPageAdGradient(int gradient) {
        readPageGradient = gradient;
        return gradient;
    }

    public static int getReadPageAdSlot() {
        return readPageAdSlot;
    }

    public static int setReadPageAdSlot(int slot) {
        readPageAdSlot = slot;
        return slot;
    }

    /**
     * Read by the progress dialog's cancel action in loadPageAds.
     */
    public static AbsNetHelper.RequestHandle getReadPageRequest() {
        return readPageRequest;
    }

    public static AbsNetHelper.RequestHandle setReadPageRequest(AbsNetHelper.RequestHandle request) {
        readPageRequest = request;
        return request;
    }

    public static int getChapterAdIndex() {
        return chapterAdIndex;
    }

    public static int setChapterAdIndex(int index) {
        chapterAdIndex = index;
        return index;
    }

    // 自增并返回自增前的下标
    public static int nextChapterAdIndex() {
        return chapterAdIndex++;
    }

    public static PageAdListener getReadPageCallback() {
        return readPageCallback;
    }

    public static void recordAdId(String adId) {}

    public static void init() {}

    public static void showFallbackBanner(FrameLayout rootContent) {}

    public static void logAdMessage(String message) {}

    /**
     * Banner listener passed to every platform loader. A loaded view is wrapped in a new ItemState
     * with the entry's id and platform and sent to pendingAdCallback. Failures walk the list when
     * bannerGradient is 1.
     */
    public static final BannerAdListener bannerCallback = new BannerAdListener() {
        @Override
        public void onBannerLoaded(View view, boolean expand) {
            // A result arriving after the list was dropped or shortened is ignored, and the index
            // is left as it is.
            if (bannerAds == null || bannerAds.size() <= bannerAdIndex) {
                return;
            }
            if (getAdLoadCallback() != null) {
                // Copies the id and platform into a new ItemState instead of handing out the list
                // entry, then attaches the view and its expand flag.
                ItemState item = new ItemState(bannerAds.get(bannerAdIndex).text, bannerAds.get(bannerAdIndex).type);
                item.anchorView = view;
                item.expanded = expand;
                getAdLoadCallback().onAdReady(item);
            }
            bannerAdIndex = 0;
        }

        @Override
        public void onFail() {
            // With no candidates there is nothing to try, so the index is reset.
            if (bannerAds == null || bannerAds.size() == 0) {
                if (getAdLoadCallback() != null && bannerAds != null && bannerAds.size() > bannerAdIndex) {
                    getAdLoadCallback().onAdLoaded(bannerAds.get(bannerAdIndex).type, bannerAds.get(bannerAdIndex).text);
                }
                bannerAdIndex = 0;
                return;
            }
            // Falls through like chapterCallback: with [A, B] and gradient 1, A fails and B loads
            // with this listener. If B fails too, the index reaches 2 and the last entry is
            // reported through onAdLoaded.
            if (bannerGradient == 1) {
                nextBannerAdIndex();
                if (bannerAds.size() > bannerAdIndex) {
                    int platform = bannerAds.get(bannerAdIndex).type;
                    switch (platform) {
                        case PLATFORM_CSJ:
                            // Passes this listener, so the next failure returns here and continues
                            // down the list.
                            AdManager.getInstance().loadFeed(bannerAds.get(bannerAdIndex).text, this);
                            break;
                        case PLATFORM_GDT:
                            GdtAdManager.getInstance().loadExpressAD(bannerAds.get(bannerAdIndex).text, this);
                            break;
                        case PLATFORM_THIRD:
                            SplashAdLoader.getInstance().loadBanner(bannerAds.get(bannerAdIndex).text, this);
                            break;
                        default:
                            if (getAdLoadCallback() != null) {
                                getAdLoadCallback().onAdReady(null);
                            }
                            break;
                    }
                } else {
                    if (getAdLoadCallback() != null) {
                        ItemState item = bannerAds.get(bannerAds.size() - 1);
                        getAdLoadCallback().onAdLoaded(item.type, item.text);
                    }
                    bannerAdIndex = 0;
                }
            } else {
                // Without fallback, the entry that failed is reported and the index reset; the
                // list itself stays, so showBannerAd can reuse it.
                if (getAdLoadCallback() != null && bannerAds.size() > bannerAdIndex) {
                    getAdLoadCallback().onAdLoaded(bannerAds.get(bannerAdIndex).type, bannerAds.get(bannerAdIndex).text);
                }
                bannerAdIndex = 0;
            }
        }

        @Override
        public void onClose() {
            // Forwards the close to the current receiver, if there is one.
            if (getAdLoadCallback() != null) {
                getAdLoadCallback().onClose();
            }
        }
    };
    /**
     * Reward listener. A load records the ad id and starts the 30-minute block. A show logs the
     * entry and starts the 60-second gap. Failures fall through the list or end the flow with a
     * toast.
     */
    public static final PageAdListener readPageCallback = new PageAdListener() {
        @Override
        public void onPageAdLoaded(String adId) {
            // An empty adId is replaced by the device id followed by the current milliseconds
            // before it is recorded.
            if (TextUtils.isEmpty(adId)) {
                recordAdId(AppInfo.getDeviceId() + System.currentTimeMillis());
            } else {
                recordAdId(adId);
            }
            recordRewardAdShown();
        }

        @Override
        public void onPageAdFail() {
            // With no list, or a single candidate, the flow ends: wait toast, dialog closed, the
            // entry logged with isShow false and the list dropped.
            if (readPageAds == null || readPageAds.size() == 1) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.wait_for_next_ad));
                ToastUtil.hideLoading();
                if (readPageAds != null && readPageAds.size() > readPageAdIndex) {
                    // Any platform other than PLATFORM_CSJ is logged under the gdt name.
                    logBonusVideoAd(readPageAds.get(readPageAdIndex).type == PLATFORM_CSJ ? ResourceUtil.getString(R.string.csj) : ResourceUtil.getString(R.string.gdt), readPageAds.get(readPageAdIndex).text, false);
                }
                readPageAds = null;
                readPageAdIndex = 0;
                return;
            }
            if (getPageAdGradient() == 1) {
                // Advances and retries with the saved slot; past the last entry, the flow ends
                // with the toast and the last entry is logged as failed.
                nextPageAdIndex();
                if (readPageAds.size() > readPageAdIndex) {
                    int platform = readPageAds.get(readPageAdIndex).type;
                    switch (platform) {
                        case PLATFORM_CSJ:
                            AdManager.getInstance().loadRewardVideo(readPageAds.get(readPageAdIndex).text, buildAdExtraFor(readPageAds.get(readPageAdIndex).text, readPageAdSlot), this);
                            break;
                        case PLATFORM_GDT:
                            GdtAdManager.getInstance().loadRewardVideoAD(readPageAds.get(readPageAdIndex).text, buildAdExtraFor(readPageAds.get(readPageAdIndex).text, readPageAdSlot), this);
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtil.hideLoading();
                    ToastUtil.showToast(ResourceUtil.getString(R.string.wait_for_next_ad));
                    if (readPageAds != null) {
                        ItemState item = readPageAds.get(readPageAds.size() - 1);
                        logBonusVideoAd(item.type == PLATFORM_CSJ ? ResourceUtil.getString(R.string.csj) : ResourceUtil.getString(R.string.gdt), item.text, false);
                    }
                    readPageAds = null;
                    readPageAdIndex = 0;

                }
            } else {
                ToastUtil.hideLoading();
                ToastUtil.showToast(ResourceUtil.getString(R.string.wait_for_next_ad));
                if (readPageAds != null && readPageAds.size() > readPageAdIndex) {
                    logBonusVideoAd(readPageAds.get(readPageAdIndex).type == PLATFORM_CSJ ? ResourceUtil.getString(R.string.csj) : ResourceUtil.getString(R.string.gdt), readPageAds.get(readPageAdIndex).text, false);
                }
                readPageAds = null;
                readPageAdIndex = 0;
            }
        }

        @Override
        public void onPageAdShown() {
            // Logs the shown entry, closes the dialog and drops the list. It then stamps
            // lastAdRequestTime, which starts the 60-second gap that loadPageAds enforces.
            if (readPageAds != null && readPageAds.size() > readPageAdIndex) {
                logAdEvent(ResourceUtil.getString(readPageAds.get(readPageAdIndex).type == PLATFORM_CSJ ? R.string.csj_ad_id : R.string.gdt_ad_id) + readPageAds.get(readPageAdIndex).text);
                logBonusVideoAd(ResourceUtil.getString(readPageAds.get(readPageAdIndex).type == PLATFORM_CSJ ? R.string.csj : R.string.gdt), readPageAds.get(readPageAdIndex).text, true);
            }
            ToastUtil.hideLoading();
            readPageAds = null;
            readPageAdIndex = 0;
            lastAdRequestTime = System.currentTimeMillis();
        }
    };

    /**
     * 闪屏广告加载回调
     */
    public static final SplashListener splashLoadListener = new SplashListener() {
        @Override
        public void onSplashLoaded(CSJSplashAd splashAd, SplashAD gdtSplashAd, SplashAd beiZiSplashAd, String adId) {
            // Forwards the id of the entry at splashAdIndex rather than the adId argument, and
            // logs under csj when a CSJSplashAd is present and gdt otherwise. The list and index
            // are cleared whether or not anything was forwarded.
            if (splashListener != null && splashAds != null && splashAds.size() > splashAdIndex) {
                ItemState item = splashAds.get(splashAdIndex);
                splashListener.onSplashLoaded(splashAd, gdtSplashAd, beiZiSplashAd, item.text);
                logAdEvent(ResourceUtil.getString(splashAd == null ? R.string.gdt : R.string.csj) + item.text);
            }
            splashAds = null;
            splashAdIndex = 0;
        }

        @Override
        public void onSplashClick() {
            if (splashListener != null) {
                splashListener.onSplashClick();
            }
        }

        @Override
        public void onSplashFail() {
            // With no list, or a single entry, the caller gets onSplashError for that entry rather
            // than onSplashFail, and the list is dropped.
            if (splashAds == null || splashAds.size() == 1) {
                if (splashListener != null && splashAds != null && splashAds.size() > splashAdIndex) {
                    splashListener.onSplashError(splashAds.get(splashAdIndex).type, splashAds.get(splashAdIndex).text);
                }
                splashAds = null;
                splashAdIndex = 0;
                return;
            }
            if (getSplashGradient() == 1) {
                // Falls through like the other listeners; past the end, the last entry is reported
                // through onSplashError.
                nextSplashAdIndex();
                if (splashAds.size() > splashAdIndex) {
                    int platform = splashAds.get(splashAdIndex).type;
                    switch (platform) {
                        case PLATFORM_CSJ:
                            AdManager.getInstance().loadSplash(splashAds.get(splashAdIndex).text, this);
                            break;
                        case PLATFORM_GDT:
                            GdtAdManager.getInstance().loadSplashAD(splashAds.get(splashAdIndex).text, this);
                            break;
                        case PLATFORM_THIRD:
                            SplashAdLoader.getInstance().loadSplash(splashAds.get(splashAdIndex).text, this);
                            break;
                        default:
                            // The caller gets onSplashFail here, and the list and index are left
                            // as they are.
                            if (splashListener != null) {
                                splashListener.onSplashFail();
                            }

                            break;
                    }
                } else {
                    if (splashListener != null) {
                        ItemState item = splashAds.get(splashAds.size() - 1);
                        splashListener.onSplashError(item.type, item.text);
                    }
                    splashAds = null;
                    splashAdIndex = 0;
                }
            } else {
                // Without fallback, the entry that failed is reported through onSplashError and
                // the list dropped.
                if (splashListener != null && splashAds.size() > splashAdIndex) {
                    splashListener.onSplashError(splashAds.get(splashAdIndex).type, splashAds.get(splashAdIndex).text);
                }
                splashAds = null;
                splashAdIndex = 0;
            }
        }

        @Override
        public void onSplashError(int type, String adId) {
        }
    };

    /**
     * Passed to loaders during chapter retries, so the same listener keeps handling each result.
     */
    public static ChapterAdCallback getChapterCallback() {
        return chapterCallback;
    }

}
