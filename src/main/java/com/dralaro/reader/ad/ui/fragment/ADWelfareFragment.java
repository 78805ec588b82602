/*
 * Builds and runs the welfare center screen. buildContentView creates the whole view tree in code:
 * the coupon menu, a card with the sign-in block and the daily task list, and a rule link. It
 * keeps the parts that later change in public fields. onCreateView wraps that tree in a
 * BasePageView, adds a title-bar action that opens the coupon record page, and wires pull refresh
 * and click listeners to the presenter and router. All data lives in mPresenter: bindData reads
 * its flags and counts to show or hide sections, fill the coupon text and rebuild the task rows.
 * Data is reloaded through mPresenter.refresh() on each resume, on pull refresh and on message
 * 1013, and task row countdowns are cancelled before rows are discarded and on destroy.
 */
package com.dralaro.reader.ad.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.ad.ui.view.WeekSignView;
import com.dralaro.reader.ad.ui.view.WelfareTaskView;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.view.MenuWithAccount;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.api.AppConstants;
import presenter.WelfarePresenter;
import app.reward.ReaderRewardHelper;
import app.permission.AppRouter;
import app.ui.state.ViewConfig;
import app.titlebar.TitleBarItem;
import app.ui.FontUtil;
import app.ui.ImageHelper;

/**
 * 福利中心页
 */
public class ADWelfareFragment extends BaseFragment<WelfarePresenter> {
    /**
     * Wraps the built content view and is created in onCreateView after buildContentView, so it
     * stays null until then; reloadPage and bindData go through it.
     */
    public BasePageView pageView;

    /**
     * Header row for the user's read coupons; bindData writes VipUtil.getCount() into it, and
     * bindClickListeners hooks its icon to a tip dialog.
     */
    public MenuWithAccount couponMenu;

    /**
     * Holds both the sign-in block and the daily task block; bindData hides it only when both
     * showCoupon and showTasks are false.
     */
    public LinearLayout couponCard;
    public BKNTextView titleText;
    public BKNTextView descText;
    /**
     * Groups the week view, divider and sign row, so bindData can hide the whole sign-in block
     * with one visibility change.
     */
    public LinearLayout signContainer;
    public WeekSignView weekSignView;
    public BKNTextView ticketCountText;
    /**
     * updateCouponInfo switches its text, color and background between the signed and unsigned
     * look; clicks call mPresenter.sign().
     */
    public BKNTextView signButton;

    public BKNTextView dailyTaskText;
    /**
     * Holds only WelfareTaskView children, one per presenter task; markTaskReceived,
     * refreshTaskList and onDestroy cast each child to that type.
     */
    public LinearLayout taskContainer;

    public BKNTextView ruleText;
    /**
     * Resolved in buildContentView and used by updateCouponInfo to highlight counts, so it is zero
     * until the view has been built.
     */
    public int orangeColor;

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.welfare_center);
    }

    @Override
    public String getPageName() {
        return "福利中心页";
    }

    /**
     * Creates every view in code instead of inflating a layout, and assigns the public fields that
     * bindData, updateCouponInfo and bindClickListeners read, so it must run before any of them.
     * The nesting is contentLayout, then the scroll view, then the center column. The center
     * column holds the coupon menu, the coupon card and the rule text. The card holds the title,
     * description, sign container, daily task heading and task list, in that order.
     */
    private View buildContentView() {
        int signButtonPadding = ResourceUtil.getDimen(R.dimen.dp_29);
        int couponCardBottomPadding = ResourceUtil.getDimen(R.dimen.dp_33);
        orangeColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new BKNScrollView(getContext());
        scrollView.setPadding(AppConstants.PAGE_PADDING, AppConstants.PAGE_PADDING_VERTICAL, AppConstants.PAGE_PADDING, AppConstants.PAGE_PADDING_VERTICAL);
        contentLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout center = new LinearLayout(getContext());
        center.setOrientation(LinearLayout.VERTICAL);
        // center is the scroll view's only direct child, as ScrollView allows just one; every
        // other section is added to center instead.
        scrollView.addView(center, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 我的阅读券
        couponMenu = new MenuWithAccount(getContext(), R.drawable.ic_ad_ticket, ResourceUtil.getString(R.string.my_read_coupon_num), true, true);
        center.addView(couponMenu);

        // 阅读券卡片容器

        couponCard = new LinearLayout(getContext());
        couponCard.setPadding(AppConstants.CARD_PADDING_HORIZONTAL, AppConstants.CARD_PADDING_TOP, AppConstants.CARD_PADDING_HORIZONTAL, couponCardBottomPadding);
        couponCard.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_12));
        couponCard.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        center.addView(couponCard, cardParams);
        // 主标题
        titleText = new BKNTextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_TITLE);
        titleText.setTextColor(AppConstants.COLOR_TEXT_PRIMARY);
        titleText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        couponCard.addView(titleText, titleParams);

        // 副标题
        descText = new BKNTextView(getContext());
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_BODY);
        descText.setTextColor(AppConstants.COLOR_TEXT_SECONDARY);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = AppConstants.PAGE_PADDING_VERTICAL;
        couponCard.addView(descText, descParams);

        // 签到容器
        signContainer = new LinearLayout(getContext());
        signContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_brancolor_other_orange_b_12));
        signContainer.setOrientation(LinearLayout.VERTICAL);
        signContainer.setPadding(AppConstants.CARD_PADDING_HORIZONTAL, AppConstants.SIGN_PADDING_TOP, AppConstants.CARD_PADDING_HORIZONTAL, AppConstants.SIGN_PADDING_BOTTOM);
        LinearLayout.LayoutParams signContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        signContainerParams.topMargin = AppConstants.CARD_PADDING_TOP;
        signContainerParams.bottomMargin = AppConstants.SIGN_MARGIN_BOTTOM;
        couponCard.addView(signContainer, signContainerParams);

        // 本周签到
        weekSignView = new WeekSignView(getContext());
        weekSignView.setPadding(AppConstants.ITEM_SPACING, 0, AppConstants.ITEM_SPACING, 0);
        // The week row gets a fixed dp_28 height rather than wrapping its content.
        int weekSignHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        LinearLayout.LayoutParams weekSignViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, weekSignHeight);
        signContainer.addView(weekSignView, weekSignViewParams);

        // 分隔线
        View line = new View(getContext());
        line.setBackgroundColor(AppConstants.COLOR_DIVIDER);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_0_5));
        // The divider's top margin reuses SIGN_PADDING_BOTTOM, the same constant that sets the
        // side of the square ticket icon below.
        lineParams.topMargin = AppConstants.SIGN_PADDING_BOTTOM;
        signContainer.addView(line, lineParams);

        // 签到按钮行
        LinearLayout signRow = new LinearLayout(getContext());
        signRow.setOrientation(LinearLayout.HORIZONTAL);
        signRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams signRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        signRowParams.topMargin = AppConstants.CARD_PADDING_HORIZONTAL;
        signContainer.addView(signRow, signRowParams);

        // 券图标
        AppCompatImageView ticketIcon = new BKNImageView(getContext());
        ticketIcon.setImageDrawable(ImageHelper.getVectorDrawable(R.drawable.ic_ad_ticket));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppConstants.SIGN_PADDING_BOTTOM, AppConstants.SIGN_PADDING_BOTTOM);
        signRow.addView(ticketIcon, iconParams);

        // 加二券
        ticketCountText = new BKNTextView(getContext());
        // Placeholder shown only until updateCouponInfo replaces it with "+" and
        // mPresenter.rewardCount, e.g. "+3" for a reward of 3.
        ticketCountText.setText("+2");
        ticketCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN17));
        ticketCountText.setTextColor(AppConstants.COLOR_TEXT_PRIMARY);
        FontUtil.applyFont(ticketCountText);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countParams.leftMargin = AppConstants.ITEM_SPACING;
        signRow.addView(ticketCountText, countParams);

        // 券标题
        BKNTextView signTitle = new BKNTextView(getContext());
        signTitle.setText(ResourceUtil.getString(R.string.ad_ticket_title));
        signTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_LABEL);
        signTitle.setTextColor(AppConstants.COLOR_TEXT_PRIMARY);
        // Width 0 with weight 1 lets the title take all the space left in the row, which pushes
        // signButton to the right edge whatever the title's length.
        LinearLayout.LayoutParams signTitleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        signTitleParams.leftMargin = AppConstants.ITEM_SPACING;
        signRow.addView(signTitle, signTitleParams);

        // 签到按钮
        signButton = new BKNTextView(getContext());
        signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_BODY);
        // Only size and padding are set here; text, color and background come from
        // updateCouponInfo, so the button is blank until bindData runs with showCoupon set.
        signButton.setPadding(signButtonPadding, AppConstants.BUTTON_PADDING_VERTICAL, signButtonPadding, AppConstants.BUTTON_PADDING_VERTICAL);
        LinearLayout.LayoutParams signButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        signButtonParams.leftMargin = AppConstants.ITEM_SPACING;
        signRow.addView(signButton, signButtonParams);

        // 每日任务
        dailyTaskText = new BKNTextView(getContext());
        dailyTaskText.setText(ResourceUtil.getString(R.string.daily_task));
        dailyTaskText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_SUBTITLE);
        dailyTaskText.setTextColor(AppConstants.COLOR_TEXT_PRIMARY);
        dailyTaskText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams dailyTaskParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        couponCard.addView(dailyTaskText, dailyTaskParams);

        // 每日任务列表
        taskContainer = new LinearLayout(getContext());
        // Starts empty; only refreshTaskList adds rows to it.
        taskContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams taskContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        couponCard.addView(taskContainer, taskContainerParams);

        // 规则说明
        ruleText = new BKNTextView(getContext());
        int rightNum = ResourceUtil.getDimen(R.dimen.dp_19);
        ruleText.setPadding(rightNum, ResourceUtil.getDimen(R.dimen.dp_21), rightNum, ResourceUtil.getDimen(R.dimen.dp_21));
        ruleText.setText(ResourceUtil.getString(R.string.ad_rule));
        ruleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_SMALL);
        ruleText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));

        VectorDrawable rightArrow = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Reading_Text_80));
        // setCompoundDrawables draws a drawable at its own bounds, so the arrow is given an
        // explicit square of CARD_PADDING_TOP per side; without setBounds it would have no size.
        rightArrow.setBounds(0, 0, AppConstants.CARD_PADDING_TOP, AppConstants.CARD_PADDING_TOP);
        ruleText.setCompoundDrawables(null, null, rightArrow, null);
        ruleText.setCompoundDrawablePadding(AppConstants.ITEM_SPACING);
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the text wraps its content, this gravity centers the rule link horizontally
        // inside the vertical center column.
        ruleParams.gravity = Gravity.CENTER_HORIZONTAL;
        center.addView(ruleText, ruleParams);

        return contentLayout;
    }

    @SuppressLint("SetTextI18n")
    private void updateCouponInfo() {
        String titleStr = ResourceUtil.getString(R.string.sign_read_coupon_title, mPresenter.couponCount);
        titleText.setText(FontUtil.highlight(titleStr, String.valueOf(mPresenter.couponCount), orangeColor));

        String descStr = ResourceUtil.getString(R.string.sign_read_coupon_des, mPresenter.couponLimit);
        descText.setText(FontUtil.highlight(descStr, String.valueOf(mPresenter.couponLimit), orangeColor));

        // Hands the signed days, the current day and today's flag to the week view, which draws
        // them.
        weekSignView.setSignState(mPresenter.signedDays, mPresenter.currentDay, mPresenter.todaySigned);

        ticketCountText.setText("+" + mPresenter.rewardCount);

        // Signed shows sign_already with COLOR_DIVIDER text on the content card shape; unsigned
        // shows sign with COLOR_BUTTON_TEXT on the orange shape. The click listener stays attached
        // in both states.
        if (mPresenter.todaySigned) {
            signButton.setText(ResourceUtil.getString(R.string.sign_already));
            signButton.setTextColor(AppConstants.COLOR_DIVIDER);
            signButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_24));
        } else {
            signButton.setText(ResourceUtil.getString(R.string.sign));
            signButton.setTextColor(AppConstants.COLOR_BUTTON_TEXT);
            signButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_brancolor_other_orange_d_radius));
        }
    }

    /**
     * Passes the task id to every row and lets each WelfareTaskView act on it; rows are not looked
     * up by id. If the container is null or empty, nothing happens.
     */
    public void markTaskReceived(int taskId) {
        if (taskContainer != null && taskContainer.getChildCount() > 0) {
            for (int i = 0; i < taskContainer.getChildCount(); i++) {
                WelfareTaskView view = (WelfareTaskView) taskContainer.getChildAt(i);
                view.markTaskReceived(taskId);
            }
        }
    }

    /**
     * Rebuilds all rows from mPresenter.taskList. Old rows' countdowns are cancelled before
     * removeAllViews, since removed rows would otherwise keep their timers running. Unlike
     * markTaskReceived, it has no null check, so buildContentView must have run.
     */
    public void refreshTaskList() {
        for (int i = 0; i < taskContainer.getChildCount(); i++) {
            ((WelfareTaskView) taskContainer.getChildAt(i)).cancelCountDown();
        }
        taskContainer.removeAllViews();
        // 先添加 received 为假或 progress 与 total 不等的任务
        for (int i = 0; i < mPresenter.taskList.size(); i++) {
            ViewConfig taskInfo = mPresenter.taskList.get(i);
            if (!taskInfo.received || taskInfo.progress != taskInfo.total) {
                WelfareTaskView taskView = new WelfareTaskView(getContext());
                // Each row gets the presenter along with its own task data.
                taskView.bindTask(mPresenter, taskInfo);
                taskContainer.addView(taskView);
            }
        }

        // 再添加其余任务
        for (int i = 0; i < mPresenter.taskList.size(); i++) {
            ViewConfig taskInfo = mPresenter.taskList.get(i);
            if (taskInfo.received && taskInfo.progress == taskInfo.total) {
                WelfareTaskView taskView = new WelfareTaskView(getContext());
                taskView.bindTask(mPresenter, taskInfo);
                taskContainer.addView(taskView);
            }
        }
    }

    /**
     * Despite its name, this only switches pageView to its error state; no data is requested here.
     */
    public void reloadPage() {
        pageView.showError();
    }

    /**
     * Clears the empty state, then sets each section's visibility from its own flag. For example,
     * showCoupon false with showTasks true keeps the card visible with only the daily task heading
     * and list. Coupon text and task rows are refilled only for sections that are shown. The
     * coupon menu amount is updated from VipUtil.getCount() whatever the flags.
     */
    public void bindData() {
        pageView.setEmptyState(false);
        // 阅读券卡片显示/隐藏
        couponCard.setVisibility(mPresenter.showCoupon || mPresenter.showTasks ? View.VISIBLE : View.GONE);
        if (mPresenter.showCoupon) {
            titleText.setVisibility(View.VISIBLE);
            descText.setVisibility(View.VISIBLE);
            signContainer.setVisibility(View.VISIBLE);
            updateCouponInfo();
        } else {
            titleText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            signContainer.setVisibility(View.GONE);
        }
        // 任务卡片显示/隐藏
        if (mPresenter.showTasks) {
            dailyTaskText.setVisibility(View.VISIBLE);
            taskContainer.setVisibility(View.VISIBLE);
            refreshTaskList();
        } else {
            dailyTaskText.setVisibility(View.GONE);
            taskContainer.setVisibility(View.GONE);
        }
        couponMenu.setAmount(VipUtil.getCount());
    }

    /**
     * Called once from onCreateView after buildContentView, because it needs signButton,
     * couponMenu and ruleText. Each listener is an OnAvoidQuickClickListener.
     */
    public void bindClickListeners() {
        signButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                mPresenter.sign();
            }
        });
        couponMenu.setIconClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                ReaderRewardHelper.showTipDialogDefault("brinotro_read_coupon");
            }
        });
        ruleText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                AppRouter.openAdRule();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // A message with what 1013 triggers a presenter refresh and counts as handled. Because of
        // the short-circuit ||, the superclass never receives that message, while every other
        // message falls through to super.handleMessage.
        switch (msg.what) {
            case 1013:
                mPresenter.refresh();
                result = true;
                break;
            default:
                break;
        }
        return result || super.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The content tree is built first because BasePageView takes it as its content, and the
        // listeners bound below need its fields.
        View contentView = buildContentView();
        pageView = new BasePageView(getContext(), true, true, contentView, false, false);

        // 阅读券记录按钮
        TitleBarItem<BKNTextView> readCouponRecordItem = new TitleBarItem<BKNTextView>() {
            @Override
            public BKNTextView createView() {
                BKNTextView textView = new BKNTextView(ADWelfareFragment.this.getContext());
                textView.setTextColor(AppConstants.COLOR_TEXT_PRIMARY);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_TITLE_BAR);
                textView.setText(ResourceUtil.getString(R.string.read_coupon_record_title));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(AppConstants.PAGE_PADDING, 0, AppConstants.PAGE_PADDING, 0);
                textView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        AppRouter.openReadCouponRecord();
                    }
                });
                return textView;
            }
        };

        pageView.getTitleBar().addAction(readCouponRecordItem);
        // Pull refresh uses the same mPresenter.refresh() as onResume and message 1013.
        pageView.setRefreshListener(() -> mPresenter.refresh());
        bindClickListeners();
        return pageView;
    }

    @Override
    public void onDestroy() {
        // Stops each task row's countdown when the fragment is destroyed, so no timer keeps
        // running against views that are gone. Like markTaskReceived, it relies on every child
        // being a WelfareTaskView.
        if (taskContainer != null && taskContainer.getChildCount() > 0) {
            for (int i = 0; i < taskContainer.getChildCount(); i++) {
                WelfareTaskView view = (WelfareTaskView) taskContainer.getChildAt(i);
                view.cancelCountDown();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (VipUtil.isGuest()) {
            finish();
        }
        mPresenter.refresh();
    }
}
