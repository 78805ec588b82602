// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout); every served version is built on
// the support library, which this AndroidX build cannot load. A small working pull-to-refresh
// layout: it holds one content view and a header above it; pulling the content down past the
// header's height (times the trigger rate) and letting go starts a refresh, and finishRefresh()
// closes the header again.
package com.scwang.smart.refresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_DURATION = 300;

    private RefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean noMoreData;
    private int headerHeight;
    private boolean headerHeightByCode;
    private float headerTriggerRate = 1f;
    private int spinner;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * Headers get a kernel that adds no behaviour, so, unlike the library's kernel, it gives them
     * no way to move the spinner or change the state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(100 * context.getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no creator set, this stub makes no header, and pulling then does nothing; the
        // library falls back to a built-in header instead.
        if (refreshHeader == null && sHeaderCreator != null) {
            setRefreshHeader(sHeaderCreator.createRefreshHeader(getContext(), this));
        }
    }

    @Override
    public RefreshLayout setHeaderHeightPx(int px) {
        headerHeight = px;
        headerHeightByCode = true;
        requestLayout();
        return this;
    }

    @Override
    public RefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        // Only stored: this stub has no footer and never loads more, unlike the library.
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        View view = header.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.addView(view, 0, params);
        header.onInitialized(kernel, headerHeight, maxDragHeight());
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    /** Ends the refresh after delayed milliseconds; the header's finish animation then runs. */
    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) {
                    return;
                }
                int delay = 0;
                if (refreshHeader != null) {
                    delay = refreshHeader.onFinish(SmartRefreshLayout.this, true);
                }
                setState(RefreshState.RefreshFinish);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSpinner(0, RefreshState.None);
                    }
                }, Math.max(0, delay));
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Records that every page is loaded (this stand-in has no load-more footer to show it). */
    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Nullable
    @Override
    public RefreshHeader getRefreshHeader() {
        return refreshHeader;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    private View content() {
        View headerView = refreshHeader == null ? null : refreshHeader.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private int maxDragHeight() {
        return (int) (headerHeight * MAX_DRAG_RATE);
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, oldState, newState);
        }
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (refreshHeader != null) {
            refreshHeader.getView().setTranslationY(offset);
            float percent = headerHeight == 0 ? 0 : offset * 1f / headerHeight;
            refreshHeader.onMoving(isDragging, percent, offset, headerHeight, maxDragHeight());
        }
    }

    private void animateSpinner(int target, final RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (endState != null) {
                    setState(endState);
                }
            }
        });
        animator.start();
    }

    private void startRefresh() {
        setState(RefreshState.RefreshReleased);
        if (refreshHeader != null) {
            refreshHeader.onReleased(this, headerHeight, maxDragHeight());
            refreshHeader.onStartAnimator(this, headerHeight, maxDragHeight());
        }
        animateSpinner(headerHeight, null);
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Only a pull down that starts in content able to refresh is taken; unlike the library, there
     * is no pull-up to load more and no nested scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                View content = content();
                if (enableRefresh && refreshHeader != null && state == RefreshState.None && content != null
                        && dy > touchSlop && Math.abs(dy) > Math.abs(dx)
                        && SmartUtil.canRefresh(content, new PointF(downX - content.getLeft(), downY - content.getTop()))) {
                    dragging = true;
                    downY = ev.getY();
                    setState(RefreshState.PullDownToRefresh);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int offset = (int) Math.max(0, Math.min(maxDragHeight(), (ev.getY() - downY) * DRAG_RATE));
                moveSpinner(offset, true);
                setState(offset >= headerHeight * headerTriggerRate ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else {
                    setState(RefreshState.PullDownCanceled);
                    animateSpinner(0, RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View headerView = refreshHeader == null ? null : refreshHeader.getView();
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                if (headerHeightByCode) {
                    child.measure(childWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
                } else {
                    child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    if (child.getMeasuredHeight() > 0) {
                        headerHeight = child.getMeasuredHeight();
                    }
                }
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View headerView = refreshHeader == null ? null : refreshHeader.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                child.layout(0, -child.getMeasuredHeight(), child.getMeasuredWidth(), 0);
            } else {
                int left = getPaddingLeft();
                int top = getPaddingTop();
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
