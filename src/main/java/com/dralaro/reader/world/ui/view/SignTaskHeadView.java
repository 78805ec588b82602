/*
 * Draws the header above the new-user sign-in steps. A bold title and a subtitle from a GiftBoard
 * sit on the start side, and on the end side a "countdown" label sits above four digit boxes
 * (days, hours, minutes, seconds) with unit labels beneath. startCountdown() runs a one-second
 * CountDownTimer. Each tick works out the time left until the user's creation time plus seven days
 * through ServerTimeUtil, so the shown value follows that deadline, not the timer's own remaining
 * millis. startCountdownIfIdle() avoids restarting a timer that is still held.
 */
package com.dralaro.reader.world.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.view.FixTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import android.os.CountDownTimer;

import app.api.AppConstants;

import app.bookstore.util.WelfareManager;

import account.VipUtil;

import app.feed.GiftBoard;

import app.ui.ServerTimeUtil;

/**
 * 新用户签到任务列表头
 */
public class SignTaskHeadView extends FrameLayout {
    public TextView titleText;
    public TextView subtitleText;
    public FixTextView dayCountView;
    public FixTextView hourCountView;
    public FixTextView minuteCountView;
    public FixTextView secondCountView;
    public LinearLayout countdownContainer;
    /**
     * Set by startCountdown() and cleared only by cancelTimer(). Cancelling from inside onTick or
     * onFinish leaves it non-null, so startCountdownIfIdle() will not start it again after that.
     */
    public CountDownTimer countDownTimer;

    /**
     * Padding, sizes and colours are kept as fields because createLabelView() and
     * createDigitView() read them, so initViews() must set them before calling those helpers.
     */
    public int labelPaddingTop;
    public int labelPaddingBottom;
    public int labelTextSize;
    public int digitTextSize;
    public int labelColor;
    public int digitColor;

    /**
     * User creation time, loaded on the first tick and then reused. 0 means not loaded yet, and
     * the value survives later restarts of the countdown.
     */
    public long startTime = 0;

    public SignTaskHeadView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public SignTaskHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignTaskHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SignTaskHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Title and subtitle are placed on the start side by top margin alone, with a 100dp end margin
     * to keep clear of the countdown on the end side. countdownContainer holds a row of digit
     * boxes above a row of unit labels.
     */
    private void initViews(Context context) {
        labelPaddingTop = ResourceUtil.getDimen(R.dimen.dp_1);
        labelPaddingBottom = ResourceUtil.getDimen(R.dimen.dp_2);
        final int topMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        final int countdownTopMargin = ResourceUtil.getDimen(R.dimen.dp_17);
        final int digitWidth = ResourceUtil.getDimen(R.dimen.dp_22);
        final int subtitleTopMargin = ResourceUtil.getDimen(R.dimen.dp_30);
        final int textRightMargin = ResourceUtil.getDimen(R.dimen.dp_100);
        final int titleTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Header3);
        final int subtitleTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal3);

        digitTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal5);
        labelTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal7);
        final int titleTextColor = ResourceUtil.getColor(R.color.Text_80);
        final int subtitleTextColor = ResourceUtil.getColor(R.color.Text_40);

        digitColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        labelColor = ResourceUtil.getColor(R.color.Text_FloatWhite3rd);

        setPadding(AppConstants.PAGE_PADDING, 0, AppConstants.PAGE_PADDING, 0);

        LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llParams.topMargin = topMargin;
        llParams.rightMargin = textRightMargin;
        llParams.gravity = Gravity.START;
        titleText = new TextView(context);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine();
        titleText.setTextColor(titleTextColor);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        addView(titleText, llParams);

        llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llParams.topMargin = subtitleTopMargin;
        llParams.rightMargin = textRightMargin;
        llParams.gravity = Gravity.START;
        subtitleText = new TextView(context);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setSingleLine();
        subtitleText.setTextColor(subtitleTextColor);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        addView(subtitleText, llParams);

        llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.END;
        TextView txt = new TextView(context);
        txt.setText(ResourceUtil.getString(R.string.time_count_down));
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setSingleLine();
        txt.setTextColor(subtitleTextColor);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitTextSize);
        // The "countdown" label sits at the top end, and the countdown block below is pushed down
        // 17dp so it clears the label.
        addView(txt, llParams);

        countdownContainer = new LinearLayout(context);
        llParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.END;
        llParams.topMargin = countdownTopMargin;
        countdownContainer.setOrientation(LinearLayout.VERTICAL);
        addView(countdownContainer, llParams);

        LinearLayout countdownLayout = new LinearLayout(context);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countdownLayout.setOrientation(LinearLayout.HORIZONTAL);
        countdownContainer.addView(countdownLayout, childParams);

        LinearLayout txtLayout = new LinearLayout(context);
        childParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childParams.topMargin = labelPaddingTop;
        countdownLayout.setOrientation(LinearLayout.HORIZONTAL);
        countdownContainer.addView(txtLayout, childParams);

        // One params object, 22dp wide with a 4dp start gap, is shared by all digit boxes and all
        // labels, so each label lines up under its digit.
        childParams = new LinearLayout.LayoutParams(digitWidth, LayoutParams.WRAP_CONTENT);
        childParams.leftMargin = topMargin;

        dayCountView = createDigitView(context);
        countdownLayout.addView(dayCountView, childParams);

        hourCountView = createDigitView(context);
        countdownLayout.addView(hourCountView, childParams);

        minuteCountView = createDigitView(context);
        countdownLayout.addView(minuteCountView, childParams);

        secondCountView = createDigitView(context);
        countdownLayout.addView(secondCountView, childParams);

        txt = createLabelView(context, ResourceUtil.getString(R.string.day));
        txtLayout.addView(txt, childParams);

        txt = createLabelView(context, ResourceUtil.getString(R.string.hour));
        txtLayout.addView(txt, childParams);

        txt = createLabelView(context, ResourceUtil.getString(R.string.minute_1));
        txtLayout.addView(txt, childParams);

        txt = createLabelView(context, ResourceUtil.getString(R.string.second));
        txtLayout.addView(txt, childParams);
    }

    /**
     * Unit label under a digit box. Its padding comes from the two label padding fields, so they
     * must already be set.
     */
    private TextView createLabelView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine();
        tv.setTextColor(labelColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.shape_bg_newusertimebottom_bottom_radius_4);
        tv.setPadding(0, labelPaddingTop, 0, labelPaddingBottom);
        return tv;
    }

    /**
     * Bold digit box. Its top padding reuses labelPaddingBottom, and it carries the top-rounded
     * background that pairs with the label's bottom-rounded one.
     */
    private FixTextView createDigitView(Context context) {
        FixTextView tv = new FixTextView(context);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine();
        tv.setTextColor(digitColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitTextSize);
        tv.getPaint().setFakeBoldText(true);
        tv.setBackgroundResource(R.drawable.shape_bg_newusertimetop_top_radius_4);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, labelPaddingBottom, 0, 0);
        return tv;
    }

    /**
     * Stops ticks and drops the timer so a later startCountdownIfIdle() can start a fresh one.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Compares the shown text, so it is false before the first tick writes the digits and true
     * only once all four boxes read "00".
     */
    public boolean isCountdownZero() {
        return dayCountView.getText().toString().equals("00") && hourCountView.getText().toString().equals("00")
                && minuteCountView.getText().toString().equals("00") && secondCountView.getText().toString().equals("00");
    }

    /**
     * Any held timer is cancelled first, so calling this twice never leaves two timers ticking. A
     * zero timestamp or an empty user id hides the countdown with INVISIBLE, which keeps its space
     * in the layout, and starts no timer.
     */
    public void startCountdown(GiftBoard signTask) {
        cancelTimer();
        if (signTask.timestamp == 0 || TextUtils.isEmpty(VipUtil.getUserId())) {
            countdownContainer.setVisibility(View.INVISIBLE);
            return;
        }
        countdownContainer.setVisibility(View.VISIBLE);

        // seven days in milliseconds
        long countdownInterval = 1000 * 60 * 60 * 24 * 7L;
        countDownTimer = new CountDownTimer(countdownInterval, 1000) {
            @Override
            @SuppressLint("")
            public void onTick(long millisUntilFinished) {
                if (startTime == 0) {
                    startTime = WelfareManager.getUserCreateTime();
                }
                // For example, for a user created 6 days and 2 hours ago, the parts are 0 days and
                // 22 hours, shown as "00" and "22". Negative parts are clamped to 0, and hours,
                // minutes and seconds below 10 get a leading "0".
                ServerTimeUtil.TimeParts remaining = ServerTimeUtil.getCountdown(startTime + countdownInterval);
                dayCountView.setText("0" + (Math.max(remaining.days, 0)));
                hourCountView.setText((Math.max(remaining.hours, 0) < 10 ? "0" : "") + Math.max(remaining.hours, 0));
                minuteCountView.setText((Math.max(remaining.minutes, 0) < 10 ? "0" : "") + Math.max(remaining.minutes, 0));
                secondCountView.setText((Math.max(remaining.seconds, 0) < 10 ? "0" : "") + Math.max(remaining.seconds, 0));
                // Ticking stops once every part has reached zero, so the display stays at all
                // zeros.
                if (remaining.days <= 0 && remaining.hours <= 0 && remaining.minutes <= 0 && remaining.seconds <= 0) {
                    SignTaskHeadView.this.countDownTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                SignTaskHeadView.this.countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }

    /**
     * Does nothing while a timer is held, so rebinding does not reset a running countdown.
     */
    public void startCountdownIfIdle(GiftBoard title) {
        if (countDownTimer != null) {
            return;
        }
        startCountdown(title);
    }

    /**
     * A null board is ignored. Only the two texts change; the countdown is left alone.
     */
    public void bindTitle(GiftBoard title) {
        if (title == null) {
            return;
        }
        titleText.setText(title.showName);
        subtitleText.setText(title.description);
    }
}
