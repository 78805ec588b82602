/*
 * Shows the privacy dialog when needed, builds the intent for the next screen, and may show a
 * splash ad before launching that screen. onAttachedToWindow, and onStart after a stop, call
 * checkPrivacyAndStart, which leads to startSplashFlow. startSplashFlow builds targetIntent and
 * runs startRunnable, which proceeds only once. handleAdPosition then either hands off to
 * SplashAdManager, shows a loaded ad in adContainer, or calls startNextActivity, which launches
 * only while the activity is resumed.
 */
package com.dralaro.reader.splash.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.beizi.fusion.SplashAd;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.jni.JNIUtil;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.DeviceUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.StringUtil;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.brinotro.reader.R;
import com.qq.e.ads.splash.SplashAD;

import account.VipUtil;
import app.ad.ReaderAdManager;
import analytics.AnalyticsHelper;
import analytics.SwitchConfig;
import ui.dialog.DialogCallback;
import app.executor.AsyncExecutor;
import app.sdk.AppInfo;
import reader.audio.control.PlayerController;
import app.prefs.ConfigKeys;
import app.privacy.PrivacyDialog;
import app.splash.SplashHelper;
import app.splash2.SplashAdManager;
import app.startup.AppInitializer;
import app.ui.StatusBarHelper;
import app.permission.ToastUtil;

import java.util.Set;

/**
 * @ClassName SplashActivity
 * @Description 开屏广告
 */
public class SplashActivity extends Activity {
    /**
     * Intent flag bit tested in onCreate: a launcher intent that carries it finishes the splash at
     * once.
     */
    private static final int FLAG_QQREADER_TASK = 0x400000;
    /**
     * Starts as the launch intent and is replaced by buildNextIntent. It is read by
     * startNextActivity and SplashAdManager, and written under the activity's lock.
     */
    public Intent targetIntent;
    public int overrideEnterAnim;
    /**
     * Main-thread handler: startRunnable is posted to it from the executor thread and removed from
     * it in onStop.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean launched;
    public boolean resumed = false;
    /**
     * Set by an ad click so that the next onResume launches the next screen.
     */
    public boolean pendingJump = false;
    public boolean stopped;
    public LinearLayout rootLayout;
    public LinearLayout adContainer;
    public boolean needPrivacyDialog;
    /**
     * Privacy acceptance captured in onCreate; startRunnable uses it to choose between
     * handleAdPosition(null) and SplashAdManager.checkSplashAd.
     */
    public boolean privacyAgreed;
    public static String isFormSplashPageExtra = "IS_FORM_SPLASH_PAGE";

    public final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can be posted from the executor thread or run directly, so it returns
            // if the activity has stopped. The launched flag lets it proceed at most once per
            // instance.
            if (stopped || launched) {
                return;
            }
            launched = true;

            String appId = ConfigKeys.SYSTEM_HIGH_STORE.getString("APP_VERSION", null);
            // Only when nothing is stored under APP_VERSION yet is the splash flagged as showing;
            // AppInfo.getAppId() is then stored, so later runs skip this step.
            if (appId == null) {
                SplashHelper.isSplashShowing = true;
                ConfigKeys.SYSTEM_HIGH_STORE.putString("APP_VERSION", AppInfo.getAppId());
            }
            if (privacyAgreed) {
                handleAdPosition(null);
            } else {
                SplashAdManager.checkSplashAd(new SplashAdManager.SplashAdCallback() {
                    @Override
                    public void onResult(String localPath) {
                        handleAdPosition(localPath);
                    }
                });
            }
        }
    };

    private void clearCurrentActivity() {
        if (AbsAppHelper.getCurActivity() == this) {
            AbsAppHelper.setCurActivity(null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes back presses, so the back key cannot leave the splash.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Context getApplicationContext() {
        return ToastUtil.getContext();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkPrivacyAndStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        adContainer = new LinearLayout(this);
        adContainer.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        adParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_100);
        rootLayout.addView(adContainer, adParams);

        setContentView(rootLayout);
        privacyAgreed = ToastUtil.isPrivacyAccepted();
        // Each early finish below returns before the activity is registered and before
        // targetIntent is set.
        if (getIntent() != null && ((getIntent().getFlags() & FLAG_QQREADER_TASK) != 0) && isLauncherIntent(getIntent())) {
            finish();
            return;
        }
        if (ToastUtil.isPrivacyAccepted() && SplashHelper.hasSplashAd()) {
            finish();
            return;
        }
        if (ToastUtil.isPrivacyAccepted() && getIntent() != null) {
            // Notification source 1 finishes the splash when the reading screen is current. Source
            // 2 marks the player for a refresh and finishes. Any other value continues.
            int fromNotification = getIntent().getIntExtra("SOURCE_FROM_NOTIFICATION", 0);
            if (fromNotification == 1 && AbsAppHelper.getCurActivity() instanceof ReadingActivity) {
                finish();
                return;
            } else if (fromNotification == 2) {
                PlayerController.markPendingRefresh();
                finish();
                return;
            }
        }
        registerCurrentActivity();
        stopped = false;
        overrideEnterAnim = R.anim.anim_none;
        targetIntent = getIntent();
        BarUtil.setStatusBarMode(this, true);
        needPrivacyDialog = PrivacyDialog.shouldShow();
        JNIUtil.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCurrentActivity();
        rootLayout.removeAllViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (adContainer != null && adContainer.getChildCount() == 1) {
            return;
        }
        // Locking on the activity keeps this swap from interleaving with buildNextIntent, which is
        // synchronized and may run on the executor thread.
        synchronized (this) {
            targetIntent = intent;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        registerCurrentActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCurrentActivity();
        resumed = true;
        // Completes a launch deferred by an ad click, since startNextActivity does nothing while
        // resumed is false.
        if (pendingJump) {
            startNextActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        registerCurrentActivity();
        if (stopped) {
            stopped = false;
            checkPrivacyAndStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        // Removes a startRunnable still queued from the executor thread so that it does not run
        // while stopped.
        mainHandler.removeCallbacks(startRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            StatusBarHelper.setStatusBarColor(getWindow().getNavigationBarColor());
            StatusBarHelper.hideStatusBar(this);
        }
    }

    private void trackAdShow(String adType, String adcode, boolean isShow) {
        // Sends an AD_show event as key/value pairs; isShow is true when an ad was displayed and
        // false on a load error.
        AnalyticsHelper.track("AD_show", "ADPosition", "\u5f00\u5c4f", "ADType", adType,
                "ADCode", adcode, "isShow", isShow, "type", "\u51b7\u8d77", "umengEventId", "AD_show");
    }

    /**
     * Copies the old intent's data URI and extras onto the new one. For example, a launch with
     * neither gives a bare intent to HomeActivity when the user is verified, or to LoginActivity
     * with the splash extra set when not.
     */
    private synchronized void buildNextIntent() {
        Class<?> targetActivityClass = VipUtil.isVerified() ? HomeActivity.class : LoginActivity.class;
        Uri oldUri = null;
        Bundle oldExtras = null;
        if (targetIntent != null) {
            oldUri = targetIntent.getData();
            oldExtras = targetIntent.getExtras();
        }
        targetIntent = new Intent(this, targetActivityClass);
        if (oldUri != null) {
            targetIntent.setData(oldUri);
        }
        if (oldExtras != null) {
            targetIntent.putExtras(oldExtras);
        }
        if (!VipUtil.isVerified()) {
            targetIntent.putExtra(isFormSplashPageExtra, true);
        }
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private void startSplashFlow() {
        // Before privacy is accepted, intent building and app startup run on the executor and
        // startRunnable is posted back to the main thread. After acceptance, everything runs here
        // unless SplashHelper already has a splash ad.
        if (!ToastUtil.isPrivacyAccepted()) {
            AsyncExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    buildNextIntent();
                    AppInitializer.startAppLight();

                    // MIUI 上稍作等待后再投递启动任务
                    if (DeviceUtil.isMIUI()) {
                        try {
                            Thread.sleep(30);
                        } catch (Throwable ignored) {
                        }
                    }

                    // Placed at the front of the queue so it runs ahead of other pending
                    // main-thread messages.
                    mainHandler.postAtFrontOfQueue(startRunnable);

                    // The rest of this task drops to the lowest thread priority, so initOnce gives
                    // way to other threads.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                    try {
                        Thread.yield();
                    } catch (Throwable ignored) {
                    }

                    AppInitializer.initOnce();

                    DeviceUtil.isFlyme();
                }
            });
            return;
        }
        if (SplashHelper.hasSplashAd()) {
            return;
        }
        buildNextIntent();
        startRunnable.run();
    }

    private void registerCurrentActivity() {
        AbsAppHelper.setCurActivity(this);
        ToastUtil.curActivity = this;
    }

    private void checkPrivacyAndStart() {
        // An answer records the result through PrivacyDialog.finish, passing true only for a
        // confirm. It then clears needPrivacyDialog and calls this method again, which falls
        // through to startSplashFlow.
        if (needPrivacyDialog) {
            PrivacyDialog.show(this, new DialogCallback() {
                @Override
                public void onClick(int action, Object obj) {
                    if (ToastUtil.RESULT_CONFIRM == action) {
                        PrivacyDialog.finish(true);
                    } else {
                        PrivacyDialog.finish(false);
                    }
                    needPrivacyDialog = false;
                    checkPrivacyAndStart();
                }
            });
            return;
        }
        startSplashFlow();
    }

    private boolean isLauncherIntent(Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        Set<String> categories = intent == null ? null : intent.getCategories();
        return !StringUtil.isEmpty(action) && action.equals(Intent.ACTION_MAIN) && categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER);
    }

    private void handleAdPosition(String localPath) {
        // When SplashAdManager takes over with its own ad activity using targetIntent, nothing
        // more is done here.
        if (SplashAdManager.startSplashAdActivity(localPath, targetIntent)) {
            ToastUtil.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000L);
            return;
        }
        // A third-party ad is loaded only when the switch is on and the privacy dialog was agreed;
        // otherwise the next screen opens directly.
        if (SwitchConfig.isSplashAdEnabled() && PrivacyDialog.isAgreed()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ReaderAdManager.loadSplashAd(true, new ReaderAdManager.SplashListener() {
                @Override
                public void onSplashLoaded(CSJSplashAd csjAd, SplashAD gdtAd, SplashAd beiZiSplashAd, final String adcode) {
                    rootLayout.setBackground(ResourceUtil.getDrawable(R.drawable.splash_background));
                    // The first non-null of the three ads is shown in adContainer and tracked. If
                    // all three are null, the next screen opens and the failure is logged without
                    // recording a show time.
                    if (csjAd != null) {
                        csjAd.showSplashView(adContainer);
                        trackAdShow("\u7a7f\u5c71\u7532", adcode, true);
                    } else if (gdtAd != null) {
                        gdtAd.showAd(adContainer);
                        trackAdShow("\u5e7f\u70b9\u901a", adcode, true);
                    } else if (beiZiSplashAd != null) {
                        beiZiSplashAd.show(adContainer);
                        trackAdShow("\u500d\u5b5c", adcode, true);
                    } else {
                        startNextActivity();
                        ReaderAdManager.logSplashResult(false);
                        return;
                    }
                    ConfigKeys.SYSTEM_NORMAL_STORE.putLong("SPLASH_THIRD_AD_SHOW_TIME", DateUtil.getNowMills());
                }

                @Override
                public void onSplashError(int code, final String adcode) {
                    startNextActivity();
                    trackAdShow(code == 1 ? "\u7a7f\u5c71\u7532" : "\u5e7f\u70b9\u901a", adcode, false);
                    ReaderAdManager.logSplashResult(false);
                }

                @Override
                public void onSplashClick() {
                    // Set before the call: if the click has paused this activity,
                    // startNextActivity returns and onResume launches the next screen instead.
                    pendingJump = true;
                    startNextActivity();
                }

                @Override
                public void onSplashFail() {
                    startNextActivity();
                    ReaderAdManager.logSplashResult(false);
                }
            });
            return;
        }
        startNextActivity();
    }

    public void startNextActivity() {
        // While not resumed, nothing is launched; onResume retries only when pendingJump is set.
        if (!resumed) {
            return;
        }
        //如果是登录页面的话，不再拉起二次了
        if (!(AbsAppHelper.getCurActivity() instanceof LoginActivity)) {
            startActivity(targetIntent);
            overridePendingTransition(overrideEnterAnim, R.anim.anim_none);
        }
        // ToastUtil.onSplashFinished runs one second later, whether or not the next screen was
        // started.
        ToastUtil.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.onSplashFinished();
            }
        }, 1000L);
    }
}
