/*
 * Moves all of its content vertically with the finger and, on release, animates it either off the
 * bottom or back to rest. Every added child is placed in contentContainer, whose translationY is
 * the content offset, and each addition re-runs a depth-first search for the first ViewPager or
 * vertical scroller. dispatchTouchEvent uses that target to decide whether a drag belongs to the
 * content or to the list; moveContent applies the offset, and springBack picks close or return and
 * reports progress and outcome through SlideListener. Per-gesture flags are reset on every
 * ACTION_DOWN.
 */
package com.dralaro.reader.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 可以跟随手指上下滑动的容器，当滑动时肉眼可以看到整块内容全部可移动；当有子View需要拦截滑动事件时，如能竖向滑动的列表、Viewpager等，需要使用此类进行处理。
 * 滑动的具体逻辑是：
 * 首先，识别拖动事件：当处于允许拖动时，如果手指按下时在允许拖动的区域，开始进行拖动计算，直到手指抬起时
 * （1）如果没有切换过Viewpager，那么允许拖动，否则禁止拖动
 * （2）如果没有列表，即scrollView为NULL，那么允许拖动；如果列表地方能继续向下拖动说明已经到顶部了，那么也允许拖动，否则禁止拖动
 * （3）如果允许拖动，说明是从顶部开始的拖动事件，需要进行拖动计算内容的位置移动（除非试图向上拖动），否则不需要拖动计算内容位置
 * <p>
 * 其次，在（3）中认为开始拖动了内容，记录已拖动的距离，当手指抬起时，进行回弹/关闭，根据实际手指抬起时移动的距离与手指抬起时的速度确定，
 * 然后通过SlideListener进行回调控制外部逻辑。回弹/关闭过程中采用Animator控制内容位置移动，控制内容为当前类的contentContainer，有属于自己的加速度曲线。
 * <p>
 * 最后，匹配Viewpager时，遍历组件，如果找到，那么添加OnPageChangeListener与OnAdapterChangeListener，监听组件的变化，以及当前组件显示的
 * 是哪个Viewpager的item。如果没有找到，则记录遍历到的第一个ListView、RecyclerView、GridView或ScrollView。
 */
public class SlideFollowFrameLayout extends FrameLayout {
    private static final int ANIMATION_DURATION_MS = 300;       // 关闭时动画时长，单位：毫秒

    public FrameLayout contentContainer;            // 移动容器
    public float downX, downY, lastY;          // 按下和上一次移动的坐标
    /**
     * A move becomes a drag once horizontal travel exceeds pagingTouchSlop or vertical travel
     * exceeds touchSlop.
     */
    public int touchSlop, pagingTouchSlop;     // 判定为拖动的最小移动距离
    public int animDuration;                   // 关闭时动画时长，毫秒
    public int slideThreshold;                 // 关闭时不考虑速度的最小滑动距离，单位：像素
    /**
     * Set by moveContent even when the offset is clamped to 0; ACTION_UP or ACTION_CANCEL start
     * springBack only when it is true.
     */
    public boolean slid;                       // 内容是否在滑动
    public boolean dragging;                   // 是否在拖拽状态
    public boolean pageScrolled;               // 如果Viewpager切换过，那么内容不允许滑动
    public boolean touchInScrollTarget;        // 是否手指按在允许拖动的组件中
    public SlideListener slideListener;        // 滑动事件回调
    public VelocityTracker velocityTracker;    // 计算离散速度
    /**
     * While true, dispatchTouchEvent swallows every event until onAnimationEnd clears it.
     */
    public boolean animating;                  // 动画进行中标记位
    public boolean slideDisabled;               // 滑动逻辑禁用

    public ViewPager.OnPageChangeListener pageChangeListener;              // 跟随Viewpager切换子页监听
    public ViewPager.OnAdapterChangeListener adapterChangeListener;        // 跟随Viewpager适配器变化监听
    public ViewPager viewPager;                                            // 内部Viewpager，没有找到时为Null
    public ListView listView;                                              // 内部ListView，找到时不为Null
    public GridView gridView;                                              // 内部GridView，找到时不为Null
    public ScrollView scrollView;                                          // 内部ScrollView，找到时不为Null
    public RecyclerView recyclerView;

    public SlideFollowFrameLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public SlideFollowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideFollowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Created once and reused so bindViewPager can remove and re-add the same instance on every
     * call without registering it twice; the search is posted to run later on the UI thread rather
     * than inside the callback.
     */
    private ViewPager.OnAdapterChangeListener getAdapterChangeListener() {
        if (null == adapterChangeListener) {
            adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            findScrollTarget();
                        }
                    });
                }
            };
        }
        return adapterChangeListener;
    }

    /**
     * Any onPageScrolled call stops content movement for the rest of the gesture, until
     * ACTION_DOWN resets the flag; selecting a page searches that page for its scroller.
     */
    private ViewPager.OnPageChangeListener getPageChangeListener() {
        if (null == pageChangeListener) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    pageScrolled = true;
                }

                @Override
                public void onPageSelected(int position) {
                    findScrollTarget();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
        }
        return pageChangeListener;
    }

    /**
     * The order is list, recycler, grid, scroll; each search clears all four and findScrollable
     * stops at its first match, so at most one is set after a search.
     */
    private View getScrollTarget() {
        if (listView != null) {
            return listView;
        } else if (recyclerView != null) {
            return recyclerView;
        } else if (gridView != null) {
            return gridView;
        } else if (scrollView != null) {
            return scrollView;
        }
        return null;
    }

    /**
     * The offset is added to the current translation and clamped at 0, so content never rises
     * above its rest position. Progress is translation over view height, e.g. 300 px in a 1200 px
     * view gives 0.25, and is skipped while the height is 0.
     */
    private void moveContent(float moved) {
        float translationY = contentContainer.getTranslationY();
        translationY += moved;

        contentContainer.setTranslationY(translationY < 0 ? 0 : translationY);
        if (slideListener != null && getHeight() > 0) {
            slideListener.onSlideProgress(translationY < 0 ? 0 : translationY / getHeight());
        }
        slid = true;
    }

    private void init() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        pagingTouchSlop = vc.getScaledPagingTouchSlop();
        setAnimationParams(ANIMATION_DURATION_MS, ResourceUtil.getDimen(R.dimen.dp_240));
        animating = false;
        // contentContainer is assigned before addView so the addView override recognises it and
        // passes it to FrameLayout itself; every later child is routed into it.
        contentContainer = new FrameLayout(getContext());
        addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Finds the current page as the child whose Integer tag equals getCurrentItem(); if none
     * matches, v is left as the last child visited. The old targets are cleared and searched again
     * only when v is a ViewGroup, otherwise the previous target stays.
     */
    private void findScrollTarget() {
        if (viewPager == null) {
            return;
        }

        View v = null;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            v = viewPager.getChildAt(i);
            if (v == null) {
                continue;
            }

            Object tag = v.getTag();
            if (tag instanceof Integer && (int) tag == viewPager.getCurrentItem()) {
                break;
            }
        }

        if (v instanceof ViewGroup) {
            listView = null;
            gridView = null;
            scrollView = null;
            recyclerView = null;
            findScrollable((ViewGroup) v);
        }
    }

    /**
     * Clears every target and searches from this layout. A found ViewPager is not searched inside
     * here; its page's scroller is found later by findScrollTarget. Listeners are removed before
     * being added, so repeated calls keep one registration each.
     */
    private void bindViewPager() {
        viewPager = null;
        listView = null;
        recyclerView = null;
        gridView = null;
        scrollView = null;

        findScrollable(this);
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(getPageChangeListener());
            viewPager.addOnPageChangeListener(getPageChangeListener());

            viewPager.removeOnAdapterChangeListener(getAdapterChangeListener());
            viewPager.addOnAdapterChangeListener(getAdapterChangeListener());
        }
    }

    private boolean isAtTop() {
        View scrollTarget = getScrollTarget();
        // canScrollVertically(-1) is false when the target cannot scroll further up, i.e. it is at
        // its top; with no target the content counts as at top.
        return scrollTarget == null || !scrollTarget.canScrollVertically(-1);
    }

    /**
     * Compares the raw screen coordinates of the event with the target's on-screen bounds; the
     * comparisons are strict, so a touch on an edge counts as outside, and no target gives false.
     */
    private boolean isTouchInScrollTarget(MotionEvent ev) {
        boolean touchInScrollTarget;
        View scrollTarget = getScrollTarget();
        if (scrollTarget != null) {
            int[] location = new int[2];
            scrollTarget.getLocationOnScreen(location);
            touchInScrollTarget = ev.getRawX() > location[0] && ev.getRawX() < location[0] + scrollTarget.getWidth()
                    && ev.getRawY() > location[1] && ev.getRawY() < location[1] + scrollTarget.getHeight();
        } else {
            touchInScrollTarget = false;
        }
        return touchInScrollTarget;
    }

    /**
     * Depth-first search in child order that stops at the first ViewPager, ListView, RecyclerView,
     * GridView or ScrollView without looking inside it. The specific checks must precede the
     * generic ViewGroup branch, because those classes are ViewGroups too and would otherwise be
     * descended into. Returning true makes every enclosing call stop as well.
     */
    private boolean findScrollable(ViewGroup vg) {
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewPager) {
                viewPager = (ViewPager) v;
                return true;
            } else if (v instanceof ListView) {
                listView = (ListView) v;
                return true;
            } else if (v instanceof RecyclerView) {
                recyclerView = (RecyclerView) v;
                return true;
            } else if (v instanceof GridView) {
                gridView = (GridView) v;
                return true;
            } else if (v instanceof ScrollView) {
                scrollView = (ScrollView) v;
                return true;
            } else if (v instanceof ViewGroup) {
                if (findScrollable((ViewGroup) v)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void springBack() {
        float start = contentContainer.getTranslationY();
        int height = getHeight();
        // With no offset or no measured height nothing animates, the listener is not called and
        // animating stays false.
        if (start <= 0 || height == 0) {
            return;
        }

        // Units of 1000 give pixels per second, positive downward. Content closes when past
        // slideThreshold or flung down faster than 1000 px/s; clearing keeps these samples out of
        // the next gesture.
        velocityTracker.computeCurrentVelocity(1000);
        float scrolled = start / height;                                            // 滑动距离占全部的比例
        boolean willClose = start > slideThreshold || velocityTracker.getYVelocity() > 1000;// 根据滑动距离和离散速度判断是否需要关闭，而不是返回
        velocityTracker.clear();

        float end = willClose ? height : 0;                                         // 根据判断需要关闭还是返回，计算出最终终点，并根据滑动距离计算动画时长
        // Duration scales with the distance left: with animDuration 300 and height 1000, an offset
        // of 400 gives scrolled 0.4, so closing takes 180 ms and returning 120 ms. An offset past
        // the height makes the closing value negative, hence the floor of 1.
        int duration = (int) (willClose ? animDuration * (1 - scrolled) : animDuration * scrolled);
        if (duration <= 0) {
            duration = 1;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(contentContainer, "translationY", start, end);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (slideListener != null) {
                    slideListener.onSlideSettled(willClose);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (slideListener != null) {
                    slideListener.onSlideProgress(contentContainer.getTranslationY() / height);
                }
            }
        });
        animator.start();
        animating = true;
    }

    /**
     * ViewGroup's other addView overloads end up in this one, so each child, XML-inflated ones
     * included, lands in contentContainer and triggers a new search.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != contentContainer) {
            contentContainer.addView(child, index, params);
            bindViewPager();
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }

        // With sliding disabled, events go straight to the children and no velocity is tracked.
        if (slideDisabled) {
            return super.dispatchTouchEvent(ev);
        }

        // 1.添加触摸点，用于计算速度和位移
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        // 2.处理触摸事件
        boolean consume = false;
        switch (ev.getAction()) {
            // Whether the gesture began inside the scroll target is decided here and kept for the
            // whole gesture.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pageScrolled = false;
                touchInScrollTarget = isTouchInScrollTarget(ev);
                dragging = false;
                slid = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (pageScrolled) {
                        break;
                    }

                    // A drag that began outside the target moves content both ways; inside it,
                    // content moves only while the target is at its top.
                    if (!touchInScrollTarget) {
                        moveContent(ev.getY() - lastY);
                        consume = true;
                    } else if (isAtTop()) {
                        float offset = ev.getY() - lastY;
                        // With content at rest, an upward offset is left to the list, e.g. content
                        // at 0 and finger up 5 px; once content is shifted, upward moves pull it
                        // back.
                        if (contentContainer.getTranslationY() != 0 || !(offset < 0)) {
                            moveContent(offset);
                            consume = true;
                        }
                    }
                } else {
                    // No content moves until a slop is crossed; lastY is still updated below, so
                    // the first drag step is measured from the previous move.
                    dragging = Math.abs(ev.getX() - downX) > pagingTouchSlop || Math.abs(ev.getY() - downY) > touchSlop;
                }
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (slid) {
                    // Children receive a cancel instead of the release, so a gesture that moved
                    // the content is not handled as an ordinary release such as a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    springBack();
                }
                break;
            default:
                break;
        }
        // The || short-circuits, so children never receive a move the content consumed.
        return (consume || super.dispatchTouchEvent(ev));
    }

    /**
     * 重新绑定Viewpager
     */
    public void refreshViewPager() {
        // Re-runs the search; removals and changes deeper in the tree do not start one on their
        // own.
        bindViewPager();
    }

    @Override
    public void onDetachedFromWindow() {
        if (velocityTracker != null) {
            // The field is cleared before recycling so the next dispatchTouchEvent obtains a fresh
            // tracker.
            VelocityTracker vt = velocityTracker;
            velocityTracker = null;
            vt.recycle();
        }
        super.onDetachedFromWindow();
    }

    public void setSlideDisabled(boolean slideDisabled) {
        this.slideDisabled = slideDisabled;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public void removeAllViews() {
        // Removals go to contentContainer, which holds every added child; the fallback applies
        // only before init has created it.
        if (null != contentContainer) {
            contentContainer.removeAllViews();
        } else {
            super.removeAllViews();
        }
    }

    @Override
    public void removeView(View view) {
        if (null != contentContainer) {
            contentContainer.removeView(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    public void removeViewAt(int index) {
        if (null != contentContainer) {
            contentContainer.removeViewAt(index);
        } else {
            super.removeViewAt(index);
        }
    }

    @Override
    public void removeViews(int start, int count) {
        if (null != contentContainer) {
            contentContainer.removeViews(start, count);
        } else {
            super.removeViews(start, count);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Applied to the container so the background moves with the content.
        contentContainer.setBackgroundResource(resid);
    }

    /**
     * 设置视图关闭时参数
     *
     * @param animDuration   动画时长，单位毫秒
     * @param slideThreshold 关闭时不考虑速度的最小滑动距离，单位：像素
     */
    public void setAnimationParams(int animDuration, int slideThreshold) {
        this.animDuration = animDuration;
        this.slideThreshold = slideThreshold;
    }

    /**
     * onSlideProgress receives the offset over the view height, 0 at rest and 1 fully closed;
     * onSlideSettled gets true after a close and false after a return.
     */
    public interface SlideListener {
        void onSlideProgress(float progress);

        void onSlideSettled(boolean closing);
    }
}
