/*
 * Shows a launch-screen ad and leaves when it ends: either an SDK splash ad loaded through
 * ReaderAdManager, or a locally stored own ad looked up by the SPLASH_AD_ID intent extra. onCreate
 * picks the path. With no stored SplashAdInfo it builds an empty container and waits for
 * adListener callbacks; otherwise it decodes the stored picture, adds a skip button and runs
 * skipTimer for the ad's stay time. Every exit goes through finish(), which does nothing until the
 * page has resumed and is in the foreground, so onResume repeats the exit check using isAdShown,
 * skipTimer and isFinishPending.
 */
package com.dralaro.reader.splash.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beizi.fusion.SplashAd;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.splash.model.bean.db.SplashAdInfo;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.brinotro.reader.R;
import com.qq.e.ads.splash.SplashAD;

import app.ad.ReaderAdManager;
import analytics.AnalyticsHelper;
import app.prefs.ConfigKeys;
import app.home.helper.HomeTabHelper;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.splash2.SplashAdDbHelper;
import app.splash2.SplashAdManager;
import android.os.CountDownTimer;

public class SplashAdActivity extends BaseActivity {
    public LinearLayout rootLayout;// 启动页默认背景
    public LinearLayout adContainer; // 已集成穿山甲、广点通、贝兹开屏广告容器
    public Intent jumpHomeIntent;// 启动首页intent
    /**
     * Key of the stored own ad, read from the SPLASH_AD_ID extra; when no record matches it, the
     * page treats the launch as a third-party ad.
     */
    public String splashAdId;
    public CountDownTimer skipTimer; // 自有开屏广告跳过计时器
    public boolean isThirdPartyAd = false; //是否是第三方广告开屏
    public boolean isAdShown = false; // 标记是否展示过广告
    /**
     * Receives the SDK splash results; finish() sets this field to null, so it serves only until
     * the page leaves.
     */
    public ReaderAdManager.SplashListener adListener= new ReaderAdManager.SplashListener() {
        @Override
        public void onSplashLoaded(CSJSplashAd cSJSplashAd, SplashAD sAD, SplashAd splashAd,String ADCode) {
            // Both views exist only on the third-party path of onCreate; without them there is
            // nowhere to show the ad, so the page exits.
            if(rootLayout!=null && adContainer!=null){
                rootLayout.setBackground(ResourceUtil.getDrawable(R.drawable.splash_background));
            }else{
                isAdShown = false;
                finish();
                return;
            }
            // The three ad objects are tried in a fixed order and the first non-null one is shown;
            // if all are null the page exits.
            if(cSJSplashAd!=null){
                adContainer.removeAllViews();
                cSJSplashAd.showSplashView(adContainer);
                reportAdShow("","\u7a7f\u5c71\u7532",ADCode);
                isAdShown = true;
            }else if(sAD!=null){
                adContainer.removeAllViews();
                sAD.showAd(adContainer);
                reportAdShow("","\u5e7f\u70b9\u901a",ADCode);
                isAdShown = true;
            }else if (splashAd != null){
                splashAd.show(adContainer);
                reportAdShow("","\u500d\u5b5c",ADCode);
            }else {
                isAdShown = false;
                finish();
                return;
            }
            //第三方开屏展示时间
            ConfigKeys.eventPrefs.putLong("SPLASH_THIRD_AD_SHOW_TIME",DateUtil.getNowMills());
        }
        @Override
        public void onSplashError(int code, String msg) {
            isAdShown = false;
            // The label is chosen from the code alone: 1 maps to the first label, any other code
            // to the second.
            reportAdShow("",code == 1 ? "\u7a7f\u5c71\u7532" : "\u5e7f\u70b9\u901a",msg);
            finish();
        }
        @Override
        public void onSplashFail() {
            isAdShown = false;
            finish();
        }
        @Override
        public void onSplashClick() {
            // A click usually opens the ad's landing page and sends this page to the background,
            // where finish() does nothing; the flag makes onResume finish it on return.
            isFinishPending = true;
            finish();
        }
    };

    @Override
    public String getPageName() {
        return "\u5f00\u5c4f\u5e7f\u544a\u9875";
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    /**
     * Records a tap on the own ad or on its skip button; elementType follows isSkip, and type is
     * one of two labels chosen by HomeTabHelper.isHomeFlagSet().
     */
    private void reportAdClick(String splashAdId, boolean isSkip){
        AnalyticsHelper.track(
                "AD_click",
                "ADPosition", "\u5f00\u5c4f",
                "ADId", this.splashAdId,
                "type", HomeTabHelper.isHomeFlagSet() ? "\u70ed\u8d77" : "\u51b7\u8d77",
                // 开屏的特殊事件
                "elementType", isSkip ? "\u8df3\u8fc7" : "\u5e7f\u544a"
        );
    }

    /**
     * Fields depend on the path: third-party ads report adCode and an empty ADId, own ads report
     * splashAdId and an empty ADCode; isShow is always true for own ads and follows isAdShown for
     * third-party ones.
     */
    private void reportAdShow(String splashAdId, String adType, String adCode){
        AnalyticsHelper.track(
                "AD_show",
                "ADPosition", "\u5f00\u5c4f",
                "ADId", isThirdPartyAd ? "" :splashAdId,
                "ADType", adType,
                "ADCode", isThirdPartyAd ? adCode : "",
                "isShow", isAdShown || !isThirdPartyAd,
                "type", HomeTabHelper.isHomeFlagSet() ? "\u70ed\u8d77" : "\u51b7\u8d77",
                "umengEventId", "AD_show"
        );
    }

    /**
     * Nulling the field after cancel lets onResume see that no countdown is running.
     */
    private void cancelSkipTimer() {
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
    }

    @Override
    public void finish() {
        // These guards make finish() a no-op while the page is backgrounded or before the first
        // onResume; onResume calls it again, so an exit requested early is not lost.
        if(!isResumed){ // 不在前台时不结束
            return;
        }
        if(!hasResumed){ // 尚未执行过onResume时不结束
            return;
        }
        // Drops the static reference that onCreate set before the page goes away.
        SplashAdManager.splashActivity = null;
        if (jumpHomeIntent != null) {
            AppRouter.openHomeTab(0, null, jumpHomeIntent);
            overridePendingTransition(R.anim.anim_none,R.anim.anim_none);
            // Clearing the intent keeps a repeated finish() from opening the home tab a second
            // time.
            jumpHomeIntent = null;
        }
        cancelSkipTimer();
        adListener = null;
        super.finish();
        overridePendingTransition(R.anim.anim_none,R.anim.anim_none);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Only launches that set this extra get the home tab opened on exit; the launching
            // intent itself is handed to AppRouter.
            if (getIntent().getBooleanExtra("JUMP_HOME_WHEN_FINISH", false)) {
                jumpHomeIntent = getIntent();
            }
            splashAdId = getIntent().getStringExtra("SPLASH_AD_ID");
        }
        // 查找是否有开屏广告
        SplashAdInfo splashAdInfo = SplashAdDbHelper.findBySplashAdId(splashAdId);

        // A missing record means no own ad is due, so an SDK ad is requested instead.
        isThirdPartyAd = splashAdInfo == null;
        if(isThirdPartyAd){
            // Starts true so the first onResume does not exit while the SDK ad is still loading;
            // the failure callbacks set it back to false.
            isAdShown=true;
            SplashAdManager.splashActivity = this;
            //第三方广告无图片
            rootLayout = new LinearLayout(this);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            setContentView(rootLayout);
            adContainer = new LinearLayout(this);
            adContainer.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Leaves a strip at the bottom outside the ad container, where rootLayout's splash
            // background shows once an ad loads.
            params.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_100);
            rootLayout.addView(adContainer,params);

            // The result arrives only through adListener.
            ReaderAdManager.loadSplashAd(false,adListener);
        }else{
            Bitmap bitmap = ImageLoader.decodeBitmapSized(splashAdInfo.getPicLocalPath(),
                    ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
            // When the picture can't be used, the page returns with no content and no timer;
            // onResume then finds skipTimer null on the own-ad path and finishes.
            if (ImageUtil.isRecycle(bitmap)) {
                return;
            }
            reportAdShow(splashAdId,"\u81ea\u6709\u5f00\u5c4f","");
            SplashAdManager.splashActivity = this;
            final FrameLayout root = new FrameLayout(this);
            this.setContentView(root);
            root.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FullScreenBg));
            BKNImageView ivPic = new BKNImageView(this);
            ivPic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ivPic.setAdjustViewBounds(true);
            ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final BKNTextView tvSkip = new BKNTextView(this);

            // 设置skip按钮样式
            FrameLayout.LayoutParams tvSkipParams = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_86), ResourceUtil.getDimen(R.dimen.dp_32));
            tvSkipParams.gravity = Gravity.END;
            tvSkipParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_40);
            tvSkipParams.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_20));
            tvSkip.setLayoutParams(tvSkipParams);
            tvSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
            tvSkip.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite2nd));
            tvSkip.setGravity(Gravity.CENTER);
            tvSkip.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_ImgFullMas)));

            root.addView(ivPic);
            root.addView(tvSkip);

            final String tempSplashAdId = splashAdId;
            tvSkip.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    reportAdClick(tempSplashAdId, true);
                    finish();
                }
            });
            ivPic.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Without a jump URL the tap is ignored and the countdown continues; with one
                    // the countdown stops, so the page stays open and onResume finishes it when
                    // the user comes back.
                    if (!TextUtils.isEmpty(splashAdInfo.getJumpUrl())) {
                        cancelSkipTimer();
                        reportAdClick(tempSplashAdId, false);
                        AppRouter.jump(splashAdInfo.getJumpUrl());
                    }
                }
            });

            // Called once the ad is committed to display, before the timer starts.
            SplashAdDbHelper.invalidateAd(splashAdInfo.getSplashAdId());
            //至少显示3秒
            int stayTimeMin = 3;
            // Example: a stored stay time of 1 becomes 3, which gives a 3000 ms countdown with one
            // tick per second.
            if (splashAdInfo.getStayTime() < stayTimeMin) {
                splashAdInfo.setStayTime(stayTimeMin);
            }
            // Records the show time and adds one to the per-day show counter kept in eventPrefs.
            ConfigKeys.eventPrefs.putLong("SPLASH_AD_LASTMILLS", DateUtil.getNowMills());
            int currentDayCounts = ConfigKeys.eventPrefs.getInt("SPLASH_AD_CURRENT_DAY_COUNTS", 0);
            ConfigKeys.eventPrefs.putInt("SPLASH_AD_CURRENT_DAY_COUNTS", currentDayCounts + 1);

            skipTimer = new CountDownTimer(splashAdInfo.getStayTime() * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so adding 1 rounds up: 2999 ms left shows 3, and
                    // 999 ms shows 1.
                    int time = (int) (millisUntilFinished / 1000) + 1;
                    if (time != 0) {
                        tvSkip.setText(ResourceUtil.getString(R.string.splash_ad_skip_tip, time));
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the timer first matters: if the page is backgrounded, finish()
                    // returns early, and the null timer makes the next onResume finish it.
                    cancelSkipTimer();
                    finish();
                }
            };
            skipTimer.start();
            // Fills in the full stay time at once so the button is not blank before the first
            // tick.
            tvSkip.setText(ResourceUtil.getString(R.string.splash_ad_skip_tip, splashAdInfo.getStayTime()));
            ivPic.setImageBitmap(bitmap);
            SplashAdManager.prefetchSplashAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the third-party path creates rootLayout; on the own-ad path it stays null.
        if(rootLayout!=null){
            rootLayout.removeAllViews();
        }
    }

    public boolean isFinishPending;// 回到前台时需要结束
    public boolean isResumed;// 是否处于前台

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    public boolean hasResumed;// 是否执行过onResume
    @Override
    public void onResume() {
        super.onResume();
        hasResumed=true;
        isResumed = true;
        // Because && binds tighter than ||, this exits when a third-party ad has failed or was
        // never shown, or when an own ad has no countdown (setup stopped early, timer finished or
        // ad clicked).
        if (isThirdPartyAd && !isAdShown || !isThirdPartyAd && skipTimer == null) {
            finish();
        }
        if(isFinishPending){
            finish();
        }
    }
}
