/*
 * Shows a horizontal carousel of item Views that this plain View measures, lays out and paints
 * onto its own canvas instead of hosting them as children. onDraw picks the current visible item
 * and its visible neighbours from the item list and shifts them by scrollOffset. Touch drags
 * change scrollOffset, and on release animateScroll snaps to a neighbour or back to zero, then
 * moves currentIndex and tells the ItemListener. Auto-scroll reuses that animation from a
 * main-looper Handler runnable that reposts itself. Item width derives from viewWidth, so items
 * added before the first onLayout are sized there.
 */
package com.dralaro.reader.world.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;

/**
 * 支持 左滑一个View出，右滑一个View入。自动轮播
 */
public class AutoScrollLayout<T extends View> extends View {

    /**
     * Time in ms for an animation covering one full viewWidth; shorter distances get a
     * proportional share.
     */
    public static final int SCROLL_DURATION = 200;
    // 自动轮播的最小间隔
    public static final int DEFAULT_INTERVAL = 1000;

    /**
     * Created on first add; list order is carousel order, and currentIndex indexes into it.
     */
    public ArrayList<T> items;
    public ItemListener<T> listener;
    /**
     * Kept so a new touch-down can cancel a running snap animation.
     */
    public ValueAnimator scrollAnimator;
    public Handler handler;
    public Runnable autoScrollRunnable;
    public boolean autoScrollEnabled;
    public int autoScrollInterval;
    /**
     * Horizontal shift in px of the current item while dragging or animating; positive moves it
     * right and reveals the left neighbour, and it returns to 0 when a snap ends.
     */
    public int scrollOffset;
    public int horizontalPadding;  // 两边的Padding
    public int itemGap;    // View之间的间距
    /**
     * onDraw resets this to 0 when out of range and moves it forward to the next visible item if
     * it points at a hidden one.
     */
    public int currentIndex;
    /**
     * viewWidth minus both paddings and the gap; stays 0 until a layout yields a positive width.
     */
    public int itemWidth;
    public int viewWidth;
    public int viewHeight;
    public int downX;
    public int downY;
    public int lastX;
    public int touchSlop;
    public boolean isSwiping;
    /**
     * Direction of the latest move event only, not of the whole drag; animateScroll uses it to
     * choose between completing the swipe and springing back.
     */
    public boolean swipeRight;
    /**
     * Set on cancel because the animator still calls onAnimationEnd afterwards, and that call must
     * then leave currentIndex and the listener alone.
     */
    public boolean animationCancelled;

    public AutoScrollLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // viewWidth is still 0 here, so this only stores the spacing and layout waits for
        // onLayout.
        setSpacing(AppConstants.DP_16, ResourceUtil.getDimen(R.dimen.dp_32));
    }

    private void setParentInterceptDisallowed(boolean disallowed) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(disallowed);
    }

    /**
     * Turning auto-scroll off also drops the cached runnable; turning it on starts nothing until
     * startAutoScroll.
     */
    public void setAutoScroll(boolean auto, int interval) {
        autoScrollEnabled = auto;
        autoScrollInterval = interval;
        if (!auto)
            removeAutoScrollCallbacks(true);
    }

    public void setOnItemListener(ItemListener<T> itemListener) {
        listener = itemListener;
    }

    /**
     * Unchanged values return early; otherwise every item is remeasured to the new width.
     */
    public void setSpacing(int padding, int gap) {
        if (horizontalPadding == padding && itemGap == gap)
            return;
        horizontalPadding = padding;
        itemGap = gap;
        relayoutAll();
    }

    /**
     * Needs at least two items; an interval of 500 is raised to 1000. Removing pending callbacks
     * first keeps at most one runnable queued however often this is called.
     */
    public void startAutoScroll() {
        if (!autoScrollEnabled || !hasMultipleItems())
            return;
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        if (autoScrollInterval < DEFAULT_INTERVAL)
            autoScrollInterval = DEFAULT_INTERVAL;
        stopAutoScroll();
        handler.postDelayed(getAutoScrollRunnable(), autoScrollInterval);
    }

    public void stopAutoScroll() {
        removeAutoScrollCallbacks(false);
    }

    private void removeAutoScrollCallbacks(boolean clean) {
        if (handler == null || autoScrollRunnable == null)
            return;
        handler.removeCallbacks(autoScrollRunnable);
        if (clean)
            autoScrollRunnable = null;
    }

    public void addItem(T view) {
        addItemAt(Integer.MAX_VALUE, view);
    }

    /**
     * A location past the end appends, which addItem relies on by passing Integer.MAX_VALUE. The
     * view is sized now only if a width is already known; otherwise onLayout sizes it later.
     */
    public void addItemAt(int location, T view) {
        layoutChild(view);
        if (items == null)
            items = new ArrayList<>();
        if (location > items.size())
            location = items.size();
        items.add(location, view);
    }

    public T getItem(int location) {
        if (items != null && location >= 0 && location < items.size())
            return items.get(location);
        return null;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a size change re-lays out the items, since their width comes from viewWidth.
        if (viewWidth != getWidth() || viewHeight != getHeight()) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            relayoutAll();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The last visible item, scanning from the end, sets this View's height: it is measured at
        // the layoutChild width formula and up to the screen height, and its height becomes an
        // exact spec. With no visible item or no room, the incoming spec stays.
        if (items != null && items.size() > 0) {
            View childView = null;
            for (int i = items.size() - 1; i >= 0; i--) {
                childView = items.get(i);
                if (childView.getVisibility() == View.VISIBLE)
                    break;
                childView = null;
            }
            if (childView != null) {
                int spaceWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding * 2 - itemGap;
                if (spaceWidth > 0) {
                    childView.measure(MeasureSpec.makeMeasureSpec(spaceWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenHeight(), MeasureSpec.AT_MOST));
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight(), MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (items == null || items.size() == 0) {
            return;
        }
        View previousView = null;
        View currentView = null;
        View nextVisible = null;
        if (currentIndex < 0 || currentIndex >= items.size()) {
            currentIndex = 0;
        }
        int newCurrentIndex = currentIndex;
        int count = 0;
        int nextIndex = currentIndex;
        // Visits each item once in cyclic order from currentIndex: the first visible one is
        // current, the second is drawn on the right, and the last visible one before wrapping is
        // drawn on the left. Example: four visible items with currentIndex 1 give current 1, right
        // 2, left 0.
        do {
            View view = items.get(nextIndex);
            if (view.getVisibility() == View.VISIBLE) {
                count++;
                if (count == 1) {
                    currentView = view;
                    newCurrentIndex = nextIndex;
                } else if (count == 2) {
                    previousView = view;
                    // With exactly two visible items the same view is both neighbours.
                    nextVisible = previousView;
                } else {
                    nextVisible = view;
                }
            }
            nextIndex = nextIndex + 1 >= items.size() ? 0 : nextIndex + 1;
        } while (nextIndex != currentIndex);
        currentIndex = newCurrentIndex;

        if (currentView != null) {
            canvas.save();
            canvas.translate(scrollOffset + horizontalPadding, 0);
            currentView.draw(canvas);
            canvas.restore();
        }
        // The left neighbour is needed only while the current item is shifted right.
        if (nextVisible != null && scrollOffset > 0) {
            canvas.save();
            canvas.translate(scrollOffset - nextVisible.getWidth(), 0);
            nextVisible.draw(canvas);
            canvas.restore();
        }
        if (previousView != null) {
            // Example: viewWidth 1080, padding 40 and gap 80 give itemWidth 920, so at offset 0
            // the right item starts at 1000 and shows 80 px, exactly the gap; it is skipped once
            // it would start past the right edge.
            int leftOffset = scrollOffset + horizontalPadding + itemWidth + horizontalPadding;
            if (leftOffset < viewWidth) {
                canvas.save();
                canvas.translate(leftOffset, 0);
                previousView.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指没抬起时不切换
                if (scrollAnimator != null)
                    scrollAnimator.cancel();
                // Each touch-down drops any partial offset, stops auto-scroll and asks the parent
                // not to intercept, so the drag stays here.
                scrollOffset = 0;
                downX = (int) event.getX();
                downY = (int) event.getY();
                lastX = downX;
                isSwiping = false;
                stopAutoScroll();
                setParentInterceptDisallowed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                boolean canScroll = hasMultipleItems();
                // A drag becomes a swipe only once horizontal travel exceeds the touch slop; until
                // then, vertical travel past the slop makes canScroll false and lets the parent
                // take the gesture.
                if (!isSwiping) {
                    isSwiping = Math.abs(currentX - downX) > touchSlop;
                    canScroll &= isSwiping || Math.abs(event.getY() - downY) <= touchSlop;
                }
                if (!canScroll)
                    setParentInterceptDisallowed(false);
                if (isSwiping && canScroll) {
                    // Uses the delta since the previous event, not since down, so the slop
                    // distance already travelled is not applied.
                    scrollBy(currentX - lastX);
                    swipeRight = currentX > lastX;
                }
                lastX = currentX;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP can count as a click; cancel and outside just end the gesture.
                onSwipeFinished(MotionEvent.ACTION_UP == event.getAction());
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    private void scrollBy(int offset) {
        scrollOffset += offset;
        invalidate();
    }

    private void relayoutAll() {
        layoutChild(null);
    }

    private void layoutChild(T view) {
        // Nothing can be sized before onLayout sets viewWidth.
        if (viewWidth == 0)
            return;
        if (view == null && (items == null || items.size() == 0))
            return;
        // Same formula as onMeasure: 1080 - 40 - 40 - 80 gives 920.
        int width = viewWidth - horizontalPadding - horizontalPadding - itemGap;
        if (width <= 0)
            return;
        itemWidth = width;
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        if (view != null) {
            view.measure(widthMeasureSpec, heightMeasureSpec);
            view.layout(0, 0, width, viewHeight);
        } else {
            for (int i = items.size() - 1; i >= 0; i--) {
                View v = items.get(i);
                v.measure(widthMeasureSpec, heightMeasureSpec);
                v.layout(0, 0, width, viewHeight);
            }
        }
        invalidate();
    }

    private void onSwipeFinished(boolean click) {
        // Auto-scroll restarts, if enabled, at each gesture end; a swipe then snaps, and a tap
        // without swipe reports a click on the current item.
        startAutoScroll();
        if (isSwiping) {
            if (hasMultipleItems())
                animateScroll();
            return;
        }
        if (click && listener != null)
            listener.onItemClicked(currentIndex, getCurrentView());
    }

    private void animateScroll() {
        if (scrollOffset == 0 || viewWidth <= 0)
            return;
        final int target;
        // A positive offset whose last move went right completes toward the left item, a negative
        // one whose last move went left completes toward the right item, and any other case
        // springs back to 0; a full swipe spans itemWidth plus one padding.
        if (scrollOffset > 0)
            target = swipeRight ? (itemWidth + horizontalPadding) : 0;
        else
            target = swipeRight ? 0 : -(itemWidth + horizontalPadding);
        // Example: from -300 to -960 with viewWidth 1080 takes 660 / 1080 * 200, about 122 ms.
        long duration = (long) ((float) Math.abs(target - scrollOffset) / viewWidth * SCROLL_DURATION);
        scrollAnimator = ValueAnimator.ofInt(scrollOffset, target);
        scrollAnimator.setDuration(duration);
        scrollAnimator.addUpdateListener(animation -> {
            scrollOffset = (Integer) animation.getAnimatedValue();
            invalidate();
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animationCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationCancelled)
                    return;
                // A positive target means the left item slid into place, so the index steps back;
                // a negative one steps forward.
                if (target != 0) {
                    currentIndex = target > 0 ? findPreviousVisible() : findNextVisible();
                    notifyItemChanged();
                }
                scrollOffset = 0;
                invalidate();
            }
        });
        // Reset before starting so an earlier cancel does not suppress this animation's end.
        animationCancelled = false;
        scrollAnimator.start();
    }

    private boolean hasMultipleItems() {
        return items != null && items.size() > 1;
    }

    private T getCurrentView() {
        return (items != null && currentIndex >= 0 && currentIndex < items.size()) ? items.get(currentIndex) : null;
    }

    private Runnable getAutoScrollRunnable() {
        if (autoScrollRunnable == null) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // A one-pixel left offset gets past animateScroll's zero check and makes it
                    // run a full left swipe to the next visible item.
                    scrollOffset = -1;
                    swipeRight = false;
                    animateScroll();
                    // Reposts itself, so auto-scroll continues until its callbacks are removed.
                    handler.postDelayed(getAutoScrollRunnable(), autoScrollInterval);
                }
            };
        }
        return autoScrollRunnable;
    }

    private void notifyItemChanged() {
        if (listener != null)
            listener.onItemChanged(currentIndex, getCurrentView());
    }

    /**
     * Scans forward with wraparound and falls back to currentIndex on reaching it again.
     */
    private int findNextVisible() {
        for (int i = currentIndex + 1; ; i++) {
            if (i == currentIndex)
                return currentIndex;
            if (i == items.size())
                i = 0;
            if (items.get(i).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
    }

    /**
     * Scans backward; from index 0 it wraps to the last item.
     */
    private int findPreviousVisible() {
        for (int i = currentIndex - 1; ; i--) {
            if (i == currentIndex)
                return currentIndex;
            if (i < 0)
                i = items.size() - 1;
            if (items.get(i).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
    }

    /**
     * onItemClicked fires for a tap that was not a swipe; onItemChanged fires after a completed
     * swipe or auto-scroll step moves currentIndex.
     */
    public interface ItemListener<T> {

        void onItemClicked(int newIndex, T newView);

        void onItemChanged(int newIndex, T newView);
    }
}
