/*
 * A single row of a new-user task list, built entirely in code, with an index, a title, a reward,
 * a description and an action button. bind stores the task item, its group, its position and a
 * RefreshListener, fills the texts, and updateButton turns task.status into the button's label and
 * style. A button tap checks the network, the login and the new-user state, logs a module click,
 * and then, by status, requests the task, opens its target or claims its reward. The network
 * callbacks change task.status in place and redraw the button. Taps do nothing until bind has
 * stored a task.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.bookstore.util.BookstoreTracker;
import app.bookstore.util.WelfareManager;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.feed.GiftBoard;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import app.ui.FontUtil;

public class SignTaskTailView extends FrameLayout {

    /**
     * Drawn on top of the row's upper edge and shown only when bind is told the task is the last
     * one.
     */
    public View dividerView;
    public TextView dayView;
    public TextView titleView;
    public TextView rewardView;
    public TextView descView;
    public TextView actionButton;
    /**
     * It gets the same text, width, text size and font as dayView, so the description starts in
     * the same column as the title above it.
     */
    public TextView hiddenDayView;//隐藏 只起撑开作用
    /**
     * Shared by the click handler, updateButton and both network callbacks. Its status field (-1,
     * 0, 1, 2) chooses the button state, and the callbacks overwrite that field after a successful
     * request.
     */
    public GiftBoard.TaskItem task;
    /**
     * Zero-based. It is shown and tracked as position + 1, and it stays 1 until bind runs.
     */
    public int position = 1;
    public GiftBoard group;
    public RefreshListener listener;
    /**
     * Used only for status 1 (reward ready to claim). Every other status uses normalBackground.
     */
    public Drawable highlightBackground;
    public Drawable normalBackground;
    public int completeTextColor;
    public int defaultTextColor;
    public int highlightTextColor;

    /**
     * Each constructor builds the same child tree, so the view looks the same whether it is
     * created in code or inflated.
     */
    public SignTaskTailView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public SignTaskTailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignTaskTailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SignTaskTailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * The layout is this FrameLayout holding a horizontal row, which is a weighted task column
     * plus a fixed-width button, with the divider overlaid. The task column stacks an index row
     * (day, title, reward) above a content row (hidden spacer, description).
     */
    private void initViews(Context context) {
        int dividerHeight = ResourceUtil.getDimen(R.dimen.dp_0_5);
        int spacingTiny = ResourceUtil.getDimen(R.dimen.dp_2);
        int spacingSmall = ResourceUtil.getDimen(R.dimen.dp_4);
        int spacingSMedium = ResourceUtil.getDimen(R.dimen.dp_6);
        int spacingNormal = ResourceUtil.getDimen(R.dimen.dp_18);
        int spacingLarge = ResourceUtil.getDimen(R.dimen.dp_10);
        int buttonWidth = ResourceUtil.getDimen(R.dimen.dp_75);
        int buttonTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal3);
        int themeTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal4);
        int priceTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal5);
        int descTextSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN15);
        int hintTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Header5);
        highlightBackground = ResourceUtil.getDrawable(R.drawable.shape_brancolor_other_orange_d_radius);
        normalBackground = ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius);
        completeTextColor = ResourceUtil.getColor(R.color.Text_16);
        int descTextColor = ResourceUtil.getColor(R.color.Text_40);
        defaultTextColor = ResourceUtil.getColor(R.color.Text_80);
        highlightTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        int priceTextColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        int dividerColor = ResourceUtil.getColor(R.color.DividedLine);

        // This same params object serves both as this view's own params and as llContainer's
        // params inside it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setPadding(AppConstants.PADDING_HORIZONTAL, 0, AppConstants.PADDING_HORIZONTAL, 0);
        LinearLayout llContainer = new LinearLayout(context);
        llContainer.setOrientation(LinearLayout.HORIZONTAL);
        llContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(llContainer, layoutParams);

        // Added after llContainer, so it draws above it. With no gravity set, the FrameLayout
        // places it at the top.
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        dividerView = new View(context);
        dividerView.setBackgroundColor(dividerColor);
        addView(dividerView, dividerParams);

        // A width of 0 with weight 1 lets the task column take all the width left after the
        // fixed-width button and its margin.
        LinearLayout.LayoutParams taskParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        taskParams.weight = 1;
        LinearLayout llTaskContainer = new LinearLayout(context);
        llTaskContainer.setOrientation(LinearLayout.VERTICAL);
        llTaskContainer.setPadding(0, spacingLarge, 0, spacingLarge);
        llTaskContainer.setGravity(Gravity.CENTER_VERTICAL);
        llContainer.addView(llTaskContainer, taskParams);

        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
        actionParams.leftMargin = spacingSmall;
        actionButton = new TextView(context);
        actionButton.setPadding(0, spacingSMedium, 0, spacingSMedium);
        actionButton.setEllipsize(TextUtils.TruncateAt.END);
        actionButton.setSingleLine();
        actionButton.setIncludeFontPadding(false);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextColor(defaultTextColor);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        actionButton.setBackground(normalBackground);
        llContainer.addView(actionButton, actionParams);

        LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout indexLayout = new LinearLayout(context);
        indexLayout.setOrientation(LinearLayout.HORIZONTAL);
        indexLayout.setGravity(Gravity.CENTER_VERTICAL);
        llTaskContainer.addView(indexLayout, indexParams);

        // A fixed width of dp_18 keeps the index column equally wide on every row, whatever the
        // number of digits.
        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(spacingNormal, LayoutParams.WRAP_CONTENT);
        dayView = new TextView(context);
        dayView.setEllipsize(TextUtils.TruncateAt.END);
        dayView.setSingleLine();
        dayView.setTextColor(descTextColor);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        dayView.setIncludeFontPadding(false);
        FontUtil.applyFont(dayView);
        indexLayout.addView(dayView, dayParams);

        LinearLayout.LayoutParams taskTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        taskTitleParams.rightMargin = spacingLarge;
        titleView = new TextView(context);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextColor(defaultTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setIncludeFontPadding(false);
        indexLayout.addView(titleView, taskTitleParams);

        LinearLayout.LayoutParams rewardTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rewardView = new TextView(context);
        rewardView.setEllipsize(TextUtils.TruncateAt.END);
        rewardView.setSingleLine();
        rewardView.setTextColor(priceTextColor);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
        rewardView.getPaint().setFakeBoldText(true);
        rewardView.setIncludeFontPadding(false);
        indexLayout.addView(rewardView, rewardTitleParams);

        LinearLayout.LayoutParams contentRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentRowParams.topMargin = spacingTiny;
        LinearLayout contentRow = new LinearLayout(context);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setGravity(Gravity.CENTER_VERTICAL);
        llTaskContainer.addView(contentRow, contentRowParams);

        // Same fixed width as dayParams. INVISIBLE, unlike GONE, keeps the measured space, which
        // is what pushes the description over.
        LinearLayout.LayoutParams hiddenDayParams = new LinearLayout.LayoutParams(spacingNormal, LayoutParams.WRAP_CONTENT);
        hiddenDayView = new TextView(context);
        hiddenDayView.setEllipsize(TextUtils.TruncateAt.END);
        hiddenDayView.setSingleLine();
        hiddenDayView.setVisibility(INVISIBLE);
        hiddenDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        FontUtil.applyFont(hiddenDayView);
        contentRow.addView(hiddenDayView, hiddenDayParams);

        LinearLayout.LayoutParams themeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        themeParams.rightMargin = spacingLarge;
        descView = new TextView(context);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        // The description may wrap to a second line and is cut with an ellipsis after that. The
        // other texts stay on one line.
        descView.setMaxLines(2);
        descView.setIncludeFontPadding(false);
        descView.setTextColor(descTextColor);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, themeTextSize);
        contentRow.addView(descView, themeParams);

        // Must run after actionButton is created above.
        bindClickListener();
    }

    private void bindClickListener() {
        actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The checks run in order: no network shows a toast, a guest is sent to login, and
                // a tap before bind or from a user who is not new returns silently.
                if (NetUtil.isInvalid()) {
                    // 网络连接错误
                    ToastUtil.showToast(R.string.common_net_error);
                    return;
                }
                if (VipUtil.isGuest()) {
                    AppRouter.openLogin();
                    return;
                }
                if (task == null || !WelfareManager.isNewUser()) {
                    return;
                }

                if (group != null) {
                    // The label joins the task title with the current button text, so the same
                    // task logs differently per state. taskId() is safe here because task was
                    // checked just above.
                    BookstoreTracker.trackModuleClick(group, group.showName, "", String.valueOf(position + 1), task.title + "" + actionButton.getText().toString(), taskId());
                }

                // Status 2 (completed) and any other value get no action beyond the tracking
                // above.
                if (task.status == -1) {
                    submitTask(task.key, task.taskType);//领取任务
                } else if (task.status == 0) {
                    AppRouter.jump(taskId());//进行中
                } else if (task.status == 1) {
                    receiveTask(task.key);//领取奖励
                }
            }
        });

    }

    /**
     * A null task returns early and leaves every field and text from the previous bind in place.
     * Position 0 shows as "1".
     */
    public void bind(GiftBoard group, GiftBoard.TaskItem task, int position, boolean isLastTask, RefreshListener refreshListener) {
        if (task == null) {
            return;
        }
        this.task = task;
        this.group = group;
        this.position = position;
        this.listener = refreshListener;
        this.dividerView.setVisibility(isLastTask ? VISIBLE : GONE);
        this.dayView.setText(String.valueOf(position + 1));
        this.hiddenDayView.setText(String.valueOf(position + 1));
        this.titleView.setText(task.title);
        this.descView.setText(task.desc);
        // The reward gets a leading "+", so a reward of 20 shows as "+20".
        this.rewardView.setText("+" + task.reward);
        updateButton();
    }

    /**
     * navUrl wins when it is non-empty. Otherwise a pay type of "1" picks boyChannelName and any
     * other pay type picks girlChannelName. The same value serves as the tracking id and as the
     * jump target. Needs task to be non-null.
     */
    private String taskId() {
        return TextUtils.isEmpty(task.navUrl) ? "1".equals(VipUtil.getPayType()) ? task.boyChannelName : task.girlChannelName : task.navUrl;
    }

    /**
     * Status -1 shows receive-task, 0 in-progress, 1 the highlighted claim-reward state, and 2
     * completed in completeTextColor. Any other value leaves the button exactly as it was,
     * including a previous task's look on a reused view.
     */
    private void updateButton() {
        if (task.status == -1) {
            actionButton.setBackground(normalBackground);
            actionButton.setText(ResourceUtil.getString(R.string.new_user_receive_task));
            actionButton.setTextColor(defaultTextColor);
        } else if (task.status == 0) {
            actionButton.setBackground(normalBackground);
            actionButton.setText(ResourceUtil.getString(R.string.new_user_task_ing));
            actionButton.setTextColor(defaultTextColor);
        } else if (task.status == 1) {
            actionButton.setBackground(highlightBackground);
            actionButton.setText(ResourceUtil.getString(R.string.new_user_receive_reward));
            actionButton.setTextColor(highlightTextColor);
        } else if (task.status == 2) {
            actionButton.setBackground(normalBackground);
            actionButton.setText(ResourceUtil.getString(R.string.has_complete));
            actionButton.setTextColor(completeTextColor);
        }
    }

    /**
     * Sends the key as the taskId parameter. The callback reads the view's task field when it
     * fires, which is the task bound at that moment, not necessarily the one that was tapped.
     */
    private void submitTask(String key, int taskType) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.receiveTaskUrl, new ResultCallbackAdapter<Object>() {
            @Override
            public void onResult(Object result, boolean isCache) {
                // The target opens first. Then the local status moves to in-progress (0) without
                // fetching the list again.
                AppRouter.jump(taskId());
                task.status = 0;
                updateButton();
                // Only task types 1 and 2 reset a WelfareManager status. Other types change
                // nothing there.
                if (taskType == 1) {
                    WelfareManager.setReadTaskStatus(0);
                } else if (taskType == 2) {
                    WelfareManager.setLikeTaskStatus(0);
                }
            }
        }, Param.ofType1("taskId", key));
    }

    /**
     * The ToastCallback is built with the receive-failed text. onResult and onError below add
     * tracking and the success path on top of it.
     */
    private void receiveTask(String key) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.taskGiftUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.receive_failed)) {
            @Override
            public void onResult(Object result, boolean isCache) {
                // Tracking, the success toast and the move to status 2 happen only while both
                // group and task are set. The redraw, the listener call and the account refresh
                // below run either way.
                if (group != null && task != null) {
                    BookstoreTracker.trackGiftResult(group.channelId, group.channelName, group.moduleId, "", task.title, task.productId, "", true, "");
                    ToastUtil.showToast(ResourceUtil.getString(R.string.receive_success));
                    task.status = 2;
                }
                updateButton();
                if (listener != null) {
                    listener.refresh();
                }
                // Refreshes the account after the reward is claimed.
                VipUtil.refreshAccount();
            }

            @Override
            public void onError(NetException e) {
                // The parent's error handling runs first. The failure is then logged with the
                // exception message, or an empty string when there is none.
                super.onError(e);
                if (group != null && task != null) {
                    BookstoreTracker.trackGiftResult(group.channelId, group.channelName, group.moduleId, "", task.title, task.productId, "", false, TextUtils.isEmpty(e.msg) ? "" : e.msg);
                }
            }

        }, Param.ofType1("taskId", key));
    }

    /**
     * Supplied through bind and called only after a reward claim succeeds.
     */
    public interface RefreshListener {
        void refresh();
    }
}
