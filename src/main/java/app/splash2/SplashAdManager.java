/*
 * Decides whether a splash ad may be shown at cold start or on return to the app. It fetches ad
 * metadata and the picture from the server, stores them through SplashAdDbHelper and launches the
 * ad screen. Static state is shared by all callers: one pending callback and one timeout runnable.
 * requestSplashAd installs both; then notifyCallback or the timeout, whichever runs first,
 * delivers a single result and clears them. Showing is capped by a per-day counter in the system
 * config store.
 */
package app.splash2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.splash.model.bean.db.SplashAdInfo;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.reader.splash.ui.activity.SplashAdActivity;
import com.dralaro.reader.video.activity.VideoPlayActivity;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import org.json.JSONObject;

import account.VipUtil;

import app.ad.ReaderAdManager;
import app.api.ApiEndpoints;
import app.api.AppPaths;
import app.home.helper.HomeTabHelper;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.ui.DateHelper;
import net.ellazo.Param;

public class SplashAdManager {
    /**
     * When non-null, finishOtherActivities finishes this screen.
     */
    public static SplashAdActivity splashActivity;
    public static Runnable timeoutTask;
    public static SplashAdCallback callback;

    public interface SplashAdCallback {
        void onResult(String splashAdId);
    }

    public static SplashAdCallback getCallback() {
        return callback;
    }

    /**
     * Returns the callback it was given; the timeout runnable uses it to clear the field.
     */
    public static SplashAdCallback setCallback(SplashAdCallback newCallback) {
        SplashAdCallback splashAdCallback = newCallback;
        callback = newCallback;
        return splashAdCallback;
    }

    public static Runnable setTimeoutTask(Runnable newTask) {
        Runnable r = newTask;
        timeoutTask = newTask;
        return r;
    }

    public static void finishWithAd(SplashAdInfo splashAdInfo) {
        notifyCallback(splashAdInfo);
    }

    public static String getLocalPicPath(String splashAdId, String picUrl) {
        return buildLocalPath(splashAdId, picUrl);
    }

    /**
     * Unverified users, or a reached daily limit, get a synchronous null. A cached available ad is
     * reported synchronously with no network call. Otherwise a request starts with an 800 ms
     * timer, and only the first result reaches the callback.
     */
    public static void checkSplashAd(SplashAdCallback resultCallback) {
        if (!VipUtil.isVerified() || !isShowableToday()) {
            if (resultCallback != null) {
                resultCallback.onResult(null);
                return;
            }
            return;
        }
        SplashAdInfo splashAdInfo = SplashAdDbHelper.getAvailableAd();
        if (splashAdInfo != null) {
            if (resultCallback != null) {
                resultCallback.onResult(splashAdInfo.getSplashAdId());
            }
        } else {
            // wait at most 800 ms for the request before giving up
            requestSplashAd(resultCallback, 800);
        }
    }

    /**
     * When the stored last-shown time is on another day than now, the counter is reset to 0 and
     * the ad is allowed. Otherwise the ad is allowed while the counter is below 3, so a count of 3
     * blocks it.
     */
    public static boolean isShowableToday() {
        if (!DateHelper.isSameDay(ConfigKeys.SYSTEM_NORMAL_STORE.getLong("SPLASH_AD_LASTMILLS", 0L), DateUtil.getNowMills())) {
            ConfigKeys.SYSTEM_NORMAL_STORE.putInt("SPLASH_AD_CURRENT_DAY_COUNTS", 0);
            return true;
        }
        return ConfigKeys.SYSTEM_NORMAL_STORE.getInt("SPLASH_AD_CURRENT_DAY_COUNTS", 0) < 3;
    }

    public static String buildLocalPath(String splashAdId, String picUrl) {
        // The file name is the picture URL's hashCode appended to the ad's directory path, so a
        // new picture URL for the same ad gets a different file. A negative hash keeps its minus
        // sign.
        return AppPaths.getSplashAdPath(splashAdId) + picUrl.hashCode();
    }

    public static void prefetchSplashAd() {
        // Passing a null callback also clears any callback still waiting from an earlier check, so
        // that caller is never notified.
        requestSplashAd(null, 0);
    }

    public static void requestSplashAd(SplashAdCallback resultCallback, int timeout) {
        // Only the most recent requester is notified; an earlier pending callback is replaced.
        callback = resultCallback;
        // Cancels the previous timer so it cannot fire a null result at the new callback.
        if (timeoutTask != null) {
            ToastUtil.getHandler().removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        // A timer is armed only when someone waits and the timeout is positive. It delivers null
        // once and clears both fields.
        if (resultCallback != null && timeout > 0) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (SplashAdManager.getCallback() != null) {
                        SplashAdManager.getCallback().onResult(null);
                        SplashAdManager.setCallback(null);
                    }
                    SplashAdManager.setTimeoutTask(null);
                }
            };
            ToastUtil.getHandler().postDelayed(timeoutTask, (long) timeout);
        }
        // The request sends up to 25 invalid ad ids plus the pay-type preference, so the server
        // can return an ad suited to this user.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.splashAdsUrl, new TaggedLogCallback<JSONObject>("") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                SplashAdManager.finishWithAd(null);
            }

            @Override
            public void onResult(JSONObject jsonObject, boolean isFromCache) {
                String adId = jsonObject.optString("splashAdsId");
                String picUrl = jsonObject.optString("picUrl");
                // An ad with no id or no picture URL counts as no ad.
                if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(picUrl)) {
                    SplashAdManager.finishWithAd(null);
                    return;
                }
                final SplashAdInfo info = new SplashAdInfo();
                info.setSplashAdId(adId);
                info.setSplashAdName(jsonObject.optString("splashAdsName"));
                info.setIsSupportWarmDisplay(jsonObject.optInt("canWarmDisplay") == 1);
                info.setPicUrl(picUrl);
                info.setJumpUrl(jsonObject.optString("jumpUrl"));
                info.setStartTimeTS(jsonObject.optLong("startTimeTS"));
                info.setEndTimeTS(jsonObject.optLong("endTimeTS"));
                info.setStayTime(jsonObject.optInt("stayTime"));
                info.setStr_extra_params1(jsonObject.optString("preference"));
                info.setPicLocalPath(SplashAdManager.getLocalPicPath(info.getSplashAdId(), info.getPicUrl()));
                ImageLoader.loadImageFull(info.getPicUrl(), info.getPicLocalPath(), new ImageCallback() {
                    @Override // app.image.ImageCallback
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        // The ad is saved only after its bitmap has loaded. The reported result
                        // then comes from getAvailableAd, not from info itself, so it must pass
                        // the window, invalid and preference filters and may be a different stored
                        // ad or null.
                        SplashAdDbHelper.saveSplashAd(info);
                        SplashAdManager.finishWithAd(SplashAdDbHelper.getAvailableAd());
                    }

                    @Override // app.image.ImageCallback
                    public void onDrawableLoaded(String url, @Nullable Drawable result) {
                        // A drawable-only result reports no ad.
                        SplashAdManager.finishWithAd(null);
                    }
                }, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), Bitmap.Config.RGB_565);
            }
        }, Param.ofType1("splashAdsIds", SplashAdDbHelper.getInvalidAdIds()), Param.ofType1("preference", VipUtil.getPayType()));
    }

    public static void notifyCallback(SplashAdInfo info) {
        // The timer is cancelled before delivery so its null cannot follow a real result. Clearing
        // the callback afterwards makes any later result a no-op.
        if (timeoutTask != null) {
            ToastUtil.getHandler().removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (callback != null) {
            callback.onResult(info == null ? null : info.getSplashAdId());
            callback = null;
        }
    }

    public static void finishOtherActivities(Activity activity) {
        // Finishes the stored ad screen only for another activity that was started with
        // SPLASH_AD_FINISH_RELATION set to true, and first takes that activity out of translucent
        // mode.
        if (splashActivity != null && activity != null && !(activity instanceof SplashAdActivity) && activity.getIntent() != null && activity.getIntent().getBooleanExtra("SPLASH_AD_FINISH_RELATION", false)) {
            ActivityUtil.convertActivityFromTranslucent(activity);
            splashActivity.finish();
        }
    }

    /**
     * Returns false without a current activity or ad id. The source intent's data URI and extras
     * are carried over, JUMP_HOME_WHEN_FINISH is added while the home flag is unset, and the
     * screen opens with no transition animation.
     */
    public static boolean startSplashAdActivity(String adId, Intent source) {
        Activity currActivity = AbsAppHelper.getCurActivity();
        if (currActivity == null || TextUtils.isEmpty(adId)) {
            return false;
        }
        Uri data = null;
        Bundle bundle = null;
        if (source != null) {
            data = source.getData();
            bundle = source.getExtras();
        }
        Intent intent = new Intent(currActivity, SplashAdActivity.class);
        if (data != null) {
            intent.setData(data);
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!HomeTabHelper.isHomeFlagSet()) {
            bundle.putBoolean("JUMP_HOME_WHEN_FINISH", true);
        }
        bundle.putString("SPLASH_AD_ID", adId);
        intent.putExtras(bundle);
        currActivity.startActivity(intent);
        currActivity.overridePendingTransition(R.anim.anim_none, R.anim.anim_none);
        if (currActivity instanceof VideoPlayActivity) {
            ToastUtil.postEvent(1019);
        }
        return true;
    }

    public static boolean tryShowSplashOnResume() {
        Activity curActivity = AbsAppHelper.getCurActivity();
        // Skipped on the splash, ad and login screens, and before the home flag is set.
        if (curActivity == null || (curActivity instanceof SplashActivity) || (curActivity instanceof SplashAdActivity) || (curActivity instanceof LoginActivity) || !HomeTabHelper.isHomeFlagSet()) {
            return false;
        }
        // When ads were disabled, this resume is skipped once and the flag is switched back on for
        // the next one.
        if (!ReaderAdManager.adEnabled) {
            ReaderAdManager.adEnabled = true;
            return false;
        }
        // A missing timestamp defaults to 0, which always passes the 20-minute check.
        long timestamp = ConfigKeys.SYSTEM_HIGH_STORE.getLong("TIMESTAMP_LEAVING_APP", 0L);
        // the app was left for more than 20 minutes
        if (System.currentTimeMillis() - timestamp > 1200000 && isShowableToday()) {
            SplashAdInfo splashAdInfo = SplashAdDbHelper.getWarmDisplayAd();
            if (splashAdInfo != null) {
                startSplashAdActivity(splashAdInfo.getSplashAdId(), null);
            } else {
                startSplashAdActivity("-99", null);
            }
        } else {
            startSplashAdActivity("-99", null);
        }
        return true;
    }
}
