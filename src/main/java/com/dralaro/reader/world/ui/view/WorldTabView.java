/*
 * Shows a horizontally scrolling row of channel tabs with a fixed search icon at its right end,
 * and handles every touch itself instead of leaving it to the scroll view. setTabs builds one
 * child view and one x range per channel. On a tap, onTouchEvent either opens search or finds the
 * tab under the finger through those ranges. selectTab keeps the selected index, the ranges, the
 * view pager and the scroll position in step. On touch down the parent is asked not to intercept,
 * and it gets the gesture back when the gesture turns vertical or there is at most one tab.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNViewPager;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;
import app.bookinfo.TextMeasureUtil;
import app.model.ChannelData;
import app.permission.AppRouter;

public class WorldTabView extends LinearLayout {

    public Context context;
    public BKNHorizontalScrollView scrollView;
    public LinearLayout tabContainer;
    public ArrayList<ChannelData> tabs;
    /**
     * Start and end x of each tab, in tabContainer coordinates. They are computed in setTabs and
     * again in selectTab, not read from the laid-out children, so they must match the real child
     * widths.
     */
    public ArrayList<Pair<Integer, Integer>> tabRanges;
    public BKNViewPager viewPager;
    public int selectedIndex = 0;
    public OnTabClickListener listener;
    /**
     * X of the previous event in this gesture; each move scrolls by the change from it.
     */
    public int lastX;
    /**
     * Touch-down point in this view's coordinates; downX is also the point used to find the tapped
     * tab.
     */
    public int downX;
    public int downY;
    public int touchSlop;
    /**
     * Set once movement passes touchSlop on either axis and kept until the next down; while set,
     * ACTION_UP selects nothing.
     */
    public boolean dragging;
    /**
     * Last value sent to the parent through setInterceptDisallowed.
     */
    public boolean interceptDisallowed;

    public interface OnTabClickListener {

        void onTabClick(int position);
    }

    public WorldTabView(Context context) {
        super(context);
        init(context);
    }

    public WorldTabView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorldTabView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        int height = ResourceUtil.getDimen(R.dimen.dp_44);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        scrollView = new BKNHorizontalScrollView(context);
        // Weight 1 with width 0 gives the scroll view all the width the fixed-width search icon
        // leaves.
        LayoutParams lp = new LayoutParams(0, height, 1);
        addView(scrollView, lp);

        tabContainer = new LinearLayout(context);
        // This dp_7 left padding is why every tabRanges computation starts x at dp_7.
        tabContainer.setPadding(ResourceUtil.getDimen(R.dimen.dp_7), 0, 0, 0);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(tabContainer);

        BKNImageView imgSearch = new BKNImageView(context);
        imgSearch.setPadding(ResourceUtil.getDimen(R.dimen.dp_7), AppConstants.DP_9, AppConstants.DP_16, ResourceUtil.getDimen(R.dimen.dp_15));
        imgSearch.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_search, ResourceUtil.getColor(R.color.Reading_Text_80)));
        addView(imgSearch, new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_43), height));

    }

    public int getTabScrollX() {
        return scrollView.getScrollX();
    }

    /**
     * With zero or one tab, drags do not scroll the strip and the gesture is handed back to the
     * parent.
     */
    private boolean hasMultipleTabs() {
        return tabs != null && tabs.size() > 1;
    }

    private void setInterceptDisallowed(boolean disallow) {
        interceptDisallowed = disallow;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    public boolean isInterceptDisallowed() {
        return interceptDisallowed;
    }

    public void setTabColor(int position, int color) {
        // Does nothing for a position past the last child or for a child that is not a
        // WorldTabContentView.
        if (tabContainer != null && tabContainer.getChildCount() > position && tabContainer.getChildAt(position) instanceof WorldTabContentView) {
            ((WorldTabContentView) tabContainer.getChildAt(position)).setIndicatorColor(color);
        }
    }

    public void selectTab(int position, boolean isTabClick) {
        // Does nothing when the tab is already selected or the position is out of range; the casts
        // below expect the WorldTabContentView children that setTabs adds.
        if (selectedIndex != position && tabContainer.getChildCount() > selectedIndex && tabContainer.getChildCount() > position && position >= 0) {
            ((WorldTabContentView) tabContainer.getChildAt(selectedIndex)).updateSelectedState(false);
            selectedIndex = position;
            ((WorldTabContentView) tabContainer.getChildAt(selectedIndex)).updateSelectedState(true);
            // The two tabs changed width, so the ranges are measured again as in setTabs.
            int x = ResourceUtil.getDimen(R.dimen.dp_7);
            for (int i = 0; i < tabRanges.size(); i++) {
                int width = AppConstants.DP_18 + TextMeasureUtil.measureTextWidth(tabs.get(i).channelName, ResourceUtil.getDimen(i == selectedIndex ? R.dimen.TextSize_Header3 : R.dimen.TextSize_Normal1), i == selectedIndex);
                tabRanges.set(i, new Pair<>(x, (x = x + width)));
            }
            // A tapped tab moves the pager; a selection coming from elsewhere scrolls the strip
            // instead.
            if (viewPager != null && isTabClick) {
                viewPager.setCurrentItem(selectedIndex);
            }

            if (!isTabClick && tabRanges != null && tabRanges.size() > selectedIndex) {
                // startX and endX are the tab's edges relative to the visible left of the scroll
                // view.
                int startX = tabRanges.get(selectedIndex).first - scrollView.getScrollX();
                int endX = tabRanges.get(selectedIndex).second - scrollView.getScrollX();

                // Tabs ending past this limit count as hidden behind the search area on the right.
                int maxScreenX = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_52);
                // Say maxScreenX is 900 and the tab spans 880..1000 at scroll 0: both edges are
                // positive but 1000 is not below 900, so the strip scrolls to 1000 - 900 = 100 and
                // the tab ends at 900. A tab starting at or left of 0 is scrolled to sit dp_7 from
                // the left edge.
                if (startX > 0 && endX > 0) {
                    if (startX < maxScreenX && endX < maxScreenX) {
                        return;
                    }
                    scrollView.smoothScrollTo(tabRanges.get(selectedIndex).second - maxScreenX, 0);
                } else {
                    scrollView.smoothScrollTo(tabRanges.get(selectedIndex).first - ResourceUtil.getDimen(R.dimen.dp_7), 0);
                }
            }
        }
    }

    /**
     * 设置tab标题
     *
     * @param tabs 数据源
     */
    public void setTabs(ArrayList<ChannelData> tabs) {
        // The channels are copied into a list this view owns, so the caller's list can change
        // later without affecting tabs.
        if (this.tabs == null) {
            this.tabs = new ArrayList<>();
        } else {
            this.tabs.clear();
        }
        this.tabs.addAll(tabs);

        if (tabRanges == null) {
            tabRanges = new ArrayList<>();
        } else {
            tabRanges.clear();
        }
        if (this.tabs.size() > 0) {
            if (context != null) {
                tabContainer.removeAllViews();
                // The rebuilt strip shows the first tab as selected.
                selectedIndex = 0;
                int x = ResourceUtil.getDimen(R.dimen.dp_7);
                for (int i = 0; i < this.tabs.size(); i++) {
                    String title = this.tabs.get(i).channelName;
                    WorldTabContentView contentView = new WorldTabContentView(context);
                    contentView.setTitle(title, i == 0);
                    tabContainer.addView(contentView);

                    // The selected title is drawn larger and bold (WorldTabContentView), and is measured so.
                    int width = AppConstants.DP_18 + TextMeasureUtil.measureTextWidth(title, ResourceUtil.getDimen(i == 0 ? R.dimen.TextSize_Header3 : R.dimen.TextSize_Normal1), i == 0);
                    // The pair's first value is read before the assignment, so it holds the old x,
                    // and the second is the advanced x. With x = 21 and width 120, the pair is
                    // (21, 141), and the next tab starts at 141.
                    tabRanges.add(new Pair<>(x, (x = x + width)));
                }
            }
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setViewPager(BKNViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /** The strip scrolls by hand in onTouchEvent, so the whole gesture comes here, not to the scroll view. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                lastX = downX;
                dragging = false;
                // Claims the gesture early, so a parent such as a pager cannot take a horizontal
                // drag from the strip.
                setInterceptDisallowed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                boolean horizontalMove = false;
                boolean consumeVertical = false;
                if (!dragging) {
                    // The horizontal check comes first; vertical movement counts only while the
                    // horizontal movement is still within slop.
                    horizontalMove = Math.abs(currentX - downX) > touchSlop;
                    if (!horizontalMove) {
                        consumeVertical = Math.abs(event.getY() - downY) > touchSlop;
                    }
                    dragging = horizontalMove || consumeVertical;
                }
                if (!hasMultipleTabs() || consumeVertical) {
                    setInterceptDisallowed(false);
                }
                if (dragging && hasMultipleTabs()) {
                    // The previous x minus the current x makes the content follow the finger: a
                    // move 10 px to the left gives scrollBy(10).
                    scrollView.scrollBy(lastX - currentX, 0);
                }
                lastX = currentX;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Raw screen x, so the search band is the same dp_52 from the right edge
                    // whatever the strip's scroll.
                    if (event.getRawX() >= ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_52)) {
                        AppRouter.openSearch();
                        break;
                    }
                    if (tabRanges == null || tabRanges.size() <= 0 || tabContainer == null || tabContainer.getChildCount() <= 0) {
                        break;
                    }
                    // Adding the scroll offset turns the touch-down x into tabContainer
                    // coordinates, because the scroll view is the first child at this view's left
                    // edge.
                    int scrollX = downX + scrollView.getScrollX();
                    for (int i = 0; i < tabRanges.size(); i++) {
                        // Both ends are inclusive, so a point on a shared boundary matches the
                        // earlier tab.
                        if (scrollX >= tabRanges.get(i).first && scrollX <= tabRanges.get(i).second) {
                            selectTab(i, true);
                            if (listener != null) {
                                // The listener is called even when the tab was already selected,
                                // in which case selectTab made no change.
                                listener.onTabClick(i);
                            }
                            break;
                        }
                    }
                }
                break;
        }
        // Every event is consumed, including ones this switch does not handle.
        return true;
    }
}
