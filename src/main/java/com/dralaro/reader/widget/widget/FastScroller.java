/*
 * Draws a draggable scrollbar over a RecyclerView and lets the user drag its thumb to scroll the
 * list. The scroll listener calls updateScrollPosition, which works out which bars to show and
 * where their thumbs sit, then moves a small state machine (hidden, visible, dragging) through
 * setState. setState drives one ValueAnimator: its 0..1 value becomes the alpha of the vertical
 * thumb and track, and a posted runnable starts a fade-out after a delay. Touch handling claims a
 * down on a thumb and switches to dragging; each move becomes a scrollBy computed by scrollTo.
 * Most methods read recyclerView without a null check, so a view must be attached first.
 */
package com.dralaro.reader.widget.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.utils.ResourceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.api.AppConstants;
import app.ui.ImageHelper;

/**
 * A class that provides a fast scrolling scrollbar to a {@link RecyclerView}.
 *
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    /**
     * Values held in animationState. ANIMATION_HIDING (3) is declared further down with the axis
     * constants.
     */
    public static final int ANIMATION_HIDDEN = 0;
    public static final int ANIMATION_SHOWING = 1;
    public static final int ANIMATION_VISIBLE = 2;
    /**
     * Values held in state. Visible has a pending auto-hide. Dragging follows the finger and
     * cancels any pending hide.
     */
    public static final int STATE_HIDDEN = 0;

    public static final int STATE_VISIBLE = 1;
    public static final int STATE_DRAGGING = 2;

    /**
     * Last RecyclerView size seen by onDrawOver. Both start at 0, so the first draw pass only
     * records the size and sets the hidden state.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    // True if the vertical scrollbar should be visible.
    public boolean verticalScrollbarVisible = false;
    // True if the horizontal scrollbar should be visible.
    public boolean horizontalScrollbarVisible = false;

    /**
     * Which bar the current drag moves. Set by the down event that starts a drag and reset to
     * AXIS_NONE on release.
     */
    public static final int AXIS_NONE = 0;
    public static final int AXIS_HORIZONTAL = 1;
    public static final int AXIS_VERTICAL = 2;
    public static final int ANIMATION_HIDING = 3;

    /**
     * Times in milliseconds. hideRunnable fades out over HIDE_DELAY_MS. A bar that becomes visible
     * stays for SHOW_HOLD_DELAY_MS, or for HIDE_DELAY_AFTER_DRAG_MS after a drag ends, before that
     * fade starts. show fades in over FADE_DURATION_MS.
     */
    public static final int HIDE_DELAY_MS = 500;
    public static final int SHOW_HOLD_DELAY_MS = 1500;
    public static final int HIDE_DELAY_AFTER_DRAG_MS = 1200;
    public static final int FADE_DURATION_MS = 500;
    public static final int MAX_ALPHA = 255;
    /**
     * State sets given to the vertical thumb drawable when a drag starts and when it ends.
     */
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] EMPTY_STATE_SET = new int[]{};

    public final StateListDrawable verticalThumbDrawable;
    public final Drawable verticalTrackDrawable;
    public final StateListDrawable horizontalThumbDrawable;
    public final Drawable horizontalTrackDrawable;
    /**
     * Sizes fixed in the constructor from the drawables, each floored by defaultWidth except the
     * vertical thumb height.
     */
    public final int verticalThumbWidth;
    @VisibleForTesting
    public int verticalThumbHeight;
    public final int verticalTrackWidth;
    public final int horizontalThumbHeight;
    public final int horizontalTrackHeight;
    // Final values for the vertical scroll bar.
    @VisibleForTesting
    public int verticalThumbCenter;
    /**
     * A view shorter or narrower than this gets no bar on that axis. create passes 0.
     */
    public final int minScrollRange;
    /**
     * Insets at both ends of the thumb's travel, used by getVerticalRange, getHorizontalRange and
     * the thumb position in updateScrollPosition.
     */
    public final int marginStart;
    public final int marginEnd;
    @VisibleForTesting
    public int horizontalThumbWidth;
    @VisibleForTesting
    public int horizontalThumbCenter;

    // Dynamic values for the recyclerView state
    public RecyclerView recyclerView;
    public int state;
    public int activeAxis;

    /**
     * Finger position from the previous drag step on each axis. scrollTo scrolls by the difference
     * from the new position, after which the new position is stored. Both are zeroed on release.
     */
    @VisibleForTesting
    public float lastTouchY;
    @VisibleForTesting
    public float lastTouchX;
    /**
     * Reused [start, end] arrays of thumb travel. scrollTo tells the axes apart by which array
     * instance it is given.
     */
    public final int[] verticalRange;
    public final int[] horizontalRange;

    /**
     * One animator serves both directions. animationState records whether it is fading in or out,
     * and the start point is the current animated value, so a reversal continues from the current
     * alpha.
     */
    public final ValueAnimator animator;
    public int animationState;

    /**
     * Tints for the vertical thumb, switched by setThumbPressed.
     */
    public final int normalColor;
    public final int pressedColor;
    public boolean pressed;

    /**
     * Posted by resetHideDelay; when it runs it starts a fade-out lasting HIDE_DELAY_MS.
     */
    public final Runnable hideRunnable =
            new Runnable() {
                @Override
                public void run() {
                    hide(HIDE_DELAY_MS);
                }
            };

    /**
     * Runs on every scroll and recomputes thumb positions from the RecyclerView's current offsets.
     */
    public final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    updateScrollPosition(
                            recyclerView.computeHorizontalScrollOffset(),
                            recyclerView.computeVerticalScrollOffset());
                }
            };

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DragState {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationState {}

    /**
     * Constructs a FastScroller object.
     *
     * @param verticalThumbDrawable drawable for the vertical scrollbar thumb
     * @param verticalTrackDrawable drawable for the vertical scrollbar track
     * @param horizontalThumbDrawable drawable for the horizontal scrollbar thumb
     * @param horizontalTrackDrawable drawable for the horizontal scrollbar track
     */
    public FastScroller(
            RecyclerView recyclerView,
            StateListDrawable verticalThumbDrawable,
            Drawable verticalTrackDrawable,
            StateListDrawable horizontalThumbDrawable,
            Drawable horizontalTrackDrawable,
            int defaultWidth,
            int scrollbarMinimumRange,
            int marginStart,
            int marginEnd,
            int normalColor,
            int pressedColor) {
        verticalRange = new int[2];
        horizontalRange = new int[2];
        // The animator starts at 0 with animationState hidden, so nothing is drawn until show
        // runs.
        animator = ValueAnimator.ofFloat(0, 1);
        animationState = ANIMATION_HIDDEN;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.verticalThumbDrawable = verticalThumbDrawable;
        this.verticalTrackDrawable = verticalTrackDrawable;
        this.horizontalThumbDrawable = horizontalThumbDrawable;
        this.horizontalTrackDrawable = horizontalTrackDrawable;
        pressed = false;
        verticalThumbDrawable.setTint(normalColor);

        // A drawable with no intrinsic size falls back to its bounds. A ColorDrawable reports -1,
        // so the track made by create takes its width from the bounds set there.
        int verticalThumbDrawableWidth = verticalThumbDrawable.getIntrinsicWidth();
        if (verticalThumbDrawableWidth <= 0) {
            verticalThumbDrawableWidth = verticalThumbDrawable.getBounds().width();
        }
        // With defaultWidth 0, as create passes, this is just the drawable's width.
        verticalThumbWidth = Math.max(defaultWidth, verticalThumbDrawableWidth);
        int verticalThumbDrawableHeight = verticalThumbDrawable.getIntrinsicHeight();
        if (verticalThumbDrawableHeight <= 0) {
            verticalThumbDrawableHeight = verticalThumbDrawable.getBounds().height();
        }
        verticalThumbHeight = verticalThumbDrawableHeight;

        int verticalTrackDrawableWidth = verticalTrackDrawable.getIntrinsicWidth();
        if (verticalTrackDrawableWidth <= 0) {
            verticalTrackDrawableWidth = verticalTrackDrawable.getBounds().width();
        }
        verticalTrackWidth = Math.max(defaultWidth, verticalTrackDrawableWidth);

        int horizontalThumbDrawableWidth = horizontalThumbDrawable.getIntrinsicWidth();
        if (horizontalThumbDrawableWidth <= 0) {
            horizontalThumbDrawableWidth = horizontalThumbDrawable.getBounds().width();
        }
        // The horizontal thumb's height is taken from its drawable's width, floored by
        // defaultWidth.
        horizontalThumbHeight = Math.max(defaultWidth, horizontalThumbDrawableWidth);

        int horizontalTrackDrawableWidth = horizontalTrackDrawable.getIntrinsicWidth();
        if (horizontalTrackDrawableWidth <= 0) {
            horizontalTrackDrawableWidth = horizontalTrackDrawable.getBounds().width();
        }
        horizontalTrackHeight = Math.max(defaultWidth, horizontalTrackDrawableWidth);

        minScrollRange = scrollbarMinimumRange;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;

        // Full alpha here is overwritten by ThumbAlphaListener once any fade runs.
        verticalThumbDrawable.setAlpha(MAX_ALPHA);
        verticalTrackDrawable.setAlpha(MAX_ALPHA);

        // The end listener settles animationState; the update listener turns the animated value
        // into alpha.
        animator.addListener(new AnimationEndListener());
        animator.addUpdateListener(new ThumbAlphaListener());
        attachToRecyclerView(recyclerView);
    }

    /**
     * Builds a scroller from one vector drawable resource. The same thumb and track objects serve
     * both axes, so each draw method sets their bounds before drawing. The thumb gets margin start
     * topPadding and margin end from a dimension resource.
     */
    public static FastScroller create(RecyclerView rv, int resId, int normalColor, int pressedColor) {
        int width = AppConstants.DP_22;
        int height = AppConstants.DP_48;
        int topPadding = AppConstants.DP_8;
        int marginEnd = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.common_page_bottom_margin);
        // An entry for the empty state set matches every state, so the pressed state set by
        // setState shows the same image.
        int[] state = EMPTY_STATE_SET;
        StateListDrawable thumbDrawable = new StateListDrawable();
        thumbDrawable.addState(state, ImageHelper.loadVectorDrawable(resId));
        thumbDrawable.setBounds(0, 0, width, height);
        Drawable trackDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The transparent track is topPadding wider than the thumb, which widens the strip
        // computed in drawVerticalScrollbar.
        trackDrawable.setBounds(0, 0, width + topPadding, height);

        return new FastScroller(rv, thumbDrawable, trackDrawable, thumbDrawable,
                trackDrawable, 0, 0, topPadding, marginEnd, normalColor, pressedColor);
    }

    private void cancelHide() {
        recyclerView.removeCallbacks(hideRunnable);
    }

    /**
     * Undoes setupCallbacks and drops any pending hide, so the old view keeps no reference to this
     * scroller.
     */
    private void destroyCallbacks() {
        recyclerView.removeItemDecoration(this);
        recyclerView.removeOnItemTouchListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
        cancelHide();
    }

    /**
     * Moves the canvas to the bottom strip and draws the track across the full width. It then
     * shifts by the thumb's left edge, draws the thumb, and undoes both translations. Example:
     * viewHeight 2000, thumb height 22, center 500, width 250 gives top 1978 and left 375.
     */
    private void drawHorizontalScrollbar(Canvas canvas) {
        int top = viewHeight - horizontalThumbHeight;
        int left = horizontalThumbCenter - horizontalThumbWidth / 2;

        horizontalThumbDrawable.setBounds(0, 0, horizontalThumbWidth, horizontalThumbHeight);
        horizontalTrackDrawable.setBounds(0, 0, viewWidth, horizontalTrackHeight);

        canvas.translate(0, top);
        horizontalTrackDrawable.draw(canvas);
        canvas.translate(left, 0);
        horizontalThumbDrawable.draw(canvas);
        canvas.translate(-left, -top);
    }

    private void drawVerticalScrollbar(Canvas canvas) {
        final int viewWidth = this.viewWidth;
        // In LTR the strip hugs the right edge. Example: viewWidth 1080 with track 30 and thumb 22
        // gives left 1050; the thumb is drawn at the strip's left edge.
        final int left = viewWidth - Math.max(verticalTrackWidth, verticalThumbWidth);
        final int top = verticalThumbCenter - verticalThumbHeight / 2;

        verticalThumbDrawable.setBounds(0, 0, verticalThumbWidth, verticalThumbHeight);
        verticalTrackDrawable.setBounds(0, 0, verticalTrackWidth, this.viewHeight);

        // In RTL the track stays at x = 0. After translating by the thumb width, scale(-1, 1)
        // mirrors the thumb so it covers 0..width with its image flipped, and the second scale and
        // translate restore the canvas.
        if (isLayoutRTL()) {
            verticalTrackDrawable.draw(canvas);
            canvas.translate(verticalThumbWidth, top);
            canvas.scale(-1, 1);
            verticalThumbDrawable.draw(canvas);
            canvas.scale(-1, 1);
            canvas.translate(-verticalThumbWidth, -top);
        } else {
            canvas.translate(left, 0);
            verticalTrackDrawable.draw(canvas);
            canvas.translate(0, top);
            verticalThumbDrawable.draw(canvas);
            canvas.translate(-left, -top);
        }
    }

    private int[] getHorizontalRange() {
        horizontalRange[0] = marginStart;
        horizontalRange[1] = viewWidth - marginEnd;
        return horizontalRange;
    }

    private int[] getVerticalRange() {
        verticalRange[0] = marginStart;
        verticalRange[1] = viewHeight - marginEnd;
        return verticalRange;
    }

    /**
     * Clamps the finger to the travel range and ignores moves within 2 px of the thumb center. It
     * then scrolls by the amount scrollTo maps from the finger's movement since lastTouchX.
     */
    private void horizontalScrollTo(float x) {
        final int[] range = getHorizontalRange();
        x = Math.max(range[0], Math.min(range[1], x));
        if (Math.abs(horizontalThumbCenter - x) < 2) {
            return;
        }
        int scrollingBy =
                scrollTo(lastTouchX, x, range, recyclerView.computeHorizontalScrollRange(), recyclerView.computeHorizontalScrollOffset(), viewWidth);
        if (scrollingBy != 0) {
            recyclerView.scrollBy(scrollingBy, 0);
        }
        lastTouchX = x;
    }

    private boolean isLayoutRTL() {
        return ViewCompat.getLayoutDirection(recyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private void resetHideDelay(int delay) {
        cancelHide();
        recyclerView.postDelayed(hideRunnable, delay);
    }

    /**
     * Maps finger movement to content scroll in proportion to the thumb's free travel. Example:
     * range [8, 1900] with thumb 48 gives travel 1844. Content 10000 in a 1920 view gives
     * scrollable 8080. A 100 px move gives (int)(100 / 1844 * 8080) = 438. If the offset were
     * 7900, 8338 exceeds 8080, so it returns 180 to land exactly at the end.
     */
    private int scrollTo(float oldTouchPos, float newTouchPos, int[] range, int scrollingLength, int scrollingOffset, int viewLength) {
        int thumbOffsetLength = range[1] - range[0] - (range == horizontalRange ? horizontalThumbWidth : verticalThumbHeight);
        // When the thumb fills its whole travel, there is no proportion to scale by.
        if (thumbOffsetLength == 0) {
            return 0;
        }

        final int scrollingRangeLength = scrollingLength - viewLength;
        final int totalDragRange = (int) ((newTouchPos - oldTouchPos) / thumbOffsetLength * scrollingRangeLength);

        int leftScrollingRange = scrollingOffset + totalDragRange;

        // Clamp the scroll so the content stays within its scrollable range
        if (leftScrollingRange > scrollingRangeLength) return scrollingRangeLength - scrollingOffset;
        if (leftScrollingRange < 0) return -scrollingOffset;
        if (leftScrollingRange <= scrollingRangeLength) return totalDragRange;
        return 0;
    }

    /**
     * Registers drawing, touch interception and scroll tracking on the current view.
     * attachToRecyclerView calls it only for a non-null view.
     */
    private void setupCallbacks() {
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Same as horizontalScrollTo, using viewHeight as the visible length.
     */
    private void verticalScrollTo(float y) {
        final int scrollbarLength = viewHeight;
        final int[] range = getVerticalRange();
        y = Math.max(range[0], Math.min(range[1], y));
        if (Math.abs(verticalThumbCenter - y) < 2) {
            return;
        }
        int scrollingBy = scrollTo(lastTouchY, y, range, recyclerView.computeVerticalScrollRange(), recyclerView.computeVerticalScrollOffset(), scrollbarLength);
        if (scrollingBy != 0) {
            recyclerView.scrollBy(0, scrollingBy);
        }
        lastTouchY = y;
    }

    /**
     * Reattaching the same view does nothing. A previous view is unregistered first, and null only
     * detaches.
     */
    public void attachToRecyclerView(@Nullable RecyclerView newRecyclerView) {
        if (recyclerView == newRecyclerView) {
            return;
        }
        if (recyclerView != null) {
            destroyCallbacks();
        }
        recyclerView = newRecyclerView;
        if (recyclerView != null) {
            setupCallbacks();
        }
    }

    /**
     * @param isPressed whether the thumb is pressed
     */
    public void setThumbPressed(boolean isPressed) {
        // Repeated calls with the same value do not re-tint. Only the vertical thumb is tinted.
        if (pressed == isPressed) {
            return;
        }
        pressed = isPressed;
        verticalThumbDrawable.setTint(isPressed ? pressedColor : normalColor);
    }

    @VisibleForTesting
    public Drawable getHorizontalThumbDrawable() {
        return horizontalThumbDrawable;
    }

    @VisibleForTesting
    public Drawable getHorizontalTrackDrawable() {
        return horizontalTrackDrawable;
    }

    @VisibleForTesting
    public Drawable getVerticalThumbDrawable() {
        return verticalThumbDrawable;
    }

    @VisibleForTesting
    public Drawable getVerticalTrackDrawable() {
        return verticalTrackDrawable;
    }

    /**
     * Fades out only from a visible or fading-in bar; hidden or already hiding returns at once. A
     * fade-in is cancelled and falls through to the visible case.
     */
    @VisibleForTesting
    public void hide(int duration) {
        switch (animationState) {
            case ANIMATION_SHOWING:
                animator.cancel();
            case ANIMATION_VISIBLE:
                break;
            default:
                return;
        }

        animationState = ANIMATION_HIDING;
        // Starting from the current value makes an interrupted fade-in reverse from its present
        // alpha instead of jumping.
        animator.setFloatValues((float) animator.getAnimatedValue(), 0);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * @return is the state draggingState
     */
    public boolean isDragging() {
        return state == STATE_DRAGGING;
    }

    /**
     * Hit test on the bottom strip of horizontalThumbHeight, within half the thumb width either
     * side of its center.
     */
    @VisibleForTesting
    public boolean isPointInsideHorizontalThumb(float x, float y) {
        return (y >= viewHeight - horizontalThumbHeight)
                && x >= horizontalThumbCenter - horizontalThumbWidth / 2
                && x <= horizontalThumbCenter + horizontalThumbWidth / 2;
    }

    @VisibleForTesting
    public boolean isPointInsideVerticalThumb(float x, float y) {
        // In LTR the hit area reaches AppConstants.DP_8 further left than the drawn strip; in RTL
        // it is the leftmost thumb width. Vertically it spans the thumb's height around
        // verticalThumbCenter.
        return (isLayoutRTL() ? x <= verticalThumbWidth
                : x >= viewWidth - Math.max(verticalThumbWidth, verticalTrackWidth) - AppConstants.DP_8)
                && y >= verticalThumbCenter - verticalThumbHeight / 2
                && y <= verticalThumbCenter + verticalThumbHeight / 2;
    }

    @VisibleForTesting
    public boolean isVisible() {
        return state == STATE_VISIBLE;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // A size change only records the new size and sets the hidden state. Nothing is drawn this
        // pass, and updateScrollPosition will place the thumbs on the next scroll.
        if (viewWidth != recyclerView.getWidth() || viewHeight != recyclerView.getHeight()) {
            // Size changed: remember the new size and hide the scrollbars
            viewWidth = recyclerView.getWidth();
            viewHeight = recyclerView.getHeight();
            setState(STATE_HIDDEN);
            return;
        }

        // Bars are drawn while fading in, visible or fading out, at the alpha set by
        // ThumbAlphaListener.
        if (animationState != ANIMATION_HIDDEN) {
            if (verticalScrollbarVisible) {
                drawVerticalScrollbar(canvas);
            }
            if (horizontalScrollbarVisible) {
                drawHorizontalScrollbar(canvas);
            }
        }
    }

    /**
     * Returning true routes the gesture to onTouchEvent instead of letting the RecyclerView
     * scroll. A down on a thumb is claimed only while visible; while dragging, every event is
     * claimed.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent ev) {
        final boolean insideVerticalThumb = isPointInsideVerticalThumb(ev.getX(), ev.getY());
        final boolean insideHorizontalThumb = isPointInsideHorizontalThumb(ev.getX(), ev.getY());
        if (state == STATE_VISIBLE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    && (insideVerticalThumb || insideHorizontalThumb)) {
                // When a point is inside both thumbs, the horizontal one wins.
                if (insideHorizontalThumb) {
                    activeAxis = AXIS_HORIZONTAL;
                    // The touch position is truncated to whole pixels.
                    lastTouchX = (int) ev.getX();
                } else if (insideVerticalThumb) {
                    activeAxis = AXIS_VERTICAL;
                    lastTouchY = (int) ev.getY();
                }
                setState(STATE_DRAGGING);
                return true;
            }
        } else if (state == STATE_DRAGGING) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent me) {
        // Nothing is handled while hidden, so a drag can only start on a bar that is showing.
        if (state == STATE_HIDDEN) {
            return;
        }

        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            final boolean insideVerticalThumb = isPointInsideVerticalThumb(me.getX(), me.getY());
            final boolean insideHorizontalThumb = isPointInsideHorizontalThumb(me.getX(),me.getY());
            if (insideVerticalThumb || insideHorizontalThumb) {
                if (insideHorizontalThumb) {
                    activeAxis = AXIS_HORIZONTAL;
                    lastTouchX = (int) me.getX();
                } else if (insideVerticalThumb) {
                    activeAxis = AXIS_VERTICAL;
                    lastTouchY = (int) me.getY();
                }
                setState(STATE_DRAGGING);
            }
        } else if (me.getAction() == MotionEvent.ACTION_UP && state == STATE_DRAGGING) {
            lastTouchY = 0;
            lastTouchX = 0;
            setState(STATE_VISIBLE);
            activeAxis = AXIS_NONE;
        } else if (me.getAction() == MotionEvent.ACTION_MOVE && state == STATE_DRAGGING) {
            // Called on every move, so a fade-out that started during the drag is reversed.
            show();
            if (activeAxis == AXIS_HORIZONTAL) {
                horizontalScrollTo(me.getX());
            }
            if (activeAxis == AXIS_VERTICAL) {
                verticalScrollTo(me.getY());
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Invalidation makes the RecyclerView redraw, which calls onDrawOver.
     */
    public void requestRedraw() {
        recyclerView.invalidate();
    }

    /**
     * The checks use the previous state, which is only overwritten at the end.
     */
    public void setState(@State int newState) {
        // Entering a drag shows the pressed state and cancels any pending hide, so the bar cannot
        // fade mid-drag.
        if (newState == STATE_DRAGGING && state != newState) {
            verticalThumbDrawable.setState(PRESSED_STATE_SET);
            cancelHide();
        }

        // The hidden state only requests a redraw; animationState is left as is. Every other state
        // fades in.
        if (newState == STATE_HIDDEN) {
            requestRedraw();
        } else {
            show();
        }

        // Leaving a drag uses the longer after-drag delay; otherwise becoming visible posts the
        // standard hold. Each call replaces the pending hide, so continuous scrolling keeps
        // postponing it.
        if (state == STATE_DRAGGING && newState != STATE_DRAGGING) {
            verticalThumbDrawable.setState(EMPTY_STATE_SET);
            resetHideDelay(HIDE_DELAY_AFTER_DRAG_MS);
        } else if (newState == STATE_VISIBLE) {
            resetHideDelay(SHOW_HOLD_DELAY_MS);
        }
        state = newState;
    }

    @VisibleForTesting
    public void show() {
        switch (animationState) {
            case ANIMATION_HIDDEN:
                break;
            case ANIMATION_HIDING:
                animator.cancel();
                break;
            default:
                // no op if showing or visible
                return;
        }

        animationState = ANIMATION_SHOWING;
        animator.setFloatValues((float) animator.getAnimatedValue(), 1);
        animator.setDuration(FADE_DURATION_MS);
        animator.setStartDelay(0);
        animator.start();
    }

    /**
     * The vertical bar needs more content than three view heights; the horizontal bar needs
     * content wider than the view. Example: viewHeight 2000 with content 5000 shows no vertical
     * bar; with 7000 it does.
     */
    public void updateScrollPosition(int offsetX, int offsetY) {
        int verticalContentLength = recyclerView.computeVerticalScrollRange();
        verticalScrollbarVisible = viewHeight > 0
                && verticalContentLength - viewHeight * 3 > 0 && viewHeight >= minScrollRange;
        int horizontalContentLength = recyclerView.computeHorizontalScrollRange();
        horizontalScrollbarVisible = viewWidth > 0
                && horizontalContentLength - viewWidth > 0 && viewWidth >= minScrollRange;

        // With neither bar needed, the scroller drops to hidden unless already there.
        if (!verticalScrollbarVisible && !horizontalScrollbarVisible) {
            if (state != STATE_HIDDEN) {
                setState(STATE_HIDDEN);
            }
            return;
        }

        if (verticalScrollbarVisible) {
            int verticalScrollOffset = offsetY;
            int verticalScrollRange = verticalContentLength - viewHeight;
            float proportion = (float) verticalScrollOffset / (float) verticalScrollRange;
            // The offset's share of the scrollable range positions the thumb's top within the
            // inset travel; half the thumb height then turns that into its center. Example:
            // content 10000, view 2000, offset 4000 gives 0.5. With thumb 48 and margins 8 and
            // 100, travel is 1844, so the top is 8 + 922 = 930 and the center 954.
            verticalThumbCenter = marginStart + (int) ((viewHeight - verticalThumbHeight - marginStart - marginEnd) * proportion);
            verticalThumbCenter += verticalThumbHeight / 2;
        }
        if (horizontalScrollbarVisible) {
            float width = viewWidth;
            // The center is where the viewport's middle falls, scaled to the view width, and the
            // width is the visible share. Example: width 1000, content 4000, offset 1500 gives
            // center 1000 * 2000 / 4000 = 500 and width 250.
            horizontalThumbCenter = (int) (width * (offsetX + width / 2.0F) / horizontalContentLength);
            horizontalThumbWidth = Math.min(viewWidth, viewWidth * viewWidth / horizontalContentLength);
        }

        // A drag keeps its state; otherwise the bar becomes visible and its hide timer restarts.
        if (state == STATE_HIDDEN || state == STATE_VISIBLE) {
            setState(STATE_VISIBLE);
        }
    }

    /**
     * ValueAnimator.cancel reports a cancel and then an end, so the flag makes the next end
     * callback skip its work once. The following start then keeps the animationState it set.
     */
    public class AnimationEndListener extends AnimatorListenerAdapter {
        public boolean canceled = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            canceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (canceled) {
                canceled = false;
                return;
            }
            // An end value of 0 means a fade-out finished, so the scroller becomes hidden; any
            // other value means a fade-in finished.
            if ((float) animator.getAnimatedValue() == 0) {
                animationState = ANIMATION_HIDDEN;
                setState(STATE_HIDDEN);
            } else {
                animationState = ANIMATION_VISIBLE;
                requestRedraw();
            }
        }
    }

    /**
     * Maps the animated 0..1 value to 0..255 alpha on the vertical thumb and track, e.g. 0.5 gives
     * 127, and redraws every frame.
     */
    public class ThumbAlphaListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int alpha = (int) (255 * (float) valueAnimator.getAnimatedValue());
            verticalThumbDrawable.setAlpha(alpha);
            verticalTrackDrawable.setAlpha(alpha);
            requestRedraw();
        }
    }

}
