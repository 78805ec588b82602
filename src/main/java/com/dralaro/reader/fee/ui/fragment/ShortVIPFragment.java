/*
 * Builds a VIP purchase page in code: a reading-time countdown, a two-column grid of priced gears,
 * a login prompt, an agreement checkbox with link text and two payment buttons. showGears and
 * setupGears split the presenter's gears into a first-page list of at most ten and a reserve list,
 * and select the first gear. When membership gears exist, server time is fetched first so
 * startCountDownTimers and refreshCountDown can show and expire their countdowns, refilling from
 * the reserve. Paying goes through payByChannel to the presenter, and the result returns via
 * onResultReceived and onPayResult, which report it and finish.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNRecycleView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.CheckView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import span.ClickableLinkSpan;
import span.LinkMovement;

import java.util.ArrayList;
import java.util.List;

import app.api.AppConstants;
import app.ui.VibrateUtil;
import app.ui.ImageHelper;
import app.ui.NumberParser;
import app.fee2.FeeInfo2;
import app.view.item.VipProduct;
import app.permission.ToastUtil;
import app.permission.AppRouter;
import app.bookinfo.TextMeasureUtil;
import app.dialog.DialogManager;
import app.fee.FeeTrackReporter;
import app.reading.helper.ReadingUiHelper;
import account.VipUtil;
import analytics.UserEventTracker;
import fee.presenter.ShortVipPresenter;
import ui.dialog.DialogCallback;
import ui.dialog.DialogViews;

/**
 * The fragment owns all selection and countdown state (selectedGear, gearList, extraGearList, the
 * time bases). The inner GearAdapter and its holders read and change these fields directly rather
 * than keeping copies, so every list edit made here must be followed by an adapter notification.
 */
public class ShortVIPFragment extends AbsFeeFragment<ShortVipPresenter> {

    /**
     * Only source positions 0 to 9 of the presenter's gears can land in gearList during setup.
     * Filtering happens after the index test, so gearList may start with fewer than ten.
     * refillGears tops gearList back up to this count from extraGearList.
     */
    public static final int MAX_FIRST_PAGE_GEARS = 10;

    /**
     * Pixel width of the R.string.time_rest_88_88_88_88 template at TextSize_Normal7, measured in
     * onCreateView. Each view holder gives its countdown label this width plus 8dp, so it must be
     * set before the adapter exists.
     */
    private int timeTextWidth;
    /**
     * Measured in onCreateView at the same text size as timeTextWidth and used in the view
     * holder's card width calculation.
     */
    private int firstRechargeTextWidth; // 首充优惠
    /**
     * Width of "88" at TextSize_Normal2 plus 4dp. Each hour, minute and second box is this plus
     * 8dp wide, so every two-digit value fits without the row shifting.
     */
    private int countDownBoxWidth;

    private BKNTextView hourView;
    private BKNTextView minuteView;
    private BKNTextView secondView;
    /**
     * Zero means no server time has been received yet; startCountDownTimers returns early while it
     * is zero.
     */
    private long countDownBaseTime; // 服务器同步的基准时间
    private long elapsedBaseTime; // 同步时的 elapsedRealtime，用于计算流逝
    /**
     * At most one exists at a time: startCountDownTimers cancels the old one before creating
     * another, and onPause cancels and clears it.
     */
    private CountDownTimer refreshTimer; // 档位倒计时的刷新计时器

    protected BKNRecycleView recyclerView;
    private GearAdapter adapter;

    private FrameLayout alipayButton; // 支付宝
    public FrameLayout wxPayButton; // 微信
    private LinearLayout countDownLayout; // 倒计时
    private LinearLayout agreementLayout;
    private LinearLayout payLayout;
    private LinearLayout loginLayout;

    private CheckView agreeCheckView;
    private TextView agreementView;

    /**
     * Compared by identity in bind to choose a card's background, and read by payByChannel and
     * onPayResult. It becomes null only when removeGear empties gearList.
     */
    private FeeInfo2 selectedGear; // 当前选中的档位
    /**
     * Kept equal to selectedGear.level == 1 on every path that changes the selection.
     */
    private boolean isRenewSelected; // 选中的是不是自动续费

    private List<FeeInfo2> gearList; // 首屏档位
    /**
     * Set to null once drained, so refillGears and removeUnavailableGears treat null and empty
     * alike as nothing left.
     */
    private List<FeeInfo2> extraGearList; // 剩余档位

    /**
     * Link labels and URLs are rewritten by updateAgreement. The link spans read agreementUrl and
     * renewUrl when tapped, so a tap always uses the latest values.
     */
    private String agreementText = "";
    private String renewAgreementText = "";
    private String agreementUrl = "";
    private String renewUrl = "";
    /**
     * Set just before login is launched and compared with the current user name in onResume to
     * tell whether the account changed.
     */
    private String pendingAccount = ""; // 登录跳转前的账号

    /**
     * Counts down the static ReadingFragment.readDurationLimit, one tick per second. The duration
     * is read when this field is initialised, that is when the fragment object is built. Each tick
     * writes the remaining time back, so the limit carries over after this page closes.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(ReadingFragment.readDurationLimit, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long l) {
            // Remaining whole seconds, truncated. For example, l = 125400 gives time 125, shown as
            // 00:02:05 (minute 125 / 60 = 2, second 125 % 60 = 5).
            int time = (int) (l / 1000);
            // At zero the text is left as it is; onFinish writes the zeros.
            if (time != 0) {
                // The hour box reads "01" only when exactly 3600 seconds remain, and "00"
                // otherwise.
                hourView.setText(time == 3600 ? "01" : "00");
                int minute = time / 60;
                if (minute < 10) {
                    minuteView.setText("0" + minute);
                } else {
                    minuteView.setText("" + minute);
                }
                int second = time % 60;
                if (second < 10) {
                    secondView.setText("0" + second);
                } else {
                    secondView.setText("" + second);
                }
            }
            // Runs on every tick, including when time is 0, and stores the remaining time rounded
            // down to a whole second, in milliseconds.
            ReadingFragment.readDurationLimit = time * 1000;
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            // Clears the shared limit so the reading side sees that no time remains.
            ReadingFragment.readDurationLimit = 0;
            // 倒计时结束，显示 0
            hourView.setText("00");
            minuteView.setText("00");
            secondView.setText("00");
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // All three widths are measured once per view creation. The adapter that uses them is only
        // built after data arrives, so they are ready by then.
        timeTextWidth = TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.time_rest_88_88_88_88), ResourceUtil.getDimen(R.dimen.TextSize_Normal7), false);
        firstRechargeTextWidth = TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.first_time_recharge), ResourceUtil.getDimen(R.dimen.TextSize_Normal7),
                false);
        countDownBoxWidth = TextMeasureUtil.measureTextWidth("88", ResourceUtil.getDimen(R.dimen.TextSize_Normal2), false) + AppConstants.DP_4;

        // The whole page is one vertical LinearLayout built in code with a top-rounded card
        // background.
        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        root.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_24));
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setPadding(AppConstants.DP_20, 0, 0, 0);
        // 标题
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstants.DP_48);
        root.addView(titleLayout, titleLp);
        // 左侧文案
        BKNTextView leftView = new BKNTextView(getContext());
        leftView.getPaint().setFakeBoldText(true);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        leftView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        leftView.setText(ResourceUtil.getString(R.string.short_vip_title));
        // Zero width with weight 1 lets the title take all the leftover space, which pushes the
        // 48dp close button to the right edge.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        titleLayout.addView(leftView, llp);
        // 关闭按钮
        BKNImageView ivClose = new BKNImageView(getContext());
        // A 48dp box with 14dp padding on each side leaves 20dp for the close icon (48 - 2 × 14).
        int presentPadding = AppConstants.DP_14;
        ivClose.setPadding(presentPadding, presentPadding, presentPadding, presentPadding);
        ivClose.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Reading_Text_80)));
        llp = new LinearLayout.LayoutParams(AppConstants.DP_48, AppConstants.DP_48);
        titleLayout.addView(ivClose, llp);
        ivClose.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        // 倒计时
        countDownLayout = new LinearLayout(getContext());
        // Holds the title followed by hour, separator, minute, separator and second, in that
        // order. Only the three number boxes change later, through countDownTimer.
        countDownLayout.setOrientation(LinearLayout.HORIZONTAL);
        countDownLayout.setGravity(Gravity.CENTER_VERTICAL);
        countDownLayout.setPadding(AppConstants.DP_20, 0, 0, 0);

        LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(countDownLayout, llp5);

        // 倒计时标题
        Drawable bgDrawable = ImageUtil
                .getShapeRoundBg(0, 0, AppConstants.DP_4, ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));

        BKNTextView countDownTitle = new BKNTextView(getContext());
        countDownTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        countDownTitle.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        countDownTitle.setText(ResourceUtil.getString(R.string.short_vip_cd));
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        clp.rightMargin = AppConstants.DP_8;
        countDownLayout.addView(countDownTitle, clp);

        hourView = new BKNTextView(getContext());
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        hourView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        hourView.setText("00");
        hourView.setSingleLine();
        hourView.setPadding(AppConstants.DP_4, AppConstants.DP_1, AppConstants.DP_4, AppConstants.DP_1);
        // The same red rounded drawable instance is the background of all three number boxes.
        hourView.setBackground(bgDrawable);
        hourView.setGravity(Gravity.CENTER);
        // A fixed width instead of WRAP_CONTENT keeps each box the same size whatever digits it
        // shows.
        LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(countDownBoxWidth + AppConstants.DP_8, LinearLayout.LayoutParams.WRAP_CONTENT);
        countDownLayout.addView(hourView, elp);

        BKNTextView titleSeparator = new BKNTextView(getContext());
        titleSeparator.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        titleSeparator.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        titleSeparator.setText(":");
        LinearLayout.LayoutParams separatorLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        separatorLp.leftMargin = separatorLp.rightMargin = AppConstants.DP_2;
        countDownLayout.addView(titleSeparator, separatorLp);

        minuteView = new BKNTextView(getContext());
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        minuteView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        minuteView.setText("00");
        minuteView.setSingleLine();
        minuteView.setBackground(bgDrawable);
        minuteView.setPadding(AppConstants.DP_4, AppConstants.DP_1, AppConstants.DP_4, AppConstants.DP_1);
        minuteView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(countDownBoxWidth + AppConstants.DP_8, LinearLayout.LayoutParams.WRAP_CONTENT);
        countDownLayout.addView(minuteView, mlp);

        BKNTextView minuteSeparator = new BKNTextView(getContext());
        minuteSeparator.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        minuteSeparator.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        minuteSeparator.setText(":");
        LinearLayout.LayoutParams labLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labLp.leftMargin = labLp.rightMargin = AppConstants.DP_2;
        countDownLayout.addView(minuteSeparator, labLp);

        secondView = new BKNTextView(getContext());
        secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        secondView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        secondView.setBackground(bgDrawable);
        secondView.setPadding(AppConstants.DP_4, AppConstants.DP_1, AppConstants.DP_4, AppConstants.DP_1);
        secondView.setText("00");
        secondView.setSingleLine();
        secondView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(countDownBoxWidth + AppConstants.DP_8, LinearLayout.LayoutParams.WRAP_CONTENT);
        countDownLayout.addView(secondView, slp);

        // 档位
        recyclerView = new BKNRecycleView(getContext());
        // Two columns. The card width set in GearViewHolder is also sized for two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.initTouchHelper();
        // Nested scrolling is off. Once there are more than four gears, showGears fixes the list
        // height so the list scrolls inside itself.
        recyclerView.setNestedScrollingEnabled(false);

        // Height stays WRAP_CONTENT until showGears may replace it with 336dp.
        llp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp5.topMargin = AppConstants.DP_4;
        llp5.leftMargin = ResourceUtil.getDimen(R.dimen.dp_15);
        llp5.rightMargin = ResourceUtil.getDimen(R.dimen.dp_15);
        root.addView(recyclerView, llp5);

        // Login prompt row. onResume sets it GONE in its non-member branch.
        loginLayout = new LinearLayout(getContext());
        loginLayout.setOrientation(LinearLayout.HORIZONTAL);
        loginLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams agreementllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstants.DP_26);
        agreementllp.topMargin = AppConstants.DP_8;
        root.addView(loginLayout, agreementllp);

        loginLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Stored before leaving so onResume can detect an account switch on return.
                pendingAccount = VipUtil.getUserName();
                LoginActivity.startForResult(AbsAppHelper.getCurActivity(), true);
            }
        });
        BKNTextView agreeText = new BKNTextView(getContext());
        agreeText.setText(ResourceUtil.getString(R.string.more_safe_after_login));
        agreeText.setIncludeFontPadding(false);
        agreeText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        agreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        LinearLayout.LayoutParams agreeTextllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        agreeTextllp.leftMargin = AppConstants.DP_16;
        loginLayout.addView(agreeText, agreeTextllp);

        BKNTextView platform = new BKNTextView(getContext());
        platform.setText(ResourceUtil.getString(R.string.login_now_right));
        platform.setIncludeFontPadding(false);
        platform.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        platform.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        LinearLayout.LayoutParams platformllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        platformllp.leftMargin = AppConstants.DP_4;
        loginLayout.addView(platform, platformllp);

        agreementLayout = new LinearLayout(getContext());
        agreementLayout.setOrientation(LinearLayout.HORIZONTAL);
        agreementLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams agreementLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        agreementLp.topMargin = agreementLp.bottomMargin = AppConstants.DP_8;
        agreementLp.leftMargin = agreementLp.rightMargin = AppConstants.DP_16;

        root.addView(agreementLayout, agreementLp);
        agreeCheckView = new CheckView(getContext());
        // The listener flips the CheckView's state on each accepted click.
        agreeCheckView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                boolean agreeCheckViewChecked = agreeCheckView.isChecked();
                agreeCheckView.setChecked(!agreeCheckViewChecked);
            }
        });
        LinearLayout.LayoutParams checkViewLp = new LinearLayout.LayoutParams(AppConstants.DP_20, AppConstants.DP_20);
        agreementLayout.addView(agreeCheckView, checkViewLp);

        agreementView = new BKNTextView(getContext());
        // LinkMovement lets the ClickableLinkSpan ranges built in updateAgreement receive taps.
        agreementView.setMovementMethod(new LinkMovement());
        agreementView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal4), 1);
        agreementView.setTextColor(AppConstants.COLOR_TEXT_40);
        agreementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        // Runs before loadVipData is requested. Unless the presenter already holds products, it
        // takes the fallback branch, which only fills the link fields and leaves this view's text
        // unset.
        updateAgreement(false);
        LinearLayout.LayoutParams agreementViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        agreementViewLp.leftMargin = AppConstants.DP_8;
        agreementLayout.addView(agreementView, agreementViewLp);

        payLayout = new LinearLayout(getContext());
        payLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        payLayout.setOrientation(LinearLayout.HORIZONTAL);
        payLayout.setPadding(AppConstants.DP_16, AppConstants.DP_8, AppConstants.DP_16, AppConstants.DP_8);

        LinearLayout.LayoutParams payLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_56));

        // The bottom gap is 0 when a current activity exists and its navigation bar is visible,
        // and 12dp otherwise.
        payLlp.setMargins(0, 0, 0, AbsAppHelper.getCurActivity() != null && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity()) ? 0 : AppConstants.DP_12);
        root.addView(payLayout, payLlp);

        // 支付宝
        alipayButton = new FrameLayout(getContext());
        Drawable drawable = ResourceUtil.getDrawable(R.drawable.shape_recharge_by_alipay);
        alipayButton.setBackground(drawable);
        // Both payment buttons use zero width with weight 1, so they split the row evenly; when
        // wxPayButton is GONE, alipayButton fills the row.
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        payLayout.addView(alipayButton, buttonLp);
        alipayButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // false selects the alipayButton channel; payByChannel passes this flag on to the
                // presenter as payByWechat.
                payByChannel(false);
            }
        });

        LinearLayout alipayLinearLayout = new LinearLayout(getContext());
        alipayLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        alipayLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams alipayLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        alipayLp.gravity = Gravity.CENTER;
        alipayButton.addView(alipayLinearLayout, alipayLp);

        AppCompatImageView ivAlipayIcon = new BKNImageView(getContext());
        ivAlipayIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_zhifubao));
        alipayLinearLayout.addView(ivAlipayIcon, new LinearLayout.LayoutParams(AppConstants.DP_16, AppConstants.DP_16));

        BKNTextView alipayTextView = new BKNTextView(getContext());
        alipayTextView.setText(ResourceUtil.getString(R.string.fee_recharge_by_alipay));
        alipayTextView.setIncludeFontPadding(false);
        alipayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        LinearLayout.LayoutParams afterPayLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        afterPayLayout.rightMargin = afterPayLayout.leftMargin = AppConstants.DP_4;
        alipayLinearLayout.addView(alipayTextView, afterPayLayout);

        AppCompatImageView arrowImageView = new BKNImageView(getContext());
        arrowImageView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, AppConstants.COLOR_TEXT_40));
        alipayLinearLayout.addView(arrowImageView, new LinearLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10));

        // 微信
        wxPayButton = new FrameLayout(getContext());
        // Hidden until setupGears or a tap on a gear decides. It shows only for gears whose level
        // is not 1.
        wxPayButton.setVisibility(View.GONE);
        Drawable wxDrawable = ResourceUtil.getDrawable(R.drawable.shape_recharge_by_wx);
        wxPayButton.setBackground(wxDrawable);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        llp1.leftMargin = AppConstants.DP_12;
        payLayout.addView(wxPayButton, llp1);
        wxPayButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // true selects the wxPayButton channel.
                payByChannel(true);
            }
        });

        LinearLayout wxPayLinearLayout = new LinearLayout(getContext());
        wxPayLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        wxPayLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams wxLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        wxLp.gravity = Gravity.CENTER;
        wxPayButton.addView(wxPayLinearLayout, wxLp);

        AppCompatImageView wxPayIconView = new BKNImageView(getContext());
        wxPayIconView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_wx_pay));
        wxPayLinearLayout.addView(wxPayIconView, new LinearLayout.LayoutParams(AppConstants.DP_16, AppConstants.DP_16));

        BKNTextView wxPayTextView = new BKNTextView(getContext());
        wxPayTextView.setText(ResourceUtil.getString(R.string.fee_recharge_by_wx));
        wxPayTextView.setIncludeFontPadding(false);
        wxPayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        LinearLayout.LayoutParams wxLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wxLlp.rightMargin = wxLlp.leftMargin = AppConstants.DP_4;
        wxPayLinearLayout.addView(wxPayTextView, wxLlp);

        AppCompatImageView wxArrowImageView = new BKNImageView(getContext());
        wxArrowImageView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, AppConstants.COLOR_TEXT_40));
        wxPayLinearLayout.addView(wxArrowImageView, new LinearLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10));

        // The data request is issued before the reading countdown starts. The grid stays empty
        // until the presenter's data leads to showGears.
        mPresenter.loadVipData();
        countDownTimer.start();
        return root;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.vip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reading countdown is stopped only on destroy, while refreshTimer is handled in
        // onPause and onResume.
        countDownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面不可见时，停止刷新计时器
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Restarts the countdowns with true, so membership gears that expired while paused are
     * dropped. On the first resume gearList is still null, so nothing happens. A user who already
     * has VIP kind 1 then leaves at once with the same result extras that onPayResult sends.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 页面可见时，按已有的时间基准重新启动倒计时
        startCountDownTimers(true);

        // 已是会员时直接带结果返回
        if (VipUtil.hasActiveVip(1)) {
            Intent toReadingIntent = new Intent();
            toReadingIntent.putExtra("BUNDLE_TRY_VIP_OR_WHOLE_BUY", true);
            toReadingIntent.putExtra("bookId", mPresenter.orderBean.mBookId);
            toReadingIntent.putExtra("BUNDLE_CHAPTER_ID", mPresenter.orderBean.mChapterId);
            setResult(Activity.RESULT_OK, toReadingIntent);
            finish();
        } else {
            // Non-members always have the login prompt hidden on resume.
            loginLayout.setVisibility(View.GONE);
            // 从登录Activity返回时，检查账号是否真的切换了
            if (!TextUtils.isEmpty(pendingAccount) && !TextUtils.equals(pendingAccount, VipUtil.getUserName())) {
                // 账号已切换，重新请求VIP档位数据
                mPresenter.loadVipData();
            }
        }
    }

    @Override
    public void onResultReceived(int type, int resultCode, Intent data) {
        // Only request type 22 with RESULT_OK is handled: it marks
        // UserEventTracker.pendingVipExpire, refreshes the account, then reports and closes
        // through onPayResult. Any other type or result code is ignored.
        if (type == 22) {
            if (resultCode == Activity.RESULT_OK) {
                UserEventTracker.pendingVipExpire = true;
                VipUtil.refreshAccount();
                onPayResult(data);
            }
        }
    }

    /**
     * Builds a report from selectedGear and the pay result, then returns RESULT_OK with the book
     * and chapter ids and closes. It does this even when no gear is selected and no report is
     * sent.
     */
    public void onPayResult(Intent data) {
        if (selectedGear != null) {
            // A missing BUNDLE_PAY_RESULT extra counts as success.
            boolean payResult = data.getBooleanExtra("BUNDLE_PAY_RESULT", true);

            String vipterm = selectedGear.subtitle;
            String vipType = payResult ? "已开通" : getVipStatusText(VipUtil.getVipStatus(1), true);
            // Starts from getRemainingDaysValue (-1 without active VIP) and adds the gear's status
            // only on success. For example, 10 days left plus status 30 gives 40, and no VIP plus
            // status 30 gives 29.
            int remainingDays = getRemainingDaysValue() + (payResult ? selectedGear.status : 0);
            boolean whetherBenefitPurchase = isPayDisabled();
            int whetherReceiveActivityValue = selectedGear.status;
            String vipReceiveStatus = selectedGear.remark;
            double dicountAmount = selectedGear.originalPrice;
            // The channel label comes from the presenter's payByWechat flag, not from the button
            // tapped on this page.
            String payType = ResourceUtil.getString(mPresenter.payByWechat ? R.string.wechat : R.string.fee_pay_way_alipay);
            int feeType = selectedGear.type;
            // type 2 maps to the first-recharge label, type 3 to the activity label, and anything
            // else to the normal label.
            String paySource = ResourceUtil.getString(feeType == 2 ? R.string.first_time_recharge : feeType == 3 ? R.string.vip_gear_type_activity : R.string.vip_gear_type_normal);
            // Level 1 marks an auto-renew gear, the same test used to hide wxPayButton.
            boolean vipAutoRenew = selectedGear.level == 1;
            String paySuccessMsg = data.getStringExtra("BUNDLE_MSG");
            FeeTrackReporter.reportVipResult(vipterm, vipType, remainingDays, whetherBenefitPurchase, vipReceiveStatus, whetherReceiveActivityValue, dicountAmount, payType, paySource, vipAutoRenew, payResult, paySuccessMsg);
        }

        Intent toReadingIntent = new Intent();
        toReadingIntent.putExtra("BUNDLE_TRY_VIP_OR_WHOLE_BUY", true);
        toReadingIntent.putExtra("bookId", mPresenter.orderBean.mBookId);
        toReadingIntent.putExtra("BUNDLE_CHAPTER_ID", mPresenter.orderBean.mChapterId);

        setResult(Activity.RESULT_OK, toReadingIntent);
        finish();
    }

    public void onPlaceholder() {

    }

    @Override
    public String getPageName() {
        return "会员充值页";
    }

    /**
     * Estimates current server time in ms as the synced server time plus the elapsedRealtime
     * passed since the sync, so device wall-clock changes do not affect it. Example: synced at
     * 1,000,000 at elapsed 50,000; at elapsed 53,000 this returns 1,003,000.
     */
    public long getElapsedTime() {
        return countDownBaseTime + SystemClock.elapsedRealtime() - elapsedBaseTime;
    }

    /**
     * Fetches server time and does nothing if the presenter's view is gone by the time of the
     * reply. On success the time bases are set and countdown flags computed before setupAdapter,
     * so the first bind already shows countdowns. On failure setupAdapter binds nothing and the
     * grid stays empty.
     */
    private void queryVipStatus() {
        ReadingUiHelper.requestServerTime(new ReadingUiHelper.ServerTimeCallback() {
            @Override
            public void onResult(boolean success, long serverTime) {
                if (mPresenter == null || !mPresenter.isViewAttached()) {
                    return;
                }

                if (success) {
                    countDownBaseTime = serverTime;
                    elapsedBaseTime = SystemClock.elapsedRealtime();
                    startCountDownTimers(false);
                }

                setupAdapter(success, 0);
            }
        });
    }

    /**
     * Rebuilds both lists from the presenter's gears; users with active VIP kind 3 or 1 do not see
     * type 2 gears. Example: 12 gears with a type 2 gear at position 3, for such a user, give 9 in
     * gearList and 2 in extraGearList. At least one gear must remain in gearList, since the first
     * is selected without a size check.
     */
    private void setupGears() {
        gearList = new ArrayList<>();
        extraGearList = new ArrayList<>();

        boolean hasActiveVip = false;
        if (VipUtil.hasActiveVip(3) || VipUtil.hasActiveVip(1)) {
            hasActiveVip = true;
        }

        // 数据分组：前 10 个为首屏，剩余的为更多
        for (int i = 0; i < mPresenter.gears.size(); i++) {
            // The split is decided by source position, before the type 2 filter.
            if (i < MAX_FIRST_PAGE_GEARS) {
                if (!hasActiveVip || mPresenter.gears.get(i).type != 2) {
                    gearList.add(mPresenter.gears.get(i));
                }
            } else {
                if (!hasActiveVip || mPresenter.gears.get(i).type != 2) {
                    extraGearList.add(mPresenter.gears.get(i));
                }
            }
        }

        // The first gear becomes the selection and the agreement box is pre-checked. wxPayButton
        // follows the gear's level, and alipayButton is laid out again so it can widen when
        // wxPayButton is hidden.
        selectedGear = gearList.get(0);
        isRenewSelected = selectedGear.level == 1;
        agreeCheckView.setChecked(true);
        wxPayButton.setVisibility(selectedGear.level == 1 ? View.GONE : View.VISIBLE);
        alipayButton.requestLayout();
        updateAgreement(selectedGear.level == 1);

        // Membership gears need server time for their countdowns, so the adapter waits for
        // queryVipStatus; otherwise it is bound at once.
        if (hasCountDownGear()) {
            queryVipStatus();
        } else {
            setupAdapter(true, 0);
        }
    }

    /**
     * Only a successful call with a non-empty gearList creates a new GearAdapter, and it is built
     * over the gearList instance itself.
     */
    public void setupAdapter(boolean success, int size) {
        if (success) {
            if (gearList != null && gearList.size() != 0) {
                adapter = new GearAdapter(gearList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * True when any gear in either list reports isMembership; only then does setupGears fetch
     * server time.
     */
    private boolean hasCountDownGear() {
        if (gearList != null && gearList.size() > 0) {
            for (FeeInfo2 gear : gearList) {
                if (gear.isMembership()) {
                    return true;
                }
            }
        }
        if (extraGearList != null && extraGearList.size() > 0) {
            for (FeeInfo2 gear : extraGearList) {
                if (gear.isMembership()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs an attached view and a checked agreement box; otherwise it shows a toast and shakes
     * the agreement text. With no products, nothing happens. When the first product's showDialog
     * is "0" the recharge starts directly; any other value first shows a two-button confirmation.
     */
    private void payByChannel(final boolean payByWechat) {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }

        if (agreeCheckView == null || !agreeCheckView.isChecked()) {
            ToastUtil.showToast(R.string.please_agree_agreement_first);
            VibrateUtil.vibrateAndShake(getActivity(), agreementView);
            return;
        }

        if (mPresenter.products != null && mPresenter.products.size() > 0) {
            if (TextUtils.equals(mPresenter.products.get(0).showDialog, "0")) {
                mPresenter.startGearRecharge(selectedGear, payByWechat, getVipStatusText(VipUtil.getVipStatus(1), true), getRemainingDaysValue(), isPayDisabled());
            } else {
                String confirmText = mPresenter.products.get(0).dialogContent;
                // dialogContent is split on "&&". The first part is the body, with each literal
                // backslash-n pair turned into a line break; the second part is a phrase inside
                // the body to colour and bold. Example: Pay?\nSee terms&&terms, with \n as two
                // literal characters, becomes two lines, Pay? and See terms, with terms
                // highlighted.
                String[] confirmTextArray = confirmText.split("&&");
                if (confirmTextArray.length >= 1) {
                    confirmText = confirmTextArray[0].replaceAll("\\\\n", "\n");
                }
                String linkText = "";
                if (confirmTextArray.length >= 2) {
                    linkText = confirmTextArray[1];
                }

                final SpannableStringBuilder builder = new SpannableStringBuilder(confirmText);
                // Only the first occurrence gets the spans; if the phrase is not in the body, the
                // text stays plain.
                int start = confirmText.indexOf(linkText);
                if (start >= 0) {
                    int end = start + linkText.length();
                    // 设置字体颜色
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppConstants.COLOR_TEXT_80);
                    builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 设置字体样式
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    builder.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                View view = DialogViews.createText(null, builder);
                DialogManager dialogManager = ToastUtil.getDialogManager();
                // Only button id 11 starts the recharge, using selectedGear as it is at tap time;
                // any other id does nothing here.
                dialogManager.setCallback(new DialogCallback() {
                    @Override
                    public void onClick(int btnId, Object data) {
                        if (btnId == 11) {
                            mPresenter.startGearRecharge(selectedGear, payByWechat, getVipStatusText(VipUtil.getVipStatus(1), true), getRemainingDaysValue(), isPayDisabled());
                        }
                    }
                });
                dialogManager
                        .showDialogTwoButtons(getActivity(), view, ResourceUtil.getString(R.string.prompt),
                                ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.btn_buy_continue), true, true);
            }
        }
    }

    /**
     * Always false. It is passed both to the recharge request and to the pay report.
     */
    private boolean isPayDisabled() {
        return false;
    }

    /**
     * Without products, only the link labels and URLs are reset from resources, and agreementView
     * keeps whatever text it had. With products, the first product's renew or plain info string is
     * split on "&&": part 0 is the shown text, parts 1 and 2 are the main link label and URL, and
     * parts 3 and 4 are the renew link label and URL. Missing parts keep their earlier values.
     */
    private void updateAgreement(boolean isRenew) {
        if (mPresenter == null || mPresenter.products == null || mPresenter.products.size() <= 0) {
            ResourceUtil.getString(isRenew ? R.string.readme_vip_renew_agreement : R.string.readme_vip_agreement);
            agreementText = ResourceUtil.getString(R.string.about_vip_agreement);
            agreementUrl = "https://docs.example/file/vip_agreement.html";
            renewAgreementText = ResourceUtil.getString(R.string.about_renew_agreement);
            renewUrl = "https://docs.example/file/vip_autoPurchase_agreement.html";
            return;
        }

        VipProduct vipProduct = mPresenter.products.get(0);
        String text = isRenew ? vipProduct.renewAgreementInfo : vipProduct.agreementInfo;
        String[] agreement = text.split("&&");
        if (agreement.length >= 1) {
            text = agreement[0];
        }

        if (agreement.length >= 3) {
            agreementText = agreement[1];
            agreementUrl = agreement[2];
        }
        if (agreement.length >= 5) {
            renewAgreementText = agreement[3];
            renewUrl = agreement[4];
        }

        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Marks the first occurrence of the main link label. For example, text "Read A and B" with
        // label "A" gives start 5 and end 6.
        int start = text.indexOf(agreementText);
        int end = start + agreementText.length();
        if (start >= 0 && end >= 0) {
            ClickableLinkSpan linkSpan = new ClickableLinkSpan(ResourceUtil.getColor(R.color.BranColor_Main_Main)) {
                @Override
                public void onLinkClick(View widget) {
                    AppRouter.jump(agreementUrl);
                }
            };
            linkSpan.setUnderline(true);
            builder.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The renew link is added only for renew gears, even if the plain text contains the renew
        // label.
        if (isRenew) {
            int renewStart = text.indexOf(renewAgreementText);
            int renewEnd = renewStart + renewAgreementText.length();
            if (renewStart >= 0 && renewEnd >= 0) {
                ClickableLinkSpan linkSpan = new ClickableLinkSpan(ResourceUtil.getColor(R.color.BranColor_Main_Main)) {
                    @Override
                    public void onLinkClick(View widget) {
                        AppRouter.jump(renewUrl);
                    }
                };
                linkSpan.setUnderline(true);
                builder.setSpan(linkSpan, renewStart, renewEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        agreementView.setText(builder);
    }

    /**
     * Needs an attached view, a non-empty gearList and a synced time base, and cancels any old
     * refresh timer first. On resume, membership gears already past expiry are removed and the
     * list is refilled. Then every gear within 72 hours of expiry is flagged for a countdown, and
     * one timer runs until the latest of them expires.
     */
    private void startCountDownTimers(boolean isOnResume) {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }

        // 取消旧的刷新计时器
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (gearList == null || gearList.isEmpty() || countDownBaseTime == 0) {
            return;
        }

        long now = getElapsedTime();

        // 处理已过期的成员档位
        if (isOnResume) {
            boolean needsRefill = false;
            // Walks backwards so that removing index i does not shift the gears not yet visited.
            for (int i = gearList.size() - 1; i >= 0; i--) {
                FeeInfo2 gear = gearList.get(i);
                if (gear.isMembership() && gear.expireMills < now) {
                    removeGear(gear, i);
                    needsRefill = true;
                }
            }
            // refillGears may call back into this method and start a refresh timer of its own.
            // That timer is cancelled here so only the one built below survives.
            if (needsRefill) {
                refillGears(false);
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }

        // 三天内到期的档位显示倒计时，并记录最晚的到期时间
        long maxExpireMills = 0;
        // 72 × 3600 × 1000 = 259,200,000 ms, which is within int range before widening. A gear
        // expiring two days from now is flagged; one four days out is not, and stays unflagged
        // until this method runs again.
        long threeDaysLater = now + 72 * 3600 * 1000;

        for (int i = 0, count = gearList.size(); i < count; i++) {
            FeeInfo2 gear = gearList.get(i);
            // autoRenew serves here as the show-countdown flag read by bind and refreshCountDown.
            gear.autoRenew = false; // 统一重置，根据最新时间重新判断
            if (gear.isMembership() && gear.expireMills < threeDaysLater) {
                gear.autoRenew = true;
                if (gear.expireMills > maxExpireMills) {
                    maxExpireMills = gear.expireMills;
                }
            }
        }

        // 启动统一的刷新计时器
        if (maxExpireMills > 0) {
            // The timer lasts until the latest flagged expiry and ticks once a second. Gears that
            // expire earlier are removed by refreshCountDown along the way.
            long timeToNextRefresh = maxExpireMills - now;
            refreshTimer = new CountDownTimer(timeToNextRefresh, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    refreshCountDown();
                }

                @Override
                public void onFinish() {
                    // 计时器结束时再刷新一次
                    refreshCountDown();
                }
            };
            refreshTimer.start();
        }
    }

    /**
     * 刷新所有倒计时显示，到期的档位自动移除
     */
    private void refreshCountDown() {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        if (gearList == null || gearList.isEmpty()) {
            return;
        }

        // Uses the same server-based clock that bind uses for the first countdown text.
        long now = getElapsedTime();
        boolean needsRefill = false;

        // 倒着遍历，以便安全地移除元素
        for (int i = gearList.size() - 1; i >= 0; i--) {
            // Unflagged gears are skipped, so gears more than 72 hours from expiry are never
            // removed here.
            FeeInfo2 gear = gearList.get(i);

            // 只关心显示倒计时的档位
            if (gear.autoRenew) {
                // 如果时间到了，移除它
                if (gear.expireMills <= now) {
                    removeGear(gear, i);
                    needsRefill = true;
                } else {
                    // 没到头，更新它的文本显示
                    String countDownText = gear.formatRemainTime(now);
                    updateGearCountDown(i, countDownText);
                }
            }
        }

        // 如果有档位被移除了，就尝试补充
        if (needsRefill) {
            // Refilled once after the loop, so all removals are known first.
            refillGears(false);
        }
    }

    /**
     * 移除一个档位
     */
    private void removeGear(FeeInfo2 gear, int index) {
        // Removes the gear from gearList, moves the selection to the new first gear when the
        // removed one was selected, then notifies the adapter. The adapter must already exist,
        // because notifyGearRemoved uses it directly.
        gearList.remove(index);

        // 如果被移除的是当前选中的，需要重新选择一个
        if (selectedGear == gear) {
            int newSelectedIndex = (index == 0) ? 1 : 0;
            // 确保不会因为选中项被删除而选中一个无效状态
            selectedGear = gearList.size() > 0 ? gearList.get(0) : null;
            // When gearList is now empty, the selection is null, wxPayButton is shown and the
            // agreement text stays as it was.
            isRenewSelected = selectedGear != null && selectedGear.level == 1;
            agreeCheckView.setChecked(true);
            wxPayButton.setVisibility(isRenewSelected ? View.GONE : View.VISIBLE);
            if (selectedGear != null) {
                updateAgreement(selectedGear.level == 1);
            }
            // 刷新RecyclerView以更新选中状态
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyItemChanged(newSelectedIndex);
            }
        }

        // 通知 Adapter 数据已变更
        notifyGearRemoved(index);
    }

    /**
     * 从剩余档位中补充首屏档位
     */
    private void refillGears(boolean isOnResume) {
        // Moves gears from the head of extraGearList to gearList until gearList holds ten or the
        // reserve runs out. Expired membership gears are dropped; others are added only when their
        // bookId equals the selected gear's, and are dropped otherwise. Example: eight gears and a
        // reserve of [a, b, c], all matching, give ten gears, a reserve of [c] and an insert
        // notice for positions 8 and 9. Needs a non-null selectedGear once the loop runs.
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }

        // 补充前是否需要打开新倒计时
        boolean newCountDown = false;
        // 列表还有数据 && 首屏列表不足
        if (gearList == null || gearList.size() >= MAX_FIRST_PAGE_GEARS
                || extraGearList == null || extraGearList.isEmpty()) {
            // newCountDown is still false here, so on resume the timers are restarted even when
            // nothing can be refilled.
            if (isOnResume && !newCountDown) {
                startCountDownTimers(false);
            }
            return;
        }

        long now = getElapsedTime();
        // The old size is the adapter position where the inserted gears begin.
        int startAdded = gearList.size();
        int addedCount = 0;
        do {
            // 总是从额外列表的头部补充
            FeeInfo2 newGear = extraGearList.remove(0);
            // 过期的不补
            if (!newGear.isMembership() || newGear.expireMills >= now) {
                if (TextUtils.equals(selectedGear.bookId, newGear.bookId)) {
                    gearList.add(newGear);
                    addedCount++;
                }
                if (newGear.isMembership()) {
                    newCountDown = true;
                }
            }
            if (extraGearList.size() == 0) {
                extraGearList = null;
            }
        } while (extraGearList != null && gearList.size() < MAX_FIRST_PAGE_GEARS);

        if (addedCount > 0) {
            // 通知 Adapter 用新数据填补了空缺
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyItemRangeInserted(startAdded, addedCount);
            }
        }

        // 如果新补充进来的是成员项，则需要重新启动倒计时
        if (newCountDown) {
            // A newly added membership gear needs its countdown flag, and the resume path restarts
            // the timers in any case.
            startCountDownTimers(false);
        } else if (isOnResume) {
            startCountDownTimers(false);
        }
    }

    /**
     * 更新一个档位的倒计时文本
     */
    public void updateGearCountDown(int index, String text) {
        // Finds the on-screen holder whose adapter position equals index and sets its label
        // directly, without a rebind. An item that is not attached falls back to
        // notifyItemChanged, so its next bind computes the text.
        int count = recyclerView.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            if (recyclerView.getChildAdapterPosition(child) == index) {
                GearAdapter.GearViewHolder holder = (GearAdapter.GearViewHolder) recyclerView.getChildViewHolder(child);
                holder.setCountDownText(text);
                return; // 找到并更新后，直接返回
            }
        }

        // 可见项中没有找到时，刷新该位置
        adapter.notifyItemChanged(index);
    }

    /**
     * Uses the adapter field directly, so setupAdapter must have run first.
     */
    public void notifyGearRemoved(int index) {
        adapter.notifyItemRemoved(index);
    }

    // 收到档位数据后展示
    public void showGears() {
        // Missing or empty products or gears hide the content and show a toast.
        if (mPresenter.products == null || mPresenter.gears == null || mPresenter.products.size() <= 0 || mPresenter.gears.size() <= 0) {
            hideContent();
            ToastUtil.showToast("暂无会员档位");
        } else {
            // More than four gears means more than two rows, so the list gets a fixed 336dp height
            // and scrolls.
            if (mPresenter.gears.size() > 4) {
                LinearLayout.LayoutParams recyclerViewParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                recyclerViewParams.height = ResourceUtil.getDimen(R.dimen.dp_336);
                recyclerView.setLayoutParams(recyclerViewParams);
            }
            setupGears();
        }
    }

    // 用于无内容可显示的时候把一些视图隐藏掉
    public void hideContent() {
        // payLayout becomes INVISIBLE rather than GONE, so it keeps its space at the bottom.
        recyclerView.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.GONE);
        agreementLayout.setVisibility(View.GONE);
        payLayout.setVisibility(View.INVISIBLE);
    }

    // 从后往前移除首充档位，选中自动续费时一并移除自动续费档位
    public void removeUnavailableGears() {
        // Needs a non-null selectedGear, and decides whether renew gears go before anything is
        // removed. Reserve gears are dropped silently. Visible ones go through removeGear so the
        // adapter is told and the selection moves; then refillGears(true) tops the list up and
        // restarts the timers.
        boolean withoutRenew = false;
        if (selectedGear.level == 1) {
            withoutRenew = true;
        }
        if (extraGearList != null) {
            for (int i = extraGearList.size() - 1; i >= 0; --i) {
                FeeInfo2 gear = extraGearList.get(i);
                if (gear.type == 2 || (withoutRenew && gear.level == 1)) {
                    extraGearList.remove(i);
                }
            }
            if (extraGearList.size() == 0) {
                extraGearList = null;
            }
        }
        if (gearList != null) {
            boolean hasRemove = false;
            for (int i = gearList.size() - 1; i >= 0; --i) {
                FeeInfo2 gear = gearList.get(i);
                if (gear.type == 2 || (withoutRenew && gear.level == 1)) {
                    removeGear(gear, i);
                    hasRemove = true;
                }
            }
            if (hasRemove) {
                refillGears(true);
            }
        }
    }

    /**
     * Binds gears to R.layout.vip_short_item cards. It keeps the list it is given, so additions
     * and removals on gearList appear once the fragment sends its notify calls.
     */
    public class GearAdapter extends RecyclerView.Adapter<GearAdapter.GearViewHolder> {
        private List<FeeInfo2> gears;
        private Drawable selectedBg;
        private Drawable normalBg;

        public GearAdapter(List<FeeInfo2> gears) {
            this.gears = gears;

            // A null list is replaced by an empty one, so getItemCount always has a list to count.
            if (gears == null) {
                this.gears = new ArrayList<>();
            }

            initBackgrounds();
        }

        @NonNull
        @Override
        public GearAdapter.GearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.vip_short_item, null);
            return new GearViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GearAdapter.GearViewHolder holder, int position) {
            // bind also receives whether the item is first or last.
            holder.bind(gears.get(position), position == 0, position == getItemCount() - 1, position);
        }

        @Override
        public int getItemCount() {
            return gears.size();
        }

        /**
         * selectedBg is the light card with a divider-coloured border, and normalBg the card with
         * a main-colour border. bind gives normalBg to the selected gear and selectedBg to every
         * other gear.
         */
        private void initBackgrounds() {
            // 未选中状态
            selectedBg = ImageUtil
                    .getShapeRoundBg(AppConstants.DP_1, ResourceUtil.getColor(R.color.DividedLine), AppConstants.DP_18, ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light));
            // 选中状态
            normalBg = ImageUtil.getShapeRoundBg(AppConstants.DP_1, ResourceUtil.getColor(R.color.BranColor_Main_Main), AppConstants.DP_18, ResourceUtil.getColor(R.color.BranColor_Main_L3));
        }

        /**
         * Caches the views of one card, sizes the card and its countdown label once at creation,
         * and fills them per gear in bind.
         */
        public class GearViewHolder extends RecyclerView.ViewHolder {
            /**
             * Both tag drawables are created lazily per holder and reused across binds; bind
             * recolours them each time.
             */
            private GradientDrawable plainBg;
            private GradientDrawable countDownBg;
            public final View cardView; // item布局卡片
            private final FrameLayout rootLayout;
            private final TextView timeView;
            private final TextView oldPriceView;
            private final TextView newPriceView;
            private final TextView percentView;

            private final ViewGroup typeLayout;
            private final TextView typeView;
            private final TextView countDownView;

            public GearViewHolder(View itemView) {
                super(itemView);
                this.cardView = itemView.findViewById(R.id.recharge_amount_item_layout);
                this.rootLayout = itemView.findViewById(R.id.fl_root);
                FrameLayout.LayoutParams itemLp = (FrameLayout.LayoutParams) this.cardView.getLayoutParams();
                itemLp.width = firstRechargeTextWidth + timeTextWidth + ResourceUtil.getDimen(R.dimen.dp_33);
                // The card is (screen width - 50dp) / 2 wide so two fit in a row. For example, a
                // 1080px screen with DP_50 at 150px gives 465px.
                itemLp.width = (ScreenUtil.getScreenWidth() - AppConstants.DP_50) / 2;
                this.cardView.setLayoutParams(itemLp);
                this.timeView = this.cardView.findViewById(R.id.vip_time);
                this.newPriceView = this.cardView.findViewById(R.id.vip_new_price);
                this.oldPriceView = this.cardView.findViewById(R.id.vip_old_price);
                // Strike-through plus anti-aliasing for the crossed-out price.
                this.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                this.percentView = this.cardView.findViewById(R.id.vip_percent_price);

                this.typeLayout = itemView.findViewById(R.id.recharge_type_layout);
                this.typeView = this.typeLayout.findViewById(R.id.recharge_type);
                this.countDownView = this.typeLayout.findViewById(R.id.recharge_count_down);

                LinearLayout.LayoutParams countDownLp = (LinearLayout.LayoutParams) countDownView.getLayoutParams();
                // A fixed width keeps the tag from resizing as the countdown text changes each
                // second.
                countDownLp.width = timeTextWidth + ResourceUtil.getDimen(R.dimen.dp_8);
                countDownView.setLayoutParams(countDownLp);
            }

            /**
             * Each bind replaces the listener with one tied to the current gear. A tap on an
             * unselected gear updates the fragment's selection state and re-checks the agreement
             * box. It also shows wxPayButton only for gears whose level is not 1, rebuilds the
             * agreement text and rebinds every item so the backgrounds follow.
             */
            private void setItemClick(final FeeInfo2 gear, final int pos) {
                this.cardView.setTag(gear);
                this.cardView.setOnClickListener(v -> {
                    if (selectedGear != gear) {
                        selectedGear = gear;
                        isRenewSelected = selectedGear.level == 1;
                        agreeCheckView.setChecked(true);
                        // 选中自动续费档位时隐藏微信支付按钮
                        wxPayButton.setVisibility(selectedGear.level == 1 ? View.GONE : View.VISIBLE);
                        updateAgreement(selectedGear.level == 1);
                        notifyDataSetChanged();
                    }
                });
            }

            public void setCountDownText(String text) {
                countDownView.setText(text);
            }

            @SuppressLint("SetTextI18n")
            public void bind(FeeInfo2 gear, boolean first, boolean last, int position) {
                // A null gear leaves the holder showing whatever it had before.
                if (gear == null) {
                    return;
                }

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                rootLayout.setLayoutParams(layoutParams);
                rootLayout
                        .setPadding(ResourceUtil.getDimen(R.dimen.dp_5), ResourceUtil.getDimen(R.dimen.dp_7), ResourceUtil.getDimen(R.dimen.dp_5), ResourceUtil.getDimen(R.dimen.dp_7));

                // Both price texts are measured so the duration and discount texts are never wider
                // than the two prices plus 8dp. With discountPrice 0, the second width is 20dp.
                int newPriceWidth = TextMeasureUtil.measureTextWidth(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), gear.originalPrice),
                        ResourceUtil.getDimen(R.dimen.TextSize_Header2), true);
                int oldPriceWidth = gear.discountPrice == 0 ? AppConstants.DP_20 :
                        TextMeasureUtil.measureTextWidth(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), gear.discountPrice),
                                ResourceUtil.getDimen(R.dimen.TextSize_Normal4), false);
                timeView.setMaxWidth(newPriceWidth + oldPriceWidth + ResourceUtil.getDimen(R.dimen.dp_8));
                percentView.setMaxWidth(newPriceWidth + oldPriceWidth + ResourceUtil.getDimen(R.dimen.dp_8));

                setItemClick(gear, position);

                // 时长文本
                boolean isVip = VipUtil.isVipType(3) || VipUtil.isVipType(1);
                // Users with VIP kind 3 or 1, and gears without extra text, show desc; everyone
                // else sees extra.
                String desc = (isVip || TextUtils.isEmpty(gear.extra)) ? gear.desc : gear.extra;
                timeView.setText(desc);

                // 现价
                newPriceView.setText(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), gear.originalPrice));

                // 原价
                if (gear.discountPrice == 0) {
                    // newPriceView shows originalPrice, while oldPriceView shows discountPrice
                    // struck through. A discountPrice of 0 hides the struck-through price.
                    oldPriceView.setVisibility(View.GONE);
                } else {
                    oldPriceView.setText(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), gear.discountPrice));
                    oldPriceView.setVisibility(View.VISIBLE);
                }

                // 折扣描述
                if (TextUtils.equals(gear.coverUrl, "6")) {
                    // coverUrl "6" picks BranColor_Main_D for the discount text; any other value
                    // uses Reading_Text_40.
                    percentView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
                } else {
                    percentView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
                }
                // The discount description text comes from payChannel.
                percentView.setText(gear.payChannel);

                if (gear == selectedGear) {
                    cardView.setBackground(normalBg);
                } else {
                    cardView.setBackground(selectedBg);
                }

                // 标签
                if (gear.isMembership()) {
                    // Only membership gears show the tag. Type 2 uses Text_VIPText_L and other
                    // types use BranColor_Other_Rang3Yellow, for both the tag and the countdown
                    // text.
                    typeLayout.setVisibility(View.VISIBLE);
                    int color = ResourceUtil.getColor(gear.type == 2 ? R.color.Text_VIPText_L : R.color.BranColor_Other_Rang3Yellow);

                    // autoRenew here is the flag set by startCountDownTimers. The first text is
                    // computed from getElapsedTime, and later ticks rewrite it through
                    // updateGearCountDown.
                    if (gear.autoRenew) {
                        countDownView.setVisibility(View.VISIBLE);
                        countDownView.setTextColor(color);
                        String vCountDown = gear.formatRemainTime(getElapsedTime());
                        countDownView.setText(vCountDown);
                    } else {
                        countDownView.setVisibility(View.GONE);
                    }

                    // Without a visible countdown the tag uses the drawable from
                    // createVerticalRoundRect; with one, it uses the createHorizontalRoundRect
                    // drawable.
                    boolean isOnlyFirstTime = countDownView.getVisibility() != View.VISIBLE;
                    if (isOnlyFirstTime && countDownBg == null) {
                        countDownBg = ImageHelper.createVerticalRoundRect(0, AppConstants.DP_4, true, true);
                    } else if (!isOnlyFirstTime && plainBg == null) {
                        plainBg = ImageHelper.createHorizontalRoundRect(0, AppConstants.DP_4, true);
                    }
                    GradientDrawable vChangeBg = isOnlyFirstTime ? countDownBg : plainBg;

                    // Recoloured on every bind because a recycled holder may now show a gear of
                    // another type.
                    vChangeBg.setColor(color);
                    typeView.setBackground(vChangeBg);
                    typeView.setText(gear.type == 2 ? R.string.fee_recharge_type_first : R.string.fee_recharge_type_discount);
                } else {
                    typeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Status 1 gives "now" or "already open" depending on isVip, and 2 gives "past"; 0 and any
     * other value give "future". The callers here always pass true.
     */
    private String getVipStatusText(int status, boolean isVip) {
        String vipStatusText = "";
        switch (status) {
            case 0:
                vipStatusText = ResourceUtil.getString(R.string.vip_status_future);
                break;
            case 1:
                vipStatusText = ResourceUtil.getString(isVip ? R.string.vip_status_now : R.string.vip_status_already_open);
                break;
            case 2:
                vipStatusText = ResourceUtil.getString(R.string.vip_status_past);
                break;
            default:
                vipStatusText = ResourceUtil.getString(R.string.vip_status_future);
                break;
        }
        return vipStatusText;
    }

    // 计算剩余天数
    private int getRemainingDaysValue() {
        // Days are counted only for status 1 with a non-empty expiry value, which is read as epoch
        // milliseconds.
        int remainingDays = -1;
        if (VipUtil.getVipStatus(1) == 1 && !TextUtils.isEmpty(VipUtil.getVipExpireTimestamp(1))) {
            long remainingMillis = NumberParser.parseLong(VipUtil.getVipExpireTimestamp(1), 0) - System.currentTimeMillis();
            // Integer division truncates toward zero: 3 days 5 hours left gives 3. Expiry passed
            // by under a day gives 0; passed by a day or more gives a negative value, which
            // becomes -1 below.
            remainingDays = (int) (remainingMillis / 1000 / 60 / 60 / 24);
        }
        return remainingDays >= 0 ? remainingDays : -1;
    }
}
