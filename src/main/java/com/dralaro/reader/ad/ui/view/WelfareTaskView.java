/*
 * Builds a card that shows a title and an action button on one row, with a one-line description
 * beneath, and fills them from a ViewConfig in bindTask. The bound config and handler are kept in
 * task and clickHandler, which the click listener and the countdown timer read later. For an
 * unreceived reward_video task, bindTask starts a timer that counts down to 60 seconds after the
 * last ad request. Its ticks disable the card and show the remaining seconds, and its finish
 * restores the title and re-enables the card. markTaskReceived and cancelCountDown let callers
 * update the bound task or stop the timer.
 */
package com.dralaro.reader.ad.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ad.ReaderAdManager;
import app.api.AppConstants;
import app.ui.state.ViewConfig;
import app.ui.FontUtil;
import android.os.CountDownTimer;
import presenter.WelfarePresenter;

/**
 * Task card with a title, an action button and a description, bound to a ViewConfig. Only the
 * "reward_video" and "redirect" types change its content. bindTask and the click handler call
 * equals on task.type, so type must not be null.
 */
public class WelfareTaskView extends LinearLayout {
    public BKNTextView titleView;
    public BKNTextView descView;
    public BKNTextView actionView;

    /**
     * Set from bindTask's argument on each call; the click listener calls it for redirect tasks,
     * so it must be non-null whenever a redirect task is bound.
     */
    public WelfarePresenter clickHandler;

    /**
     * Holds at most one timer; startCountDown cancels the previous one before it creates another.
     */
    public CountDownTimer countDownTimer;

    public int highlightColor;
    /**
     * The same ViewConfig instance passed to bindTask, so markTaskReceived's change to received is
     * seen by every other holder of that object.
     */
    public ViewConfig task;

    public WelfareTaskView(Context context) {
        super(context);
        initViews(context);
    }

    public WelfareTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WelfareTaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        highlightColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_radius_12));
        setOrientation(VERTICAL);
        setPadding(AppConstants.DP_16, AppConstants.DP_12, AppConstants.DP_16, AppConstants.DP_12);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AppConstants.DP_8;
        // A parent that adds this view with its own LayoutParams replaces these, including the top
        // margin.
        setLayoutParams(params);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new BKNTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_4);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.getPaint().setFakeBoldText(true);
        // Zero width with weight 1 lets the title take all row width the action button does not
        // use, wrapping to two lines before it ellipsizes.
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.rightMargin = AppConstants.DP_8;
        layout.addView(titleView, params);

        actionView = new BKNTextView(context);
        actionView.setText(ResourceUtil.getString(R.string.receive_now));
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        actionView.setTextColor(AppConstants.COLOR_TEXT_80);
        actionView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_24));
        actionView.setSingleLine();
        actionView.setMaxEms(10);
        actionView.setEllipsize(TextUtils.TruncateAt.END);
        actionView.setPadding(AppConstants.DP_16, AppConstants.DP_6, AppConstants.DP_16, AppConstants.DP_6);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(actionView, params);

        descView = new BKNTextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        descView.setTextColor(AppConstants.COLOR_TEXT_60);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AppConstants.DP_8;
        addView(descView, params);

        // A "reward_video" task that is not yet received loads page ads. For a "redirect" task, an
        // unreceived one calls receiveTask, and a received one calls continueTask while progress
        // differs from total. A completed redirect task, or any other type, does nothing.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A click before any bindTask with a non-null config does nothing.
                if (task != null) {
                    if (!task.received && task.type.equals("reward_video")) {
                        ReaderAdManager.loadPageAds(2);
                    } else if (task.type.equals("redirect")) {
                        if (task.received && task.progress != task.total) {
                            clickHandler.continueTask(task.id, task.type);
                        } else if (!task.received) {
                            clickHandler.receiveTask(task.id, task.type, task.imagePath);
                        }
                    }
                }
            }
        });
    }

    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Seconds left until 60 seconds after ReaderAdManager.lastAdRequestTime, with elapsed time
        // cut to whole seconds: a request 15.4 s ago gives 60 - 15 = 45. At 60 s or more no timer
        // starts and countDownTimer stays null.
        long dval = (60 - (System.currentTimeMillis() - ReaderAdManager.lastAdRequestTime) / 1000);
        if (dval <= 0) {
            return;
        }
        countDownTimer = new CountDownTimer(dval * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up: 44 500 ms left gives 44 + 1 = 45, so a value under
                // one second shows 1 rather than 0.
                String text = ResourceUtil.getString(R.string.wait_few_second_receive, (millisUntilFinished / 1000) + 1);
                // The type is checked again on every tick because the card can be rebound to
                // another type while the timer runs; bindTask cancels the timer only in its
                // received reward_video branch.
                if (task != null && task.type.equals("reward_video")) {
                    titleView.setText(text);
                    titleView.setTextColor(AppConstants.COLOR_TEXT_16);
                    actionView.setTextColor(AppConstants.COLOR_TEXT_16);
                    // A disabled view does not perform clicks, so no ad load can start during the
                    // wait.
                    setEnabled(false);
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                if (task != null && task.type.equals("reward_video")) {
                    // Rebuilds the title in the same form bindTask uses and picks colors from the
                    // task's current received flag.
                    titleView.setText(task.name + "(" + task.progress + "/" + task.total + ")");
                    if (task.received) {
                        titleView.setTextColor(AppConstants.COLOR_TEXT_16);
                        actionView.setTextColor(AppConstants.COLOR_TEXT_16);
                    } else {
                        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
                        actionView.setTextColor(AppConstants.COLOR_TEXT_80);
                    }
                    setEnabled(true);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Matches on id. It marks the task received and rebinds with the current handler to refresh
     * texts, colors and enabled state.
     */
    public void markTaskReceived(int taskId) {
        if (task != null && task.id == taskId) {
            task.received = true;
            bindTask(clickHandler, task);
        }
    }

    public void cancelCountDown() {
        // The reference is kept; the next startCountDown cancels it again and replaces it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindTask(WelfarePresenter welfareClickHandler, ViewConfig viewConfig) {
        // A null config leaves the previous task, handler and view contents in place.
        if (viewConfig == null) {
            return;
        }
        this.task = viewConfig;
        this.clickHandler = welfareClickHandler;
        // Any type other than reward_video and redirect still replaces task and clickHandler, but
        // every view keeps the previous binding's content.
        if (viewConfig.type.equals("reward_video")) {
            // Example: name Video, progress 2 and total 5 give the title Video(2/5).
            titleView.setText(viewConfig.name + "(" + viewConfig.progress + "/" + viewConfig.total + ")");

            // Formats the reward into the description; only the unreceived branch also highlights
            // the reward's text in highlightColor.
            String dsecText = ResourceUtil.getString(R.string.daily_task_read_coupon_des, viewConfig.reward);
            if (viewConfig.received) {
                cancelCountDown();
                titleView.setTextColor(AppConstants.COLOR_TEXT_16);
                actionView.setTextColor(AppConstants.COLOR_TEXT_16);
                descView.setTextColor(AppConstants.COLOR_TEXT_16);
                actionView.setText(ResourceUtil.getString(R.string.has_receive));
                descView.setText(dsecText);
            } else {
                titleView.setTextColor(AppConstants.COLOR_TEXT_80);
                actionView.setTextColor(AppConstants.COLOR_TEXT_80);
                descView.setTextColor(AppConstants.COLOR_TEXT_60);
                actionView.setText(ResourceUtil.getString(R.string.receive_now));
                descView.setText(FontUtil.highlight(dsecText, String.valueOf(viewConfig.reward), highlightColor));
                // The timer's ticks arrive later through its handler, so once it runs they
                // override the setEnabled(true) below and keep the card disabled until it
                // finishes.
                startCountDown();
            }
            setEnabled(true);
        } else if (task.type.equals("redirect")) {
            titleView.setTextColor(AppConstants.COLOR_TEXT_80);
            actionView.setTextColor(AppConstants.COLOR_TEXT_80);
            descView.setTextColor(AppConstants.COLOR_TEXT_60);
            if (viewConfig.received) {
                // When progress equals total, the redirect task is complete, so the card is
                // greyed out and disabled.
                if (viewConfig.progress == viewConfig.total) {
                    actionView.setText(ResourceUtil.getString(R.string.has_complete));
                    titleView.setTextColor(AppConstants.COLOR_TEXT_16);
                    actionView.setTextColor(AppConstants.COLOR_TEXT_16);
                    descView.setTextColor(AppConstants.COLOR_TEXT_16);
                    setEnabled(false);
                } else{
                    // A received but unfinished redirect task shows new_user_receive_reward, and a
                    // click then calls continueTask.
                    actionView.setText(ResourceUtil.getString(R.string.new_user_receive_reward));
                    setEnabled(true);
                }
            } else {
                // An unreceived redirect task shows the config's own actionText, and a click calls
                // receiveTask with its imagePath.
                actionView.setText(viewConfig.actionText);
                setEnabled(true);
            }
            titleView.setText(viewConfig.name);
            // The description line shows the task's url string, cut to one line with an ellipsis
            // at the end.
            descView.setText(viewConfig.url);
        }
    }
}
