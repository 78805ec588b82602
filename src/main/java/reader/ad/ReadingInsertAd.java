/*
 * Manages an ad block that is drawn directly onto reader pages. It builds one view tree lazily: an
 * ad container, a VIP button, a countdown button and a tip line. It fills the container with an
 * ItemState that is either reused or taken from the preloaded slot, then measures the tree and
 * draws it onto the page canvas. Ads arrive asynchronously through adCallback, which stores them
 * as pendingAd and sets needRefresh. The show methods attach a card or remove it, and removing a
 * card starts a preload when nothing is pending. drawAd must run before a card can be shown,
 * because the container is created while laying out. attachAd handles per-chapter ads separately,
 * based on chapter flags.
 */
package reader.ad;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import analytics.SwitchConfig;

import app.ad.ReaderAdManager;

import app.api.AppConstants;

import app.fee.FeeHelper;

import app.permission.AppRouter;

import app.permission.ToastUtil;

import app.publish.ReadPresenter;

import app.ui.NumberParser;

import app.ui.state.ItemState;

import android.os.CountDownTimer;

import reader.ReadEngine;

/**
 * 插入广告功能展示
 */

public class ReadingInsertAd {
    /**
     * 连续开始倒计时的次数
     */
    public int continuousCount = 0;

    /**
     * Engine that supplies chapter flags and that receives the ad-showing state, page refresh
     * requests and retry requests.
     */
    public final ReadEngine adManager;

    /**
     * 当前章节Id
     */
    public int chapterId;

    /**
     * 当前页索引
     */
    public int pageIndex;

    /**
     * 控制是否需要刷新
     */
    public boolean needRefresh = false;

    /**
     * 广告倒计时
     */
    public CountDownTimer countDownTimer;

    /**
     * 根布局，添加到父布局中
     */
    public LinearLayout rootLayout;

    /**
     * 广告容器
     */
    public FrameLayout adContainer;

    /**
     * 同一页再次显示时复用的广告
     */
    public ItemState currentAd;

    /**
     * 广告卡片布局
     */
    public TextView vipButton;
    /**
     * Countdown button. Its click handler compares the current text with the finished-state string
     * to choose between retrying and showing a toast.
     */
    public BKNTextView countdownView;
    public BKNTextView tipView;
    /**
     * Rebuilt by every showAdCard call. It holds the tag line and the ad's anchor view, and it is
     * emptied again when the card is removed.
     */
    public LinearLayout cardLayout;
    /**
     * 上次显示广告的页索引
     */
    public int lastPageKey = -1;

    /**
     * 预加载的是否为免费章节的广告
     */
    public boolean preloadMode = false;
    /**
     * Theme last applied to the buttons. layoutAdView compares it with the reading config so
     * colours are reset only when the theme actually flips.
     */
    public boolean nightMode = false;

    /**
     * Both load callbacks overwrite pendingAd without touching shownAd, so a newer result replaces
     * an older one that was never shown.
     */
    public final AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdLoaded(int adType, @NonNull String adId) {
            // Wraps the id and type in a new ItemState whose anchor is a newly created image view.
            pendingAd = new ItemState(adId, adType);
            pendingAd.anchorView = ReaderAdManager.createAdImageView(ToastUtil.getContext());
            pendingAd.expanded = false;
            needRefresh = true;
        }

        @Override
        public void onAdReady(@Nullable ItemState ad) {
            // 获取到广告为空，使用默认广告
            pendingAd = ad == null ? createDefaultAd() : ad;
            needRefresh = true;
        }

        @Override
        public void onClose() {
            // Closing the ad resets the engine state, clears the current ads and starts another
            // banner load.
            hideAd();
        }
    };

    /**
     * 显示中的广告
     */
    public ItemState shownAd;

    /**
     * 等待显示的广告
     */
    public ItemState pendingAd;

    /**
     * 类型2章节的广告计数
     */
    public int vipShowCount = -1;

    /**
     * 类型1章节的广告计数
     */
    public int adShowCount = -1;

    public ReadingInsertAd(ReadEngine adManager, @NonNull ReadPresenter context) {
        this.adManager = adManager;
        this.context = context;
    }

    public final ReadPresenter context;

    private void removeAdViews() {
        // Does nothing when no card is attached, so repeated calls on ordinary pages do not
        // trigger extra loads.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
            if (cardLayout != null) {
                cardLayout.removeAllViews();
            }
            needRefresh = true;
            // 显示过的广告留作当前广告，没有待显示的广告时预加载新的广告
            currentAd = shownAd;
            if (pendingAd == null) {
                // The reload reuses the free or paid mode chosen by the last preloadAd call.
                ReaderAdManager.loadBannerAds(preloadMode, adCallback);
            }
        }
    }

    /**
     * 开始倒计时
     *
     * @param second 倒计时时间（秒）
     */
    private void startCountDown(long second) {
        // Any running timer is cancelled and a new one is built with the requested duration.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countDownTimer == null) {
            // Ticks every second. For example, second = 3 gives a total of 3000 ms.
            countDownTimer = new CountDownTimer(second * 1000, 1000) {

                @Override
                @SuppressLint("SetTextI18n")
                public void onTick(long millisUntilFinished) {
                    logAd("倒计时：" + millisUntilFinished);
                    // The shown seconds are rounded up: 2400 ms left displays 2 + 1 = 3.
                    countdownView.setText(ResourceUtil.getString(R.string.wait_few_second, (millisUntilFinished / 1000 + 1) + ResourceUtil.getString(R.string.after_few_second)));
                    needRefresh = true;
                }

                @Override
                public void onFinish() {
                    logAd("倒计时结束");
                    countdownView.setTextColor(getAdTextColor(true));
                    countdownView.setText(ResourceUtil.getString(R.string.wait_few_second, ""));
                    // The showing flag is cleared here when the countdown runs out. hideAd clears
                    // it separately, because cancel() does not invoke onFinish.
                    adManager.setAdShowing(false);
                }
            };
        } else {
            countDownTimer.cancel();
        }
        // The text stays dimmed while counting; onFinish switches it to the highlight colour.
        countdownView.setTextColor(getAdTextColor(false));
        countDownTimer.start();
        adManager.setAdShowing(true);
    }

    /**
     * 显示卡片式广告（此处是插页）
     *
     * @param isInnerPage 是否内页广告
     */
    private void showAdCard(boolean isInnerPage, boolean isAdPageAutoShow) {
        // Returns when drawAd has not yet created the container, or when a card is already
        // attached, so one page never gets two cards.
        if (adContainer == null || adContainer.getChildCount() > 0) {
            return;
        }

        ItemState ad = null;
        // 已经有广告在页面上 直接使用
        if (pageIndex == lastPageKey && currentAd != null) {
            ad = currentAd;
        } else { // 没有广告 但是得把被预加载的广告展示
            ad = pendingAd;
            // 用过的广告置空
            pendingAd = null;
        }

        if (ad == null || ad.anchorView == null) {
            // A missing ad, or one with no view, falls back to a locally built default so the page
            // is never left empty.
            ad = createDefaultAd();
        }

        shownAd = ad;

        Application application = ToastUtil.getContext();
        cardLayout = new LinearLayout(application);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 非内页广告使用圆角卡片背景
        if (!isInnerPage) {
            cardLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_radius_12));
            cardLayout.setPadding(AppConstants.DP_8, AppConstants.DP_8, AppConstants.DP_8, AppConstants.DP_12);
        } else {
            cardLayout.setPadding(AppConstants.DP_8, 0, AppConstants.DP_8, 0);
        }
        adContainer.addView(cardLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        BKNTextView adTag = new BKNTextView(application);
        adTag.setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        adTag.setText(ResourceUtil.getString(R.string.watch_video_30_no_ad));
        adTag.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        adTag.setPadding(AppConstants.DP_4, AppConstants.DP_4, AppConstants.DP_4, AppConstants.DP_4);
        adTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        cardLayout.addView(adTag, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tapping the tag requests page ads with argument 1. The click helper filters out rapid
        // repeat taps.
        adTag.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ReaderAdManager.loadPageAds(1);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 三方广告使用自身尺寸，其他广告按屏幕宽度计算图片尺寸
        switch (ad.type) {
            // Types 1 and 2 keep wrap-content sizing and are logged with their platform name.
            // Every other type, including the default ad's type 0, gets a computed image size.
            case 1:// 穿山甲/广点通
            case 2:
                ReaderAdManager.logReadPageAdShow(ResourceUtil.getString(ad.type == 1 ? R.string.csj : R.string.gdt),
                        ResourceUtil.getString(R.string.insert_page), ad.text, false);
                break;
            default:
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The width is the screen width minus both reading margins minus 16dp. The height
                // keeps a 3:4 ratio, so a width of 1000 gives a height of 750.
                params.width = ScreenUtil.getScreenWidth() - ReadFontConfig.getHorizontalPadding() * 2 - AppConstants.DP_16;
                params.height = 810 * params.width / 1080;
                params.gravity = Gravity.CENTER;
                ReaderAdManager.logReadPageAdShow("", "插页", ad.text, true);
                break;
        }
        cardLayout.addView(ad.anchorView, params);
        needRefresh = true;
        // Recorded so that a later call for this same page index reuses the ad.
        lastPageKey = pageIndex;

        // A countdown is only possible for inner ad pages that were shown automatically.
        if (isAdPageAutoShow && isInnerPage) {
            // 连续两次倒计时后跳过一次
            if (continuousCount == 2) {
                continuousCount = 0;
            } else {
                // 按概率开始倒计时
                int random = (int) (Math.random() * 101);
                if (random <= ReaderAdManager.cdShowOdds) {
                    // Expanded ads wait 5 seconds; all others wait 3.
                    startCountDown(ad.expanded ? 5 : 3);
                    continuousCount++;
                } else {
                    // A showing without a countdown breaks the streak.
                    continuousCount = 0;
                }
            }
        }
    }

    /**
     * 隐藏广告
     */
    private void hideAd() {
        // A cancelled timer never fires onFinish, so the showing flag is cleared explicitly on the
        // next line.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        adManager.setAdShowing(false);
        // Asks the engine to redraw the current page index, now without the ad.
        adManager.refreshAdPage(pageIndex);
        currentAd = null;
        shownAd = null;
        // 广告隐藏后重新加载广告
        ReaderAdManager.loadBannerAds(preloadMode, adCallback);
    }

    /**
     * 释放广告
     */
    private void releaseAd() {
        ReaderAdManager.destroyAds();
    }

    private void reportAdLoaded() {
        // Logs the id of the ad being replaced. The prefix is chosen by whether its type equals
        // ReaderAdManager.PLATFORM_CSJ.
        if (currentAd != null) {
            ReaderAdManager.logAdEvent(ResourceUtil.getString(currentAd.type == ReaderAdManager.PLATFORM_CSJ ? R.string.csj_ad_id : R.string.gdt_ad_id) + currentAd.text);
        }
    }

    private void logAd(String log) {
        LogUtil.i("三方广告", log);
    }

    /**
     * 设置文字颜色
     */
    private int getAdTextColor(boolean isHighLight) {
        // Returns one of four colours: highlight or dimmed, each in a day or night variant.
        boolean isNight = ReadConfig.isNightMode();
        int highLightColor = ResourceUtil.getColor(isNight ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
        return isHighLight ? highLightColor : ResourceUtil.getColor(isNight ? R.color.Reading_Text_40_night : R.color.Reading_Text_40);
    }

    public interface AdCallback {

        void onAdLoaded(int adType, @NonNull String adId);

        /**
         * 广告就绪的
         */
        void onAdReady(@Nullable ItemState ad);

        /**
         * 关闭广告窗口
         */
        void onClose();
    }

    private ItemState createDefaultAd() {
        // Type 0 falls into the default switch branch in showAdCard, so the default ad gets a
        // computed image size.
        ItemState i = new ItemState(ResourceUtil.getString(R.string.default_ad_id), 0);
        i.anchorView = ReaderAdManager.createAdImageView(ToastUtil.getContext());
        i.expanded = false;
        return i;
    }

    private Drawable getArrowDrawable(boolean isHighLight) {
        // 创建图像资源
        Drawable d = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, getAdTextColor(isHighLight));
        // A drawable draws nothing until it has bounds, so it is given a 12dp square.
        d.setBounds(0, 0, AppConstants.DP_12, AppConstants.DP_12);
        return d;
    }

    /**
     * 布局广告
     */
    @SuppressLint("SetTextI18n")
    private void layoutAdView(boolean isFreeChapter, ViewGroup parentView, int horizontalPadding, int parentWidth, int parentHeight) {
        // The tree is built on the first draw and stays attached to the parent view passed in at
        // that time.
        if (rootLayout == null) {
            Application application = ToastUtil.getContext();
            // 先创建当前根布局并添加到当前Parent中
            rootLayout = new LinearLayout(application);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            parentView.addView(rootLayout);

            // 广告容器
            adContainer = new FrameLayout(application);
            // A height of 0 with weight 1 gives the container whatever vertical space the button
            // row and the tip line leave over.
            LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            adParams.rightMargin = adParams.leftMargin = horizontalPadding;
            rootLayout.addView(adContainer, adParams);

            // 操作视图
            LinearLayout operateLayout = new LinearLayout(application);
            operateLayout.setGravity(Gravity.CENTER);
            operateLayout.setOrientation(LinearLayout.HORIZONTAL);
            operateLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            LinearLayout.LayoutParams operateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_56));
            operateParams.topMargin = AppConstants.DP_24;
            rootLayout.addView(operateLayout, operateParams);

            // vip按钮
            vipButton = new BKNTextView(application);
            vipButton.setGravity(Gravity.CENTER);
            vipButton.setSingleLine();
            vipButton.setText(ResourceUtil.getString(R.string.open_VIP_for_no_ad));
            vipButton.setTextColor(getAdTextColor(true));
            vipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);

            LinearLayout.LayoutParams vipButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            // The weights 4 and 5 split the row width. For example, 900 px gives 400 px to this
            // button and 500 px to the countdown.
            vipButtonParams.weight = 4;
            operateLayout.addView(vipButton, vipButtonParams);
            vipButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    AppRouter.openVip();
                }
            });

            // 倒计时按钮
            countdownView = new BKNTextView(application);
            countdownView.setSingleLine();
            countdownView.setText(ResourceUtil.getString(R.string.wait_few_second, ""));
            countdownView.setTextColor(getAdTextColor(true));
            countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
            countdownView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            countdownParams.weight = 5;
            operateLayout.addView(countdownView, countdownParams);
            countdownView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    String currentText = countdownView.getText().toString();
                    // The text with an empty argument is also the finished-state text, so a tap
                    // then retries the ad. While counting, a tap only shows the remaining-time
                    // text as a toast.
                    if (TextUtils.equals(currentText, ResourceUtil.getString(R.string.wait_few_second, ""))) {
                        adManager.retryAd();
                    } else {
                        ToastUtil.showToast(currentText);
                    }
                }
            });

            // 底部提示文字
            tipView = new BKNTextView(application);
            tipView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            tipView.setSingleLine();
            tipView.setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light));
            tipView.setText(ResourceUtil.getString(R.string.watch_ad_is_better_support_our_product));
            tipView.setTextColor(ResourceUtil.getColor(ReadConfig.isNightMode() ? R.color.Reading_Text_16_night : R.color.Reading_Text_16));
            tipView.setPadding(0, AppConstants.DP_4, 0, AppConstants.DP_6);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
            LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipParams.topMargin = AppConstants.DP_30;
            rootLayout.addView(tipView, tipParams);

            nightMode = ReadConfig.isNightMode();
        }
        // 如果是夜间模式就变色。仅仅只允许正常模式 到 夜间，夜间切换到正常模式。
        if (vipButton != null && countdownView != null &&
                (ReadConfig.isNightMode() && !nightMode || !ReadConfig.isNightMode() && nightMode)) {
            nightMode = ReadConfig.isNightMode();
            vipButton.setTextColor(getAdTextColor(true));
            countdownView.setTextColor(getAdTextColor(true));
            if (tipView != null) {
                @ColorInt int colorNight = nightMode ? ResourceUtil.getColor(R.color.Reading_Text_16_night) : ResourceUtil.getColor(R.color.Reading_Text_16);
                tipView.setTextColor(colorNight);
            }
        }

        // Relayout happens when the size changes or when any event has set needRefresh. The flag
        // is cleared before measuring.
        if (rootLayout.getWidth() != parentWidth || rootLayout.getHeight() != parentHeight || needRefresh) {
            needRefresh = false;
            // The top padding keeps content below the status bar plus 6dp, and it is reapplied on
            // every relayout.
            rootLayout.setPadding(0, AppConstants.STATUS_BAR_HEIGHT + AppConstants.DP_6, 0, 0);
            int width = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY);
            rootLayout.measure(width, height);
            rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());
        }
    }

    private boolean isFreeChapter(int chapterId) {
        Pair<Integer, Integer> pair = adManager.getChapterFlags(chapterId);
        // A chapter counts as free only when the engine returns flags whose first value is 2.
        return (pair != null && (pair.first == 2));
    }

    /**
     * 绘制广告布局
     */
    public void drawAd(Canvas canvas, ViewGroup parentView, int chapterId, int pageIndex, int margin, int hugeHeight) {
        // A change of chapter or page forces a relayout before the draw.
        if (this.chapterId != chapterId || this.pageIndex != pageIndex) {
            this.chapterId = chapterId;
            this.pageIndex = pageIndex;
            logAd("重要：：：：：回调draw方法，信息改变，chapterId=" + this.chapterId + ", index=" + this.pageIndex);
            needRefresh = true;
        }
        boolean isFreeChapter = isFreeChapter(chapterId);
        // The margin is used as horizontal padding only when the tree is first built; later values
        // are ignored.
        layoutAdView(isFreeChapter, parentView, margin, canvas.getWidth(), hugeHeight);
        rootLayout.draw(canvas);

    }

    /**
     * 每章节添加广告
     */
    public void attachAd(FrameLayout page, int chapterId) {
        // 读阅广告开关
        if (adManager != null && SwitchConfig.isReadAdEnabled()) {
            // Nothing happens while reward ads are blocked or when the chapter has no flags.
            if (ReaderAdManager.isRewardAdBlocked())
                return;
            Pair<Integer, Integer> pair = adManager.getChapterFlags(chapterId);
            if (pair == null) {
                return;
            }

            // Type-1 chapters load ads first, then count. The counter starts at -1, so the first
            // qualifying chapter reaches 0 and returns without showing an ad.
            if (pair.first == 1 && FeeHelper.isTypeOne(pair.second)) {
                if (ReaderAdManager.isAdNotPending()) {
                    ReaderAdManager.loadChapterAds();
                }
                adShowCount++;
                if (adShowCount == 0) {
                    return;
                } else {
                    ReaderAdManager.maybeShowChapterAd(adShowCount, page);
                }
            } else if (pair.first == 2) {
                // Type-2 chapters count first and load only when the count is past zero. For
                // example, the third type-2 chapter passes vipShowCount = 1.
                vipShowCount++;
                if (vipShowCount == 0) {
                    return;
                } else {
                    if (ReaderAdManager.isAdNotPending()) {
                        ReaderAdManager.loadChapterAds();
                    }
                    ReaderAdManager.maybeShowChapterAd(vipShowCount, page);
                }
            }
        }

    }

    /**
     * 预加载广告
     *
     * @param chapterId 章节ID
     */
    public void preloadAd(int chapterId) {
        // Logs the previous ad before currentAd is cleared, and the cleared value prevents the
        // next page from reusing it.
        reportAdLoaded();
        needRefresh = true;
        currentAd = null;
        Pair<Integer, Integer> pair = adManager.getChapterFlags(chapterId);
        if (pair != null) {
            if (pair.first == 1 && FeeHelper.isTypeOne(pair.second)) {
                logAd("预加载广告, chapterId=" + chapterId);
                // The stored mode is reused by later reloads in removeAdViews and hideAd.
                preloadMode = false;
                ReaderAdManager.loadBannerAds(false, adCallback);
                return;
            } else if (pair.first == 2) {
                logAd("免费章节  且支持广告模式, chapterId=" + chapterId);
                preloadMode = true;
                ReaderAdManager.loadBannerAds(true, adCallback);
                return;
            }
        }
        logAd("该章不需要广告, chapterId=" + chapterId);
    }

    /**
     * 释放数据
     */
    public void release() {
        // Stops the countdown before the ad manager destroys its ads.
        if (countDownTimer != null)
            countDownTimer.cancel();

        releaseAd();
    }

    /**
     * 显示广告页
     */
    public void showAdPage(int chapterId, int pageIndex, int pageType, Object cursor, boolean isAdPageAutoShow) {
        // 8 为广告页标记
        if ((pageType & 8) != 0) {
            logAd("显示广告页, chapterId=" + chapterId + ", pageIndex=" + pageIndex + ", key=" + cursor);
            // Inner ad page: no rounded card background, and a countdown may start.
            showAdCard(true, isAdPageAutoShow);
        } else {
            removeAdViews();
        }
    }

    /**
     * 显示广告页 百分比
     */
    public void showAdPageByPercent(int chapterId, float percent, float readPercent, int pageType, Object cursor) {
        // 8 为广告页标记
        if ((pageType & 8) != 0) {
            logAd("显示广告页, chapterId=" + chapterId + ", startPercent=" + percent + ", key=" + cursor);
            // The cursor text becomes the page index, so the cursor must be non-null here.
            this.pageIndex = NumberParser.parseInt(cursor.toString(), this.pageIndex);
            // Percent-based pages get the rounded card and never start a countdown.
            showAdCard(false, false);
        } else {
            removeAdViews();
        }
    }

    public boolean dispatchAdTouch(int chapterId, int pageIndex, MotionEvent e) {
        // Returns false until the first draw has built the tree. The chapter and page arguments
        // are not used.
        return rootLayout != null && rootLayout.dispatchTouchEvent(e);
    }
}
