/*
 * Shows a horizontally scrolling strip of channel tabs and tells the host screen which tab to
 * load. bindData rebuilds one text tab per entry, with the first styled as selected. A tab click,
 * when the network is available, goes to selectTab, which swaps the selected and normal styles and
 * asks the host's channel view to load that tab. selectedIndex, expanded, channelItem and
 * presenter are shared between these steps, and the host reached through presenter depends on
 * channelItem.hostType. setExpanded and scrollToPosition let the owner grow the strip below the
 * status bar and restore its scroll offset.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.find.ui.fragment.FindFragment;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.ui.fragment.SingleFragment;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.model.ChannelData;

import app.api.AppConstants;
import app.feed.ChapterListItem;
import app.ui.CardBackgroundHelper;
import app.ui.ImageHelper;
import app.book.presenter.SingleFragmentPresenter;
import app.book.presenter.WorldPresenter;
import app.find.follow.FollowPresenter;
import app.permission.ToastUtil;

public class SonChannelItemView extends LinearLayout {
    public BKNHorizontalScrollView scrollView;
    public LinearLayout tabContainer;
    /**
     * Set only by a bind with at least one tab and a presenter; selectTab needs it, and hasData
     * reports whether it is set.
     */
    public ChapterListItem channelItem;
    public FragmentPresenter presenter;

    // 颜色配置，
    public int normalTextColor;
    public int selectedTextColor;

    // 字体配置
    public int normalTextSize;   // 未选中的字体大小
    public int selectedTextSize; // 选中的字体大小

    /**
     * Child index in tabContainer of the tab styled as selected; bindData resets it to 0.
     */
    public int selectedIndex = 0;
    /**
     * Passed on to loadTab with each tab switch.
     */
    public boolean expanded = false;
    /**
     * Base height of the strip; expanded mode adds the status bar height.
     */
    public int itemHeight;

    public final Context context;

    /**
     * Builds a new rounded drawable on each call, so no two tabs share one background object.
     */
    private Drawable createSelectedBackground() {
        return ImageHelper.createRoundRect(Color.parseColor("#D8E0E9"), AppConstants.DP_16);
    }

    public SonChannelItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SonChannelItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        normalTextColor = ResourceUtil.getColor(R.color.Text_40);
        selectedTextColor = ResourceUtil.getColor(R.color.Reading_Text_80);

        normalTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal1);
        selectedTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Header4);

        itemHeight = ResourceUtil.getDimen(R.dimen.dp_52);
        setPadding(0, 0, 0, AppConstants.DP_4);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));

        scrollView = new BKNHorizontalScrollView(context);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));

        tabContainer = new LinearLayout(context);
        tabContainer.setPadding(AppConstants.SCROLL_PADDING, 0, AppConstants.SCROLL_PADDING, 0);
        tabContainer.setOrientation(HORIZONTAL);

        // The tab row is DP_30 tall and sits DP_18 below the top of the strip.
        LayoutParams tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppConstants.DP_30);
        tabParams.topMargin = AppConstants.DP_18;
        scrollView.addView(tabContainer, tabParams);
    }

    /**
     * 更新Tab样式
     */
    private void updateTabStyle(int index, boolean isSelected) {
        // Out-of-range indexes and children that are not BKNTextView are left unchanged. The
        // styling here must match the styling bindData gives each tab.
        if (tabContainer == null || tabContainer.getChildCount() <= index) {
            return;
        }
        View child = tabContainer.getChildAt(index);
        if (child instanceof BKNTextView) {
            BKNTextView tabView = (BKNTextView) child;
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    isSelected ? selectedTextSize : normalTextSize);
            tabView.setTextColor(isSelected ? selectedTextColor : normalTextColor);
            tabView.setBackgroundDrawable(isSelected ? createSelectedBackground() : null);
            tabView.getPaint().setFakeBoldText(isSelected);
        }
    }

    public void selectTab(int index, boolean shouldTrack) {
        // Tapping the tab that is already selected does nothing and triggers no reload.
        if (index == selectedIndex) {
            return;
        }
        updateTabStyle(selectedIndex, false);
        selectedIndex = index;
        updateTabStyle(selectedIndex, true);

        // With shouldTrack false, or before a bind has set channelItem and presenter, only the
        // styles change and no tab is loaded.
        if (presenter != null && channelItem != null && shouldTrack) {
            
            // hostType picks the host screen, and presenter must match it or the casts fail. 1
            // is the World fragment's current page, 2 is SingleFragment, 3 loads nothing, 4 is
            // page 2 of FindFragment.
            if (channelItem.hostType == 1) {
                ((WorldPresenter) presenter).getView().pagerAdapter.getChannelViews().get(((WorldPresenter) presenter).getView().currentPosition).loadTab(index, expanded);
            } else if (channelItem.hostType == 2) {
                ((SingleFragmentPresenter) presenter).getView().channelView.loadTab(index, expanded);
            } else if (channelItem.hostType == 3) {
               
            } else if (channelItem.hostType == 4) {
               
                ((ChannelView) ((FollowPresenter) presenter).getView().pagerAdapter.getViews().get(2)).loadTab(index, expanded);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns 0 without a scroll view; the value can be fed back to scrollToPosition to restore
     * the offset.
     */
    public int getTabScrollX() {
        if (scrollView != null) {
            return scrollView.getScrollX();
        }
        return 0;
    }

    public boolean hasData() {
        return channelItem != null;
    }

    public void bindData(ChapterListItem item, FragmentPresenter presenter) {
        // The card style is applied before the checks, so it is set even when the item has no
        // tabs.
        CardBackgroundHelper.applyCardStyle(item, this);

        // An empty item or a missing presenter returns early, leaving the previous tabs,
        // channelItem and presenter in place.
        if (item.tabs == null || item.tabs.size() == 0 || presenter == null) {
            return;
        }

        this.channelItem = item;
        this.presenter = presenter;

        // Rebuild from scratch and point the selection back at the first tab, so selectedIndex
        // matches the styles set below.
        tabContainer.removeAllViews();
        selectedIndex = 0;

        for (int i = 0; i < item.tabs.size(); i++) {
            ChannelData.ChannelTab tab = item.tabs.get(i);
            BKNTextView tabView = new BKNTextView(context);
            tabView.setText(tab.tabName);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (i == 0) ? selectedTextSize : normalTextSize);
            tabView.setTextColor((i == 0) ? selectedTextColor : normalTextColor);
            tabView.setBackgroundDrawable(i == 0 ? createSelectedBackground() : null);
            tabView.getPaint().setFakeBoldText(i == 0);
            tabView.setPadding(AppConstants.DP_12, 0, AppConstants.DP_12, 0);

            LayoutParams tabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppConstants.DP_30);
            tabContainer.addView(tabView, tabParams);

            // Copied into a final local so each listener keeps its own tab index.
            final int index = i;
            tabView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Without network a toast is shown and the selection is left unchanged.
                    if (NetUtil.isInvalid()) {
                        ToastUtil.showToast(R.string.common_net_error);
                        return;
                    }
                    selectTab(index, true);
                }
            });
        }
    }

    public void setExpanded(boolean expanded) {
        // Only true changes the layout: the top padding and the height both grow by the status bar
        // height, for example 52dp plus the bar. False only clears the flag and keeps padding and
        // height as they are.
        this.expanded = expanded;

        if (expanded) {
            setPadding(0, AppConstants.STATUS_BAR_HEIGHT, 0, AppConstants.DP_4);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight + AppConstants.STATUS_BAR_HEIGHT));
        }
    }

    public void scrollToPosition(int scrollX) {
        scrollView.scrollTo(scrollX, 0);
    }
}
