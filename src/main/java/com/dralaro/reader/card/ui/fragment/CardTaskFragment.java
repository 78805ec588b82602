/*
 * Shows the card task page: a scrolling column with a daily-task card and a common-task card. Each
 * card is a rounded container whose first child is a title and whose later children are task rows.
 * The presenter holds both task lists. It is asked for data on every resume and on each refresh
 * from the page view. When refreshTaskLists runs, it matches the rows to those lists, reuses
 * existing views, and shows the empty state when both lists are empty. On destroy, a nonzero
 * cardMoney from the presenter is set as the activity result.
 */
package com.dralaro.reader.card.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.CardTaskView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import model.CardTask;

import background.CardBackgrounds;

import presenter.CardTaskPresenter;

import app.permission.ToastUtil;

import constants.UiConstants;

public class CardTaskFragment extends BaseFragment<CardTaskPresenter> {
    public static final String FROM_MINE_KEY = "FROM_MINE";

    public BasePageView pageView;
    /**
     * Both containers keep their title at child index 0, so task row i lives at child i + 1;
     * refreshTaskLists depends on this layout.
     */
    public LinearLayout dayContainer;
    public LinearLayout commonContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The page view wraps the scroll content built below. loadData only installs the refresh
        // listener; the first request comes from onResume, which runs after this method.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.card_task_list));
        loadData();
        return pageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 卡牌数量有变化时回传给上一页
        if (mPresenter.cardMoney != 0) {
            Intent intent = new Intent();
            intent.putExtra("cardMoney", mPresenter.cardMoney);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the page returns to the foreground, which also serves as the initial
        // load.
        mPresenter.requestData();
    }

    private View createContentView() {
        ScrollView scrollView = new BKNScrollView(getContext());
        scrollView.setBackground(CardBackgrounds.createPageBackground());
        // Top padding equals the status bar plus the title bar height, so the first card starts
        // below the page view's title bar.
        scrollView.setPadding(0, UiConstants.statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height), 0, 0);
        scrollView.setVerticalScrollBarEnabled(false);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.contentMargin;
        scrollView.addView(linearLayout, layoutParams);

        // day
        dayContainer = new LinearLayout(getContext());
        dayContainer.setPadding(UiConstants.horizontalPadding, UiConstants.verticalPadding, UiConstants.horizontalPadding, UiConstants.verticalPadding);
        dayContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        dayContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dayContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dayContainerParams.bottomMargin = UiConstants.contentMargin;
        linearLayout.addView(dayContainer, dayContainerParams);
        BKNTextView dayTitle = new BKNTextView(getContext());
        dayTitle.setPadding(0, UiConstants.innerPadding, 0, UiConstants.horizontalPadding);
        dayTitle.getPaint().setFakeBoldText(true);
        dayTitle.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        dayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        dayTitle.setText(ResourceUtil.getString(R.string.card_task_day));
        LinearLayout.LayoutParams dayTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dayContainer.addView(dayTitle, dayTitleParams);

        // common
        commonContainer = new LinearLayout(getContext());
        commonContainer.setPadding(UiConstants.horizontalPadding, UiConstants.verticalPadding, UiConstants.horizontalPadding, UiConstants.verticalPadding);
        commonContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        commonContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams commonContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commonContainerParams.bottomMargin = UiConstants.bottomMargin;
        linearLayout.addView(commonContainer, commonContainerParams);
        BKNTextView commonTitle = new BKNTextView(getContext());
        commonTitle.setPadding(0, UiConstants.innerPadding, 0, UiConstants.horizontalPadding);
        commonTitle.getPaint().setFakeBoldText(true);
        commonTitle.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        commonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        commonTitle.setText(ResourceUtil.getString(R.string.card_task_common));
        LinearLayout.LayoutParams commonTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commonContainer.addView(commonTitle, commonTitleParams);

        return scrollView;
    }

    private void loadData() {
        pageView.setRefreshListener(() -> {
            // With no usable network the refresh is abandoned with a toast and hideLoading, and
            // the presenter is not asked for data.
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                CardTaskFragment.this.hideLoading();
                return;
            }
            // 请求数据
            mPresenter.requestData();
        });
    }


    public void hideLoading() {
        // Hides the empty view of the page's composite view; here only the offline refresh path
        // calls it.
        pageView.getCompositeView().hideEmpty();
    }

    public void refreshTaskLists() {
        boolean dayListHidden = false;
        boolean commonListHidden = false;

        // A null or empty list hides the whole card, title included.
        if (mPresenter.dayTasks == null || mPresenter.dayTasks.size() <= 0) {
            dayListHidden = true;
            dayContainer.setVisibility(View.GONE);
        } else {
            dayContainer.setVisibility(View.VISIBLE);
            int taskCount = mPresenter.dayTasks.size();
            // The loop covers every task and every existing row. With 2 tasks and 4 old rows (5
            // children) it runs 4 times, rebinding children 1–2 and hiding children 3–4. With 3
            // tasks and 1 old row it reuses child 1 and appends two new rows.
            int containerSize = Math.max(taskCount, dayContainer.getChildCount() - 1);
            for (int i = 0; i < containerSize; i++) {
                if (i < taskCount) {
                    CardTask task = mPresenter.dayTasks.get(i);
                    CardTaskView taskView;
                    // Existing rows are reused and shown again, since an earlier call may have
                    // hidden them. New rows are appended, which puts them at index i + 1 because
                    // this code never removes rows.
                    if (dayContainer.getChildAt(i + 1) != null && dayContainer.getChildAt(i + 1) instanceof CardTaskView) {
                        taskView = (CardTaskView) dayContainer.getChildAt(i + 1);
                        taskView.setVisibility(View.VISIBLE);
                    } else {
                        taskView = new CardTaskView(getContext());
                        dayContainer.addView(taskView);
                    }
                    taskView.bindTask(task, mPresenter);
                } else {
                    // Rows beyond the task count are hidden rather than removed, so a later
                    // refresh with more tasks can reuse them.
                    if (dayContainer.getChildAt(i + 1) == null) {
                        break;
                    } else {
                        dayContainer.getChildAt(i + 1).setVisibility(View.GONE);
                    }
                }
            }
        }

        // The common list uses the same reuse scheme as the daily list, on its own container.
        if (mPresenter.commonTasks == null || mPresenter.commonTasks.size() <= 0) {
            commonListHidden = true;
            commonContainer.setVisibility(View.GONE);
        } else {
            commonContainer.setVisibility(View.VISIBLE);
            int taskCount = mPresenter.commonTasks.size();
            int containerSize = Math.max(taskCount, commonContainer.getChildCount() - 1);
            for (int i = 0; i < containerSize; i++) {
                if (i < taskCount) {
                    CardTask task = mPresenter.commonTasks.get(i);
                    CardTaskView taskView;
                    if (commonContainer.getChildAt(i + 1) != null && commonContainer.getChildAt(i + 1) instanceof CardTaskView) {
                        taskView = (CardTaskView) commonContainer.getChildAt(i + 1);
                        taskView.setVisibility(View.VISIBLE);
                    } else {
                        taskView = new CardTaskView(getContext());
                        commonContainer.addView(taskView);
                    }
                    taskView.bindTask(task, mPresenter);
                } else {
                    if (commonContainer.getChildAt(i + 1) == null) {
                        break;
                    } else {
                        commonContainer.getChildAt(i + 1).setVisibility(View.GONE);
                    }
                }
            }
        }

        // 没有数据用空页展示
        pageView.setEmptyState(dayListHidden && commonListHidden);
    }

    @Override
    public String getPageName() {
        return "卡牌任务页";
    }

    @Override
    public String getUmengEventId() {
        // OriginImageFragment returns the same event id, so both pages report under it.
        return "drawCard_pageShow";
    }
}
