/*
 * Lays out the home screen as content above a bottom strip of equal-width tabs. Children are split
 * by child index around the tab views registered through addTabView. Children before the first tab
 * fill the area above the strip, the tabs share the strip width minus edgeInset on each side, and
 * children after the tabs are placed by FrameLayout-style gravity. tabAreaHeight is shared by
 * measuring, layout, drawing and touch handling; it is the strip height, and it drops to 0 while
 * setTabsVisible hides the tabs. dispatchDraw paints the strip background under the children, a
 * status bar cover over them, then fires a one-shot DrawCallback.
 */
package com.dralaro.reader.homeframe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;

/**
 * brief: 主界面底部Tab部分
 */
public class MainTabFrameLayout extends FrameLayout {
    // Tab区域的高度
    public int tabAreaHeight;
    // 背景占据整个tab区域
    public Drawable backgroundDrawable;
    // tab左右边缘预留距离
    public int edgeInset;
    // 沉浸式状态栏时在顶部绘制的状态栏覆盖色
    public Paint statusBarPaint;
    /**
     * Height of the cover rect drawn at the top; it is 0 unless the context is a BaseActivity with
     * an immersive status bar.
     */
    public int statusBarInset;
    /**
     * Tabs in insertion order; a tab's position in this list, not its child index, decides its
     * horizontal slot. It stays null until the first addTabView.
     */
    public ArrayList<View> tabViews;
    /**
     * Fired at most once, because dispatchDraw clears it right after calling it.
     */
    public DrawCallback drawCallback;

    public MainTabFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MainTabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainTabFrameLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The strip is the tab dimension plus a DP_12 bottom pad, and the pad is dropped when a
     * current activity exists and its navigation bar is visible. For example, with a 168 px tab
     * height and a 36 px pad, the result is 204 without a nav bar and 168 with one.
     */
    private int getTabAreaHeight() {
        int height = 0;
        int bottomInset = AppConstants.DP_12;
        if (AbsAppHelper.getCurActivity() != null && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity())) {
            bottomInset = 0;
        }
        height += ResourceUtil.getDimen(R.dimen.home_bottom_tab_height) + bottomInset;
        return height;
    }

    private void init() {
        tabAreaHeight = getTabAreaHeight();
        backgroundDrawable = new ColorDrawable(ResourceUtil.getColor(R.color.Bg_ContentCard));
        edgeInset = AppConstants.DP_12;

        statusBarPaint = new Paint();
        statusBarPaint.setColor(BarUtil.getStatusBarCoverColor());
        if (getContext() instanceof BaseActivity) {
            statusBarInset = ((BaseActivity) getContext()).isStatusBarImmersive() ? BarUtil.getStatusBarHeight() : 0;
        }
    }

    /**
     * Tabs are appended as the last children. The index ranges in onMeasure and onLayout assume
     * the tabs stay contiguous from the first one, so no other view should be added between two
     * addTabView calls.
     */
    public void addTabView(View child) {
        if (tabViews == null) {
            tabViews = new ArrayList<>();
        }
        tabViews.add(child);
        addView(child);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    public int getTabCount() {
        return tabViews == null ? 0 : tabViews.size();
    }

    /**
     * Returns null for an out-of-range index or before any tab exists; onMeasure and onLayout pass
     * that null to indexOfChild, which yields -1.
     */
    public View getTabView(int index) {
        if (tabViews != null && index >= 0 && index < tabViews.size()) {
            return tabViews.get(index);
        }
        return null;
    }

    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (backgroundDrawable != null) {
            // onLayout sets the bounds to the strip, so this fills only the tab area and is empty
            // while tabAreaHeight is 0.
            backgroundDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
        // Drawn after the children so the status bar colour covers any content running under it; a
        // statusBarInset of 0 gives an empty rect.
        canvas.drawRect(0, 0, getRight(), statusBarInset, statusBarPaint);
        if (drawCallback != null) {
            drawCallback.onDrawn();
            // Cleared so the callback runs once per setDrawCallback, on the first frame drawn
            // after it was set.
            drawCallback = null;
        }
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public ArrayList<View> getTabViews() {
        return tabViews;
    }

    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    public interface DrawCallback {
        void onDrawn();
    }

    /**
     * 是否显示tab
     *
     * @param show 是否显示
     */
    public void setTabsVisible(boolean show) {
        // Returns early when the requested state already holds: a positive height means shown and
        // 0 means hidden.
        if (show && tabAreaHeight > 0
                || !show && tabAreaHeight == 0) {
            return;
        }

        if (tabViews != null) {
            for (View view : tabViews) {
                view.setVisibility(show ? VISIBLE : GONE);
            }
        }
        // Re-reads the height on show, so a navigation bar that appeared or vanished while the
        // tabs were hidden is taken into account.
        tabAreaHeight = show ? getTabAreaHeight() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Intercepts touches in the strip's side margins so no child receives them. For example,
        // with height 2000, tabAreaHeight 204, width 1080 and edgeInset 36, a touch at (20, 1900)
        // matches because 1900 > 1796 and 20 < 36. A touch at (500, 1900) falls through to
        // FrameLayout's own check.
        return (y > getHeight() - tabAreaHeight && (x < edgeInset || x > getWidth() - edgeInset))
                || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Background bounds cover only the bottom tabAreaHeight rows of the measured size.
        backgroundDrawable.setBounds(0, getMeasuredHeight() - tabAreaHeight, getMeasuredWidth(), getMeasuredHeight());
        final int count = getChildCount();
        final int tabCount = tabViews == null ? 0 : tabViews.size();
        // With no tabs this is -1, so the first two branches never match and every child is placed
        // by gravity.
        int tabViewStartIndex = indexOfChild(getTabView(0));
        // These are the far left and right edges in which we are performing layout.
        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();
        // These are the top and bottom edges in which we are performing layout.
        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (i < tabViewStartIndex) {
                    // Content children are pinned at the top-left corner and rely on onMeasure
                    // having cut tabAreaHeight from their height, which keeps them above the
                    // strip.
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                } else if (i >= tabViewStartIndex && i < tabViewStartIndex + tabCount) {   // tab部分的布局，均分
                    // Tabs are repositioned when this view's bounds change or a tab's size no
                    // longer matches its measure (a tab added, or the strip height changed).
                    if (changed || child.getWidth() != child.getMeasuredWidth()
                            || child.getHeight() != child.getMeasuredHeight()) {
                        // The horizontal slot is the list index times the measured width. With
                        // width 1080, edgeInset 36 and 4 tabs of 252 px, the third tab (index 2)
                        // spans 540 to 792, bottom-aligned.
                        int tabIndex = tabViews.indexOf(child);
                        child.layout(
                                edgeInset + tabIndex * child.getMeasuredWidth(),
                                getMeasuredHeight() - child.getMeasuredHeight(),
                                edgeInset + (tabIndex + 1) * child.getMeasuredWidth(),
                                getMeasuredHeight());
                    }
                } else { // 其余区域的布局，参考FrameLayout
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    final int width = child.getMeasuredWidth();
                    final int height = child.getMeasuredHeight();
                    int childLeft;
                    int childTop;
                    int gravity = lp.gravity;
                    // -1 is the unset gravity of FrameLayout.LayoutParams, so such children go to
                    // the top start corner.
                    if (gravity == -1) {
                        gravity = Gravity.TOP | Gravity.START;
                    }
                    final int layoutDirection = getLayoutDirection();
                    final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            // Centres within the padded width, then shifts by the margin
                            // difference; a 200 px child with no margins in a 1080 px view without
                            // padding lands at 440.
                            childLeft = (parentRight - parentLeft - width) / 2 +
                                    parentLeft + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = parentRight - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = parentLeft + lp.leftMargin;
                    }
                    switch (verticalGravity) {
                        case Gravity.CENTER_VERTICAL:
                            childTop = (parentBottom - parentTop - height) / 2 +
                                    parentTop + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = parentBottom - height - lp.bottomMargin;
                            break;
                        case Gravity.TOP:
                        default:
                            childTop = parentTop + lp.topMargin;
                    }
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int tabCount = tabViews == null ? 0 : tabViews.size();
        int tabViewStartIndex = indexOfChild(getTabView(0));

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i < tabViewStartIndex) {
                // Content children get the full width and exactly the height left above the strip,
                // for example 2000 - 204 = 1796.
                child.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - tabAreaHeight, MeasureSpec.EXACTLY));
            } else if (i >= tabViewStartIndex && i < tabViewStartIndex + tabCount) {
                // Integer division leaves any remainder at the right edge: 1080 - 72 = 1008 over 5
                // tabs gives 201 each, adding 3 px to the right inset. tabCount is positive here,
                // since an empty list makes this index range empty.
                int tabWidth = (width - edgeInset * 2) / tabCount;
                // 尺寸与均分结果不符时才重新测量tab（宽度、tab数或tab区域高度变化）
                if (child.getMeasuredWidth() != tabWidth || child.getMeasuredHeight() != tabAreaHeight) {
                    child.measure(
                            MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(tabAreaHeight, MeasureSpec.EXACTLY));
                }
            } else {
                // Children after the tabs are measured against the whole view, strip included.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }

        setMeasuredDimension(width, height);
    }
}
