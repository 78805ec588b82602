/*
 * Turns vertical drags into a vertical translation of an inner content FrameLayout, so the content
 * can sit fully raised at 0, at a middle anchor, or lower, and then springs to a resting position.
 * Every child added from outside goes into that inner layout, and each add or remove rescans the
 * tree for the first RecyclerView so drags that start on it can be shared. dispatchTouchEvent
 * tracks each gesture from DOWN to UP: moves shift the content through moveContent and set the
 * direction flag, and release calls settleContent. settleContent picks a target from that
 * direction, the anchor and the fling speed, and animates to it. The listener hears onDragStart,
 * then onProgress on each change, then onSettled.
 */
package com.dralaro.reader.bookshelf.ui.view;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import constants.UiConstants;

/**
 * 1. 内部了创建一个FrameLayout View ，addView()方法重写，如果外部添加，则添加到ContentView中，否则添加到本身FrameLayout中
 * 2. 支持 ContentView 的滑动。监听 RecyclerView 的 ACTION_MOVE，考虑 RecyclerView嵌套时 平滑过度
 * 3. 滑动改变 ContentView 的 Translation ，实现 平滑动画
 */
public class SlideExpandFrameLayout extends FrameLayout {
    // Touch state
    public float downX;
    /**
     * Touch position at ACTION_DOWN, compared against the slops to decide when a gesture becomes a
     * drag.
     */
    public float downY;
    /**
     * Content translation at ACTION_DOWN; a released drag that is short and slow returns here.
     */
    public float startY;
    /**
     * Y of the previous event, so each ACTION_MOVE applies only the change since then.
     */
    public float lastY;
    /**
     * Middle resting translation in pixels, from configure; a third and two thirds of it serve as
     * the return-to-start distance thresholds.
     */
    public int anchorY;
    public int oneThirdHeight;
    public int twoThirdsHeight;
    /**
     * Animation length in ms for a move across one full span, either 0 to anchor or anchor to view
     * height; shorter moves get a proportional share.
     */
    public int maxDuration;
    public int touchSlop;
    public int pagingTouchSlop;

    public VelocityTracker velocityTracker;

    /**
     * Set once movement passes a slop and stays set until the next ACTION_DOWN.
     */
    public boolean dragged;
    /**
     * True once moveContent has shifted the content in this gesture; it gates onDragStart and the
     * settle on release.
     */
    public boolean contentMoved;
    /**
     * Direction of the last non-zero move: true when the finger went up, i.e. translation
     * decreased.
     */
    public boolean collapsing;
    /**
     * When false, touches pass straight to the children and the content never moves.
     */
    public boolean enabled;
    /**
     * Whether ACTION_DOWN landed inside the found RecyclerView, decided once per gesture.
     */
    public boolean touchInRecycler;
    public RecyclerView recyclerView;

    public ExpandListener listener;

    public FrameLayout content;

    /**
     * True from animator start until onAnimationEnd; every touch is swallowed meanwhile.
     */
    public boolean animating;

    public SlideExpandFrameLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public SlideExpandFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideExpandFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isBelowAnchor() {
        return content.getTranslationY() > anchorY;
    }

    public boolean isAtAnchor() {
        return content.getTranslationY() == anchorY;
    }

    public boolean isFullyExpanded() {
        return content.getTranslationY() == 0;
    }

    /**
     * 获取 RecyclerView
     */
    private View getRecyclerView() {
        return recyclerView != null ? recyclerView : null;
    }

    /**
     * Listener interface for expansion events.
     */
    public interface ExpandListener {
        void onSettled();

        void onDragStart();

        void onProgress();
    }

    /**
     * Derives the return thresholds from the anchor; for example anchorY 900 gives oneThirdHeight
     * 300 and twoThirdsHeight 600. Integer division drops remainders.
     */
    public void configure(int maxDuration, int anchorY, ExpandListener listener) {
        this.maxDuration = maxDuration;
        this.anchorY = anchorY;
        this.oneThirdHeight = anchorY / 3;
        this.twoThirdsHeight = oneThirdHeight * 2;
        this.listener = listener;
    }

    public void setInterceptEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onDetachedFromWindow() {
        // The field is cleared before recycling so no later event can use a recycled tracker;
        // dispatchTouchEvent obtains a new one if the view is attached again.
        if (velocityTracker != null) {
            VelocityTracker reference = velocityTracker;
            velocityTracker = null;
            reference.recycle();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // init adds content through this overload after assigning the field, so it alone reaches
        // the real parent; everything else is nested in content and moves with it.
        if (child != content) {
            content.addView(child, index, params);
            refreshRecyclerView();
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * A fresh search from the root each time, so a removed RecyclerView is forgotten and the first
     * one in child order is kept.
     */
    private void refreshRecyclerView() {
        recyclerView = null;
        findRecyclerView(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Disabled: plain FrameLayout dispatch, with no tracking and no movement.
        if (!enabled) {
            if (!super.dispatchTouchEvent(event))
                return false;
            return true;
        }

        // Note that we must ignore all touch events while the panel is animating
        if (animating)
            return true;

        // The tracker is created lazily and reset on each ACTION_DOWN, so it measures velocity for
        // the current gesture only.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
            velocityTracker.clear();
        velocityTracker.addMovement(event);

        boolean consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startY = content.getTranslationY();
                lastY = downY;
                touchInRecycler = isTouchInRecycler(event);
                contentMoved = dragged = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!dragged) {
                    // Horizontal movement is measured against the paging slop and vertical
                    // movement against the touch slop; either one starts the drag.
                    dragged = Math.abs(event.getX() - downX) > pagingTouchSlop ||
                            Math.abs(event.getY() - downY) > touchSlop;
                }
                if (dragged) { // 消耗了 float移动，则View的Translation变化
                    if (touchInRecycler) {  // RecyclerView 滑动 nest 处理 至合适位置再移动
                        // The list is at its top when it cannot scroll further up, or when there
                        // is no list.
                        if (isRecyclerAtTop()) { // 此时 RecyclerView 滑倒顶部，或者不需要滑动
                            float distanceY = event.getY() - lastY;
                            // 当 上滑 && contentTop已经至0时，交给RecyclerView上滑 即手指往上
                            if (content.getTranslationY() == 0 && distanceY < 0) {
                                consumed = false;
                            } else {
                                // Finger moving down, or content already lowered: the panel moves
                                // instead of the list.
                                moveContent(distanceY);
                                consumed = true;
                            }
                        } else {
                            // The list can still scroll up, so the event goes to the children and
                            // the list scrolls first.
                            consumed = false;
                        }
                    } else {
                        // Touches outside the list always drag the panel.
                        moveContent(event.getY() - lastY);
                        consumed = true;
                    }
                }
                // Updated even before the drag starts, so the first moving step is only the change
                // since the previous event.
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (contentMoved) {
                    // Children receive CANCEL instead of UP, so a drag that moved the panel does
                    // not end as a click in them.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    settleContent(false);
                }
                break;
        }
        // Consumed moves are kept from the children; everything else is passed down.
        if (!consumed && !super.dispatchTouchEvent(event))
            return false;
        return true;
    }

    /**
     * Target after the settle: anchor when content is between 0 and the anchor, view height when
     * it is at or below the anchor.
     */
    public void expand() {
        collapsing = false;
        settleContent(true);
    }

    /**
     * Jumps without animation and reports onSettled at once; snapToTop does the same for 0.
     */
    public void snapToAnchor() {
        content.setTranslationY(anchorY);
        if (listener != null) {
            listener.onSettled();
        }
    }

    /**
     * Traced through settleContent: content between 0 and the anchor, or below it, ends at the
     * anchor; content exactly at the anchor goes to the view height.
     */
    public void settleToNearest() {
        collapsing = isBelowAnchor();
        settleContent(true);
    }

    @Override
    public void removeAllViews() {
        if (null != content)
            content.removeAllViews();
        else
            super.removeAllViews();
        refreshRecyclerView();
    }

    @Override
    public void removeView(View view) {
        if (null != content)
            content.removeView(view);
        else
            super.removeView(view);
        refreshRecyclerView();
    }

    @Override
    public void removeViewAt(int index) {
        if (null != content)
            content.removeViewAt(index);
        else
            super.removeViewAt(index);
        refreshRecyclerView();
    }

    @Override
    public void removeViews(int start, int count) {
        if (null != content)
            content.removeViews(start, count);
        else
            super.removeViews(start, count);
        refreshRecyclerView();
    }

    public void snapToTop() {
        content.setTranslationY(0);
        if (listener != null) {
            listener.onSettled();
        }
    }

    /**
     * The background is put on content so it moves with the translation.
     */
    @Override
    public void setBackgroundResource(int resid) {
        content.setBackgroundResource(resid);
    }

    private boolean isRecyclerAtTop() {
        View target = getRecyclerView();
        return null == target || !target.canScrollVertically(-1);
    }

    private boolean isTouchInRecycler(MotionEvent event) {
        View target = getRecyclerView();
        if (null == target) {
            return false;
        } else {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            // Raw screen coordinates are compared with the list's screen bounds, so nesting
            // offsets do not matter; the inequalities are strict, so a touch exactly on an edge
            // counts as outside.
            return event.getRawX() > location[0] && event.getRawX() < location[0] + target.getWidth() &&
                    event.getRawY() > location[1] && event.getRawY() < location[1] + target.getHeight();
        }
    }

    // 递归查找 RecyclerView(与getRecyclerView() 配合使用)
    private boolean findRecyclerView(ViewGroup parent) {
        // Depth-first search in child order; the first RecyclerView found stops the search.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View referenceChild = parent.getChildAt(i);
            if (referenceChild instanceof RecyclerView) {
                recyclerView = (RecyclerView) referenceChild;
                return true;
            } else if (referenceChild instanceof ViewGroup) {
                if (findRecyclerView((ViewGroup) referenceChild)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Apply the content view position to match the desired panel state.
     */
    private void settleContent(boolean animate) {
        float currentY = content.getTranslationY();
        int height = getHeight();

        float targetY = 0.0f;

        // 内容未下移或尚未布局时不做回弹
        if (currentY <= 0 || height == 0) {
            if (listener != null) {
                listener.onSettled();
            }
            return;
        }

        final boolean canceled;
        // Programmatic settles never return to the start; released drags may.
        if (animate)
            canceled = false;
        else if (Math.abs(content.getTranslationY() - startY) <
                (currentY < anchorY ? oneThirdHeight : twoThirdsHeight)) {
            // contentTop 抬起 离 起始位置 一段距离范围 ，且 contentTop的滑动速度小于1000 直接Cancel
            velocityTracker.computeCurrentVelocity(1000);
            canceled = Math.abs(velocityTracker.getYVelocity()) < 1000.0;
        } else
            canceled = false;
        if (canceled) { // 回到起始位置
            targetY = startY;
        } else {
            // contentTop回弹至 上部分 的话，则具体 设置至离手 的最近的位置
            if (currentY < anchorY)
                targetY = collapsing ? 0.0f : anchorY;
            else
                targetY = collapsing ? anchorY : getHeight();
        }
        // Share of the current span still to travel, e.g. 450 to 900 with anchor 900 gives
        // 450/900.001 ≈ 0.5, so 150 ms at maxDuration 300. The 0.001 avoids dividing by zero when
        // the span is zero.
        float fraction = Math.abs(targetY - currentY) /
                ((currentY < anchorY ? anchorY : getHeight() - anchorY) + 0.001f);
        int duration = (int) (maxDuration * fraction);

        // Below 32 ms the position is set directly and onSettled fires at once.
        if (duration < 32) { // 动画时间过短时直接设置位置
            content.setTranslationY(targetY);
            if (listener != null) {
                listener.onSettled();
            }
            return;
        }

        // 整体 contentTop 由当前继续 滑行至 targetY
        final ObjectAnimator animator = ObjectAnimator.ofFloat(content, "translationY",
                new float[]{currentY, targetY});
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag here lets touches through again once the content has reached
                // its target.
                animating = false;
                if (listener != null) {
                    listener.onSettled();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    listener.onProgress();
                }
            }
        });
        animator.start();
        animating = true;
    }

    private void moveContent(float distance) {
        // A zero step would set the direction flag to downward; returning early keeps the last
        // real direction.
        if (distance == 0)
            return;

        // contentMoved is reset on every ACTION_DOWN, so onDragStart fires once per gesture, on
        // its first real move.
        if (!contentMoved && listener != null) {
            listener.onDragStart();
        }

        // 单次手势过程中，将ContentView 移动一段距离
        float result = content.getTranslationY() + distance;
        // Clamped at 0 at the top only; the content can be dragged below the view height.
        content.setTranslationY(result < 0 ? 0 : result);  // 上拉至顶
        if (listener != null) {
            listener.onProgress();
        }
        contentMoved = true;

        // 根据每次手势移动距离来判定 收缩
        collapsing = distance < 0;
    }

    /**
     * Initialize panel on construction
     */
    private void init() {
        setInterceptEnabled(true);
        // Default: 300 ms full-span duration and an anchor from UiConstants.panelHeight, with no
        // listener until configure is called again.
        configure(300, UiConstants.panelHeight, null);
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        pagingTouchSlop = config.getScaledPagingTouchSlop();
        animating = false;
        // content must be set before addView so the override sends it to the real parent rather
        // than into itself.
        content = new FrameLayout(getContext());
        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
