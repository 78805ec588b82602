/*
 * Builds and fills a new-user sign-in and task card: a head view with a countdown and title, a
 * horizontally scrolling row of day rewards, a task header with a completed/total count, and a
 * task list that switches between one task and all tasks. setSignData stores the GiftBoard that
 * every later step reads and changes in place, then fires two separate network requests. The
 * sign-in response rewrites checkInDays and each day's signed flag before updateSignDays rebinds
 * the day row. The task response rewrites each task's status, and the list is then redrawn in the
 * mode chosen by collapsed. signData must be set before any load or redraw, because those paths
 * read it without a null check.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.api.AppConstants;
import net.ellazo.ResultCallbackAdapter;
import app.feed.GiftBoard;
import app.net.SignedNetHelper;
import app.ui.CardBackgroundHelper;
import app.bookstore.util.WelfareManager;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.ui.view.SignTaskCenterView;
import com.dralaro.reader.world.ui.view.SignTaskHeadView;
import com.dralaro.reader.world.ui.view.SignTaskTailView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新用户任务/签到布局 外层带有背景
 *
 */
public class NUserSignTaskItemView extends LinearLayout {
    /**
     * Context passed to the constructor; it creates every child view, including views added later
     * when the data has more items than were built.
     */
    public Context context;
    /**
     * Shared model for the whole card. It is set only through setSignData, read by every bind
     * path, and changed in place by both response handlers (checkInDays, checkedIn, each day's
     * signed flag and each task's status).
     */
    public GiftBoard signData;
    // 网络请求相关
    public AbsNetHelper.RequestHandle signInfoRequest; // 签到数据请求
    /**
     * Both handles are replaced on each request, and the previous one is cancelled first, so at
     * most one request of each kind is held.
     */
    public AbsNetHelper.RequestHandle taskInfoRequest; // 任务数据请求
    public SignTaskHeadView headView; // 时间跟大标题
    public HorizontalScrollView dayScrollView; // 日期item外侧的滑动布局
    public LinearLayout signDayContainer; // 日期Item容器
    public LinearLayout taskHeaderLayout; // 任务跟标题
    /**
     * Shows the number of tasks with status 2, drawn in highlightTextColor once that number is
     * above zero.
     */
    public TextView completeCountView;
    /**
     * Shows the total number of tasks, complete or not.
     */
    public TextView totalCountView;
    // 展开区域
    public LinearLayout taskListContainer;
    public LinearLayout foldLayout; // 收起区域
    /**
     * Default text color; the completed count also uses it while the count is zero.
     */
    public int normalTextColor;
    /**
     * Color of the completed count once at least one task is complete.
     */
    public int highlightTextColor;
    /**
     * Top margin of the task header while the day row is shown; updateSignDays sets the margin to
     * 0 when there are no day items.
     */
    public int headerTopMargin;
    /**
     * Horizontal scroll step per day index, used to bring the first unsigned day into view.
     */
    public int dayItemWidth;
    /**
     * Margin on both sides of each day item, also used as spacing inside the task header.
     */
    public int itemMargin;
    /**
     * Lowest index of a task whose status is not 2, or -1 when every task is complete or there are
     * none; updateProgress recomputes it.
     */
    public int firstUnfinishedIndex = -1;
    /**
     * True while the collapsed layout is shown (only the first unfinished task). expandTasks sets
     * it to false and collapseTasks sets it back to true.
     */
    public boolean collapsed = true;

    /**
     * Builds the whole view tree at once; no data appears until setSignData is called.
     */
    public NUserSignTaskItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Creates the fixed hierarchy: an outer rounded background around an inner padded column,
     * which holds the head view, day scroll row, task header, task list and fold bar in that
     * vertical order. Sizes and colors are read once here, and several are kept in fields for the
     * bind paths.
     */
    private void initViews() {
        int leftPadding = AppConstants.PADDING_HORIZONTAL;
        int verticalPadding = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        itemMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        int foldIconSize = ResourceUtil.getDimen(R.dimen.dp_10);
        int itemSidePadding = ResourceUtil.getDimen(R.dimen.dp_12);
        headerTopMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        int headToContentMargin = ResourceUtil.getDimen(R.dimen.dp_20);
        int foldLayoutHeight = ResourceUtil.getDimen(R.dimen.dp_38);
        int taskHeaderHeight = ResourceUtil.getDimen(R.dimen.dp_52);
        dayItemWidth = ResourceUtil.getDimen(R.dimen.dp_96);
        int foldLayoutWidth = ResourceUtil.getDimen(R.dimen.dp_120);
        int grayTextColor = ResourceUtil.getColor(R.color.Text_40);
        normalTextColor = ResourceUtil.getColor(R.color.Text_80);
        highlightTextColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        int textSizeSmallest = ResourceUtil.getDimen(R.dimen.TextSize_Normal3);
        int textSizeMinor = ResourceUtil.getDimen(R.dimen.TextSize_Normal4);
        int textSizeNormal = ResourceUtil.getDimen(R.dimen.TextSize_Header3);

        setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 卡片背景
        LinearLayout backgroundContainer = new LinearLayout(context);
        backgroundContainer.setOrientation(VERTICAL);
        backgroundContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        backgroundContainer.setBackgroundResource(R.drawable.shape_bg_sign_outside_radius_18);
        addView(backgroundContainer, layoutParams);
        // 内容容器 普通 LinearLayout
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout signTaskLayout = new LinearLayout(context);
        signTaskLayout.setPadding(0, verticalPadding, 0, verticalPadding);
        signTaskLayout.setOrientation(VERTICAL);
        signTaskLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        signTaskLayout.setBackgroundResource(R.drawable.shape_bg_sign_inside_radius_18);
        backgroundContainer.addView(signTaskLayout, contentParams);
        // 头部区域：签到时间与大标题
        headView = new SignTaskHeadView(context);
        signTaskLayout.addView(headView, contentParams);
        // 日期item外侧的滑动布局
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = headToContentMargin;
        dayScrollView = new HorizontalScrollView(context);
        dayScrollView.setHorizontalScrollBarEnabled(false);
        signTaskLayout.addView(dayScrollView, scrollParams);
        // 透明包裹层，用于设置左右padding
        signDayContainer = new LinearLayout(context);
        LayoutParams dayContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        signDayContainer.setOrientation(HORIZONTAL);
        signDayContainer.setPadding(itemSidePadding, 0, itemSidePadding, 0);
        signDayContainer.setLayoutParams(dayContainerParams);
        dayScrollView.addView(signDayContainer);
        // 添加 7 个日期 Item
        for (int i = 0; i < 7; i++) {
            // Seven day items are built up front so the first bind can reuse them; updateSignDays
            // appends more when the data has more days and hides the surplus when it has fewer.
            SignTaskCenterView dayItemView = new SignTaskCenterView(context);
            LayoutParams dayItemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // These are the same side margins that updateSignDays gives to items it appends, so
            // reused and new items line up.
            dayItemParams.leftMargin = dayItemParams.rightMargin = itemMargin;
            signDayContainer.addView(dayItemView, dayItemParams);
        }
        // "任务" 标题头
        LayoutParams taskHeaderParams = new LayoutParams(LayoutParams.MATCH_PARENT, taskHeaderHeight);
        // updateSignDays switches this margin between headerTopMargin and 0, depending on whether
        // any days exist.
        taskHeaderParams.topMargin = headerTopMargin;
        taskHeaderParams.gravity = Gravity.CENTER_VERTICAL;
        taskHeaderLayout = new LinearLayout(context);
        taskHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);
        taskHeaderLayout.setOrientation(HORIZONTAL);
        taskHeaderLayout.setPadding(leftPadding, 0, leftPadding, 0);
        // The whole header row is the tap target that bindClickListeners wires to expand or
        // collapse.
        signTaskLayout.addView(taskHeaderLayout, taskHeaderParams);
        // 名字：新用户任务
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView taskTitleView = new TextView(context);
        taskTitleView.setEllipsize(TextUtils.TruncateAt.END);
        taskTitleView.setSingleLine();
        taskTitleView.setIncludeFontPadding(false);
        taskTitleView.setText(ResourceUtil.getString(R.string.new_user_task));
        taskTitleView.setTextColor(normalTextColor);
        taskTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        taskTitleView.getPaint().setFakeBoldText(true);
        taskHeaderLayout.addView(taskTitleView, titleParams);
        // 任务进度数字
        LayoutParams progressParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 lets the label take all spare space; with end gravity it pushes
        // the counts and arrow to the right edge.
        progressParams.weight = 1;
        progressParams.rightMargin = itemMargin;
        TextView progressLabel = new TextView(context);
        progressLabel.setEllipsize(TextUtils.TruncateAt.END);
        progressLabel.setSingleLine();
        progressLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        progressLabel.setText(ResourceUtil.getString(R.string.has_complete));
        progressLabel.setIncludeFontPadding(false);
        progressLabel.setTextColor(normalTextColor);
        progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMinor);
        taskHeaderLayout.addView(progressLabel, progressParams);

        LayoutParams countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Holds the placeholder "0" until updateProgress writes the real count.
        completeCountView = new TextView(context);
        completeCountView.setEllipsize(TextUtils.TruncateAt.END);
        completeCountView.setSingleLine();
        completeCountView.setText("0");
        completeCountView.setIncludeFontPadding(false);
        completeCountView.setTextColor(normalTextColor);
        completeCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMinor);
        taskHeaderLayout.addView(completeCountView, countParams);
        TextView slashView = new TextView(context);
        slashView.setText("/");
        slashView.setIncludeFontPadding(false);
        slashView.setTextColor(normalTextColor);
        slashView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMinor);
        taskHeaderLayout.addView(slashView, countParams);
        totalCountView = new TextView(context);
        totalCountView.setEllipsize(TextUtils.TruncateAt.END);
        totalCountView.setSingleLine();
        totalCountView.setText("0");
        totalCountView.setIncludeFontPadding(false);
        totalCountView.setTextColor(normalTextColor);
        totalCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMinor);
        taskHeaderLayout.addView(totalCountView, countParams);
        // 任务头部的那个小箭头
        LayoutParams arrowParams = new LayoutParams(itemSidePadding, itemSidePadding);
        arrowParams.leftMargin = itemMargin;
        ImageView arrowView = new ImageView(context);
        arrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, normalTextColor));
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        taskHeaderLayout.addView(arrowView, arrowParams);

        // 展开的任务文案布局
        LayoutParams tailParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Holds one SignTaskTailView per task index, created on demand by the expand and collapse
        // paths.
        taskListContainer = new LinearLayout(context);
        taskListContainer.setOrientation(VERTICAL);
        signTaskLayout.addView(taskListContainer, tailParams);
        // 折叠布局
        LayoutParams foldParams = new LayoutParams(foldLayoutWidth, foldLayoutHeight);
        foldLayout = new LinearLayout(context);
        foldLayout.setOrientation(HORIZONTAL);
        foldLayout.setGravity(Gravity.CENTER);
        // Hidden at the start because the view begins collapsed; only expandTasks shows it, and
        // only when tasks exist.
        foldLayout.setVisibility(GONE);
        signTaskLayout.addView(foldLayout, foldParams);
        // 收起文案
        LayoutParams foldTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        foldTextParams.rightMargin = itemMargin;
        TextView foldLabel = new TextView(context);
        foldLabel.setText(ResourceUtil.getString(R.string.fold));
        foldLabel.setIncludeFontPadding(false);
        foldLabel.setTextColor(grayTextColor);
        foldLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmallest);
        foldLayout.addView(foldLabel, foldTextParams);
        // 收起箭头
        LayoutParams foldArrowParams = new LayoutParams(foldIconSize, foldIconSize);
        ImageView foldArrowView = new ImageView(context);
        foldArrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_up, grayTextColor));
        foldArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        foldLayout.addView(foldArrowView, foldArrowParams);

        // Listeners are attached last, after the header and fold views they refer to exist.
        bindClickListeners();
    }

    /** 绑定任务标题与折叠按钮的点击事件 */
    private void bindClickListeners() {
        // The header toggles between modes. While collapsed is true, a click opens
        // the full list.
        taskHeaderLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (collapsed) {
                    expandTasks();
                    return;
                }
                collapseTasks();
            }
        });

        // The fold bar only acts in the full-list mode (collapsed false). There it returns to the
        // one-task view.
        foldLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (!collapsed) {
                    collapseTasks();
                }
            }
        });
    }

    /**
     * Counts tasks with status 2 as complete and finds the first unfinished one. Because the walk
     * runs from the end, the last assignment wins and firstUnfinishedIndex ends at the lowest
     * unfinished index: statuses [2, 0, 1] give 1 complete of 3 and index 1. It assumes taskItems
     * is non-null; both callers check that first.
     */
    private void updateProgress() {
        int taskCount = signData.taskItems.size();
        // Reset so that a list where every task is complete leaves -1.
        this.firstUnfinishedIndex = -1;
        int completeNum = 0;
        for (int i = taskCount - 1; i >= 0; i--) {
            if (signData.taskItems.get(i).status == 2) {
                completeNum++;
            } else {
                firstUnfinishedIndex = i;
            }
        }
        completeCountView.setTextColor(completeNum == 0 ? normalTextColor : highlightTextColor);
        completeCountView.setText(String.valueOf(completeNum));
        totalCountView.setText(String.valueOf(taskCount));
    }
    /**
     * Shows every task. With no tasks it hides the header, list and fold bar. Otherwise it rebinds
     * one view per task, reusing children by index, appending a view when there are more tasks
     * than children and hiding children past the task count. For example, 3 tasks with 5 existing
     * children bind 0 to 2 and hide 3 and 4.
     */
    private void expandTasks() {
        collapsed = false;
        // Set before the empty check, which hides the fold bar again when there are no tasks.
        foldLayout.setVisibility(VISIBLE);
        ArrayList<GiftBoard.TaskItem> taskItems = signData.taskItems;
        if (taskItems == null || taskItems.size() <= 0) {
            taskHeaderLayout.setVisibility(GONE);
            taskListContainer.setVisibility(GONE);
            foldLayout.setVisibility(GONE);
        } else {
            taskHeaderLayout.setVisibility(VISIBLE);
            taskListContainer.setVisibility(VISIBLE);
            updateProgress();
            int taskCount = signData.taskItems.size();
            // Runs to the larger of the task count and the child count, so one pass both binds the
            // needed views and hides leftovers.
            for (int i = 0, count = Math.max(taskCount, taskListContainer.getChildCount()); i < count; i++) {
                if (i < taskCount) {
                    GiftBoard.TaskItem taskItem = signData.taskItems.get(i);
                    View taskView = taskListContainer.getChildAt(i);
                    if (taskView != null) {
                        // 设置数据
                        SignTaskTailView view = (SignTaskTailView) taskListContainer.getChildAt(i);
                        // Views after the first get true as the fourth argument; collapseTasks
                        // always passes false for its single view.
                        view.bind(signData, taskItem, i, i > 0, tailClickListener);
                        view.setVisibility(VISIBLE);
                    } else {
                        SignTaskTailView view = new SignTaskTailView(context);
                        view.bind(signData, taskItem, i, i > 0, tailClickListener);
                        taskListContainer.addView(view);
                    }
                } else {
                    View view = taskListContainer.getChildAt(i);
                    if (view == null) {
                        break;
                    }
                    view.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Given to every task view. It checks collapsed without changing it, so it only redraws the
     * list in the mode already shown.
     */
    public SignTaskTailView.RefreshListener tailClickListener = () -> {
        if (collapsed) {
            collapseTasks();
        } else {
            expandTasks();
        }
    };

    /**
     * Given to every day view; a refresh from any day re-requests sign-in data, which then rebinds
     * the whole row.
     */
    public SignTaskCenterView.RefreshListener centerClickListener = () -> requestSignInfo();

    /**
     * Shows only the first unfinished task. Every child is hidden, then the child at
     * firstUnfinishedIndex is rebound and shown; if that index has no child yet, a new view is
     * appended. When every task is complete, nothing stays visible under the header.
     */
    private void collapseTasks() {
        collapsed = true;
        foldLayout.setVisibility(GONE);
        ArrayList<GiftBoard.TaskItem> taskItems = signData.taskItems;
        if (taskItems == null || taskItems.size() <= 0) {
            // 隐藏任务
            taskHeaderLayout.setVisibility(GONE);
            taskListContainer.setVisibility(GONE);
        } else {
            taskHeaderLayout.setVisibility(VISIBLE);
            taskListContainer.setVisibility(VISIBLE);
            updateProgress();
            for (int i = 0, tailCount = taskListContainer.getChildCount(); i < tailCount; i++) {
                if (taskListContainer.getChildAt(i) != null) {
                    taskListContainer.getChildAt(i).setVisibility(GONE);
                }
            }
            // -1 means no unfinished task, so only the header and counts remain.
            if (firstUnfinishedIndex != -1) {
                SignTaskTailView selView = null;
                // 添加第一个未完成的任务
                if (firstUnfinishedIndex < taskListContainer.getChildCount()
                        && taskListContainer.getChildAt(firstUnfinishedIndex) != null) {
                    selView = (SignTaskTailView) taskListContainer.getChildAt(firstUnfinishedIndex);
                    selView.bind(signData, signData.taskItems.get(firstUnfinishedIndex), firstUnfinishedIndex, false, tailClickListener);
                    selView.setVisibility(VISIBLE);
                }
                // Reached when the list has no child at firstUnfinishedIndex, for instance on the
                // first collapse before any expand has built views.
                if (selView == null) {
                    selView = new SignTaskTailView(context);
                    selView.bind(signData, signData.taskItems.get(firstUnfinishedIndex), firstUnfinishedIndex, false, tailClickListener);
                    taskListContainer.addView(selView);
                }
            }
        }
    }

    /**
     * Rebinds the day row from signData.dayItems with the same reuse, append and hide pass as the
     * task list, then scrolls to the first unsigned day. With no days, the head view and scroll
     * row are hidden and the task header loses its top margin, so it sits at the top of the card.
     */
    private void updateSignDays() {
        ArrayList<GiftBoard.GiftItem> dayItems = signData.dayItems;
        if (dayItems == null || dayItems.size() <= 0) {
            dayScrollView.setVisibility(GONE);
            headView.setVisibility(GONE);
            ((LayoutParams) taskHeaderLayout.getLayoutParams()).topMargin = 0;
        } else {
            dayScrollView.setVisibility(VISIBLE);
            headView.setVisibility(VISIBLE);
            ((LayoutParams) taskHeaderLayout.getLayoutParams()).topMargin = headerTopMargin;

            int dayCount = signData.dayItems.size();
            for (int i = 0, count = Math.max(dayCount, signDayContainer.getChildCount()); i < count; i++) {
                if (i < dayCount) {
                    GiftBoard.GiftItem giftItem = signData.dayItems.get(i);
                    View dayItemView = signDayContainer.getChildAt(i);
                    if (dayItemView != null) {
                        // 设置数据
                        SignTaskCenterView view = (SignTaskCenterView) signDayContainer.getChildAt(i);
                        // Each day receives the current checkInDays and the head view's
                        // countdown-zero state, so both must be up to date before this runs.
                        view.bind(signData, giftItem, i, signData.checkInDays, centerClickListener, headView.isCountdownZero());
                        view.setVisibility(VISIBLE);
                    } else {
                        SignTaskCenterView view = new SignTaskCenterView(context);
                        view.bind(signData, giftItem, i, signData.checkInDays, centerClickListener, headView.isCountdownZero());
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.leftMargin = params.rightMargin = itemMargin;
                        signDayContainer.addView(view, params);
                    }
                } else {
                    View view = signDayContainer.getChildAt(i);
                    if (view == null) {
                        break;
                    }
                    view.setVisibility(GONE);
                }
            }

            // 计算默认滑动到的位置
            int position = 0;
            // Walks backwards so the lowest unsigned index wins; if all days are signed, position
            // stays 0. For example, 7 days with checkInDays 3 mark days 0 to 2 signed, so position
            // is 3 and the row scrolls to 3 * dayItemWidth.
            for (int i = dayCount - 1; i >= 0; i--) {
                GiftBoard.GiftItem giftItem = signData.dayItems.get(i);
                if (!giftItem.signed) {
                    position = i;
                }
            }
            dayScrollView.smoothScrollTo(dayItemWidth * position, 0);
        }
    }

    /**
     * Only cancels the head view's countdown timer; nothing is rebound here.
     */
    public void refreshHeadView() {
        headView.cancelTimer();
    }

    /**
     * Fires both requests at the same time without waiting on either; each response or error
     * redraws its own section.
     */
    public void loadData() {
        requestSignInfo();
        requestTaskInfo();
    }

    /**
     * 签到数据
     */
    private void requestSignInfo() {
        // Cancels the earlier sign-in request so only one is held at a time.
        if (signInfoRequest != null) {
            signInfoRequest.cancel();
        }

        signInfoRequest = SignedNetHelper.getInstance().get(ApiEndpoints.checkInDataUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException e) {
                // On failure the day row is still rebound from whatever signData already holds.
                updateSignDays();
            }

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                // A missing key counts as 0 days.
                signData.checkInDays = data.optInt("checkInDays", 0);
                for (int i = 0; signData.dayItems != null && i < signData.dayItems.size(); i++) {
                    GiftBoard.GiftItem giftItem = signData.dayItems.get(i);
                    // The signed flags use the count before the checkIn adjustment below: with
                    // checkInDays 3, days 0 to 2 are marked signed.
                    giftItem.signed = i < signData.checkInDays;
                }
                signData.checkedIn = data.optBoolean("checkIn", false);
                if (signData.checkedIn) {
                    // 如果领取了 天数减一改为领取前的天数
                    if (signData.checkInDays < 7) {
                        // When checkIn is true and the count is below 7, the stored count drops by
                        // one, clamped at 0, before the day views see it. So 3 becomes 2 and 0
                        // stays 0, while 7 is left unchanged.
                        signData.checkInDays = signData.checkInDays - 1;
                        if (signData.checkInDays < 0) {
                            signData.checkInDays = 0;
                        }
                    }
                }
                // Runs only after every field above is updated, so the views see the final values.
                updateSignDays();
            }
        });
    }

    /**
     * 任务数据
     */
    public void requestTaskInfo() {
        // Cancels the earlier task request so only one is held at a time.
        if (taskInfoRequest != null) {
            taskInfoRequest.cancel();
        }

        taskInfoRequest = SignedNetHelper.getInstance().get(ApiEndpoints.taskDataUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException e) {
                // On failure the list is redrawn in the current mode from the statuses already
                // stored.
                if (collapsed) {
                    collapseTasks();
                } else {
                    expandTasks();
                }
            }

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                // Without data or task items no status changes, but the list is still redrawn
                // below.
                if (data != null && signData.taskItems != null) {
                    for (GiftBoard.TaskItem taskItem : signData.taskItems) {
                        // A task whose key is absent gets -1; statuses -1 and 2 skip the local
                        // overrides below.
                        int status = data.optInt(taskItem.key, -1);
                        taskItem.status = status;
                        if (status != 2 && status != -1) {
                            // For any other status, a like task (type 2) or read task (type 1)
                            // that WelfareManager records as done is set to 1, and the resulting
                            // status for that type is written back to WelfareManager.
                            if (taskItem.taskType == 2 && WelfareManager.isLikeTaskDone()) {
                                taskItem.status = 1;
                            }
                            if (taskItem.taskType == 1 && WelfareManager.isReadTaskDone()) {
                                taskItem.status = 1;
                            }
                            if (taskItem.taskType == 2) {
                                WelfareManager.setLikeTaskStatus(taskItem.status);
                            }
                            if (taskItem.taskType == 1) {
                                WelfareManager.setReadTaskStatus(taskItem.status);
                            }
                        }
                    }
                }

                // Redraws in whichever mode is active, using the statuses just updated.
                if (collapsed) {
                    collapseTasks();
                } else {
                    expandTasks();
                }
            }
        });
    }

    /**
     * Starts the head view's countdown from signData; setSignData calls this right after loadData.
     */
    public void updateHead() {
        headView.startCountdown(signData);
    }

    /**
     * Reloads both requests only when the head view has no countdown timer, then passes signData
     * to the head view's start-if-idle method in either case.
     */
    public void reload() {
        // 倒计时未启动时，重新请求所有数据
        if (this.headView.countDownTimer == null) {
            loadData();
        }
        this.headView.startCountdownIfIdle(signData);
    }

    /**
     * Entry point for binding. A null GiftBoard is ignored and the previous data stays shown.
     * Otherwise it stores the data, applies the card style and head title, fires both requests and
     * starts the countdown; the day and task sections are redrawn only when the responses or
     * errors arrive.
     */
    public void setSignData(GiftBoard data) {
        if (data == null) {
            return;
        }
        this.signData = data;
        CardBackgroundHelper.applyCardStyle(data, this);
        headView.bindTitle(data);
        loadData();
        updateHead();
    }
}
