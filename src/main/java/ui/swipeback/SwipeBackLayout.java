/*
 * Hosts a stack of page views, one per fragment in a FragmentModel, and lets the user drag the top
 * page to the right to pop it. dispatchTouchEvent runs onInterceptTouchEvent on each down and
 * move; once that claims the gesture, the top child gets a cancel, onTouchEvent moves the top page
 * by each finger delta, and on release finishSwipe picks fling, complete or snap back and hands a
 * start and distance to the SlideScroller. On Lollipop and later, or when the top fragment has no
 * WebView, pages move with setX, otherwise with scrollTo, and every position check branches on
 * that same test. When a run ends away from zero the top child is removed and the model is told,
 * after which ensureFragmentViews re-inserts lower pages; drawing clips those pages to the strip
 * the top page uncovers and dims that strip.
 */
package ui.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.fragment.base.model.FragmentManagerWrapper;
import com.dralaro.framework.ui.fragment.base.model.FragmentModel;
import com.dralaro.utils.MathUtil;
import com.dralaro.utils.Util;

import java.lang.reflect.Field;

import scroll.Scroller;

/**
 * 支持从左往右滑动返回的页面容器
 * 1、{@link SwipeBackLayout#dispatchTouchEvent(MotionEvent)}
 * 2、{@link SwipeBackLayout#onInterceptTouchEvent(MotionEvent)} 范围、角度和触发时机的判断等等
 * 3、{@link SwipeBackLayout#onTouchEvent(MotionEvent)} 移动、手指抬起、快速滑动的判断
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Upper bound in animateScrollTo: the computed snap duration is cut to this value, so no
     * settle or dismiss animation runs longer.
     */
    public static final int SCROLL_DURATION = 400; // 单位ms

    public static final int MAX_SCROLL_DURATION = 400;

    /**
     * The shadow is only drawn on API levels at or above this value; drawShadow checks it on every
     * frame.
     */
    public static final int MIN_SHADOW_SDK = 14;
    /**
     * Peak shadow strength before scaling: drawShadow subtracts a share proportional to the page
     * offset, then scales by 255/1000 into the alpha byte. With 400 and the page half across, 400
     * - 200 = 200, and 200 * 255 / 1000 = 51 alpha. Being static and mutable, a change affects
     * every instance.
     */
    public static int sShadowRange = 400;
    /**手指滑动方向 */

    /**无方向 */
    public static final int DIRECTION_NONE = 0;

    /** 向右 */
    public static final int DIRECTION_RIGHT = 1 << 0;
    /**
     * Source of the page stack; both touch handlers defer to the default while it is null, so
     * setFragmentModel must be called before swiping works.
     */
    public FragmentModel mFragmentModel;

    public View mPendingView;
    public View mBackgroundView;
    public int mTargetIndex;
    /**
     * Drives settle and dismiss animations; its onProgress places the top child between mStartX
     * and mEndX, and the listener set in initialize clears busy flags and removes the top page
     * when a run finishes away from 0.
     */
    public SlideScroller mScroller;

    /**
     * Bounds in pixels per second from ViewConfiguration, passed to applyVelocityThreshold when a
     * fling speed feeds the snap duration.
     */
    public float mMinFlingVelocity;
    public float mMaxFlingVelocity;
    /**
     * Obtained lazily on down or move and recycled in resetDragState, so it is null between
     * gestures.
     */
    public VelocityTracker mVelocityTracker;
    /**
     * Set once a move looks vertical; only a down clears it, so it blocks interception for the
     * rest of that gesture.
     */
    public boolean mVerticalScroll = false;
    /**
     * True once a drag has been handed to a replacement top child in onTouchEvent; later moves
     * then skip the slope test.
     */
    public boolean mDragStarted = false;
    /**
     * Last x used to compute per-move deltas; updated on down, when a drag is claimed, and on each
     * move that reaches the position update.
     */
    public float mLastTouchX;

    /**
     * One and a half times the platform touch slop, set in initialize; the finger must travel this
     * far from mDownPoint before a direction is decided.
     */
    public int mTouchSlop;

    /**
     * A move whose slope magnitude from mDownPoint exceeds this claims the swipe; under 2 it is
     * marked vertical, and between the two nothing is decided yet.
     */
    public static final int MAX_DRAG_ANGLE = 4;

    /**
     * Down position and latest move position, updated in place on each event instead of allocating
     * new points.
     */
    public Point mDownPoint;
    public Point mCurrentPoint;

    public boolean mLayoutPending = false;
    /**
     * Start and end offsets of the current scroller run, in the unit of the active mode; an mEndX
     * of 0 means a snap back, anything else means the page leaves and is removed when the run
     * finishes.
     */
    public int mStartX = 0;
    public int mEndX = 0;
    /**
     * When false, drawChild may skip drawing the lower pages entirely; dispatchDraw clears it only
     * while the top page rests at the origin, and adding, popping or removing pages sets it again.
     */
    public boolean mDrawPreviousPage = true;

    /** 判断什么时候禁止滑动，默认开启滑动 */
    public boolean mSwipeEnabled = true;

    /** 是否允许滑动 */
    public boolean mTouchEnabled = true;

    /** 是否允许返回 */
    public boolean mBackEnabled = true;

    /**
     * False while a page is being sent off or popped; both touch handlers ignore gestures until
     * the scroller listener, a zero-distance scroll or removeViewInLayout sets it back.
     */
    public boolean mNavigationIdle = true;

    /**
     * Cleared while a back animation from handleBack plays and restored by RemoveViewRunnable;
     * meanwhile handleBack ignores further presses and dispatchDraw keeps lower pages drawn.
     */
    public boolean mPageReady = true;

    /** 滑动方向*/
    public int mDragDirection;

    //是否展示阴影
    public boolean mShowShadow = true;

    // 这个hash属于拖走页面最顶层view
    public int mDraggedChildHash = -1;

    /**
     * Set when a drag is claimed; tells onTouchEvent to send one synthesized down to a new top
     * child before forwarding moves to it.
     */
    public boolean mNeedsDownDispatch = false;

    public boolean mLocked = false;

    /**
     * When true, dispatchTouchEvent swallows every event without forwarding it.
     */
    public boolean mTouchBlocked = false;

    /**
     * Left margin of the decor view's first child, read in onLayout; dispatchDraw offsets the
     * background view by it.
     */
    public int mDecorLeftMargin = 0;

    //子view是否消耗touch事件的判断
    public boolean mChildConsumedTouch = false;

    public Field mMarginLeftField;

    /**
     * Measured width from onMeasure; the full swipe distance and the upper bound a dragged page
     * may reach.
     */
    public int mContentWidth;

    /**
     * Duration of the last started scroller run, exposed through getScrollDuration.
     */
    public int mScrollDuration;

    public SwipeBackLayout(Context context) {
        super(context);
        initialize(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Scroller whose progress callback places the top child at the interpolated offset between
     * mStartX and mEndX, with setX or scrollTo depending on canUseTranslation.
     */
    public class SlideScroller extends Scroller {
        @Override
        public void onProgress(float ratio) {
            // With no children it only redraws, so a run that outlives its page does not touch a
            // missing view.
            if (getChildCount() == 0) {
                invalidate();
                return;
            }

            View view = getChildAt(getChildCount() - 1);

            if (canUseTranslation()) {

                view.setX((mStartX + (mEndX - mStartX) * ratio));
            } else {

                view.scrollTo(
                        (int) (mStartX + (mEndX - mStartX) * ratio), 0);
            }
            invalidate();
        }
    }

    /**
     * Decides how pages move: by translation on Lollipop and later; on older versions only when
     * there is no model, no top fragment or no WebView in it, otherwise by scrolling view content.
     * Every position read and write here branches on this, so both branches must stay in step.
     */
    private boolean canUseTranslation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            return mFragmentModel == null || mFragmentModel.getTopFragment() == null || !mFragmentModel.getTopFragment().hasWebView();
        }
    }

    /**
     * Marks the stack busy before a page is sent off, so the touch handlers ignore new gestures
     * until the run ends or the view is removed.
     */
    private void prepareSwipe() {
        if (mFragmentModel != null) {
            mNavigationIdle = false;
            mFragmentModel.setFragmentIdle(false);
        }
    }

    public boolean isScrollFinished() {
        return mScroller.isFinished();
    }

    /**
     * Slides the top page fully off to the right from wherever it rests, used when a back press
     * has no animation and by popTopPage. Example: content 1080 wide and page at 0 give
     * animateScrollTo(0, 1080), so mEndX is 1080 and the finished run removes the page.
     */
    public void completeScroll() {
        // Does nothing while a run is active, so one scroll never restarts another.
        if (!isScrollFinished()) {
            return;
        }

        if (getChildCount() <= 0) {
            return;
        }

        View view = getChildAt(getChildCount() - 1);

        int swipeBy = 0;

        if (canUseTranslation()) {
            swipeBy = Math.round(view.getX());
        } else {
            swipeBy = -view.getScrollX();
        }

        // Only a page at or right of its rest position is sent off.
        if (swipeBy >= 0) {
            prepareSwipe();
            if (canUseTranslation()) {
                animateScrollTo(swipeBy, mContentWidth - swipeBy, 0, 0);
            } else {
                animateScrollTo(swipeBy, -mContentWidth - swipeBy, 0, 0);
            }
        }

        // The shadow stays on only from API 19; the scroller listener turns it back on when the
        // run ends.
        mShowShadow = Build.VERSION.SDK_INT >= 19;
    }

    public void abortScroll() {
        // Does nothing when no scroller exists or no run is active.
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abort();
        }
    }

    /**
     * 最后两个参数是速度
     */
    private void animateScrollTo(final int startX, int dx, int xVelocity,
                                 int yVelocity) {
        // The fling speed is clamped first: below mMinFlingVelocity it becomes 0 and the duration
        // then depends on distance alone.
        int velocity = applyVelocityThreshold(xVelocity, (int) mMinFlingVelocity,
                (int) mMaxFlingVelocity);

        // A non-zero distance starts a run; zero means the page is already at its target, so the
        // busy state is cleared at once and a page resting away from the origin is removed as at
        // the end of a run.
        if (dx != 0) {

            if (mFragmentModel != null) {
                mFragmentModel.setScrolling(true);
            }
            mStartX = startX;
            mEndX = startX + dx;

            final int width = getMeasuredWidth();

            int duration = SCROLL_DURATION;

            // Snap time is 3 ms per pixel of distance without speed, or three times the time to
            // cover a width-derived distance at the fling speed, and never more than
            // SCROLL_DURATION. Example: no fling and dx of 100 give 300 ms; dx of 540 gives 1620,
            // cut to 400.
            if (width != 0) {
                if (startX <= 0 && (mEndX == getWidth() || mEndX == 0)) {

                    duration = SCROLL_DURATION * width / width;
                }

                final int halfWidth = width / 2;
                // distance is half the width plus half the width times MathUtil's factor for the
                // fraction of the width that dx covers, capped at 1.
                final float distanceRatio = Math.min(1.f, 1.f * Math.abs(dx) / width);
                final float distance = halfWidth + halfWidth
                        * MathUtil.distanceInfluenceForSnapDuration(distanceRatio);

                int snapDuration;
                if (velocity > 0) {
                    snapDuration = 3 * Math.round(1000 * Math.abs(distance / velocity));
                } else {
                    snapDuration = 3 * Math.abs(dx);
                }

                duration = Math.min(snapDuration, duration);
            }

            mScroller.setDuration(duration);
            mScroller.start();
            // Kept for getScrollDuration.
            mScrollDuration = duration;

            invalidate();
        } else {

            if (mFragmentModel != null) {
                mFragmentModel.setScrolling(false);
                mFragmentModel.setFragmentIdle(true);
            }
            mNavigationIdle = true;
            mShowShadow = true;

            if (startX == 0 || getChildCount() == 0) {
                return;
            }

            // 由于translate效果，需要手动擦除复用的view
            Util.getMainHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (getChildCount() == 0) {
                        //被移除之后，又快速被初始化了
                        return;
                    }
                    removeViewInLayout(SwipeBackLayout.this.getChildAt(SwipeBackLayout.this.getChildCount() - 1));
                }
            });
        }
    }

    /**
     * 绘制抹黑效果
     *
     * @param canvas
     */
    private void drawShadow(Canvas canvas) {
        // With no children getChildAt returns null and nothing is drawn.
        View child = getChildAt(getChildCount() - 1);

        if (child == null) {
            return;
        }

        int width;
        if (canUseTranslation()) {
            width = Math.round(child.getX());
        } else {
            width = -child.getScrollX();
        }

        // 如果到达边沿了就去除
        if (mShowShadow && width != 0 && Build.VERSION.SDK_INT >= MIN_SHADOW_SDK) {
            // Alpha falls linearly as the page moves right: at offset 0 this branch is skipped,
            // near 0 it is close to sShadowRange * 255 / 1000, and at the full width it reaches 0.
            int opacity = sShadowRange - sShadowRange * width / getWidth();
            opacity = opacity * 255 / 1000;
            int color = opacity << 24;
            // Clipping to the strip left of the top page keeps the dark fill off the page itself;
            // this runs after children are drawn, so it lies over the uncovered lower page.
            canvas.clipRect(0, 0, width, getHeight());
            canvas.drawColor(color);
        }
    }

    public void setPageChangeHook(boolean show) {
    }

    /**
     * Drops speeds too small to count and clamps large ones, keeping the sign. Example with bounds
     * 50 and 8000: 30 becomes 0, -9000 becomes -8000, 600 stays 600.
     */
    public static int applyVelocityThreshold(int velocity, int velocityMin,
                                             int velocityMax) {
        // Only apply if the velocity is minimal or over what we support
        int vABS = Math.abs(velocity);
        if (vABS < velocityMin) {
            return 0;
        } else if (vABS > velocityMax) {
            return velocity > 0 ? velocityMax : -velocityMax;
        }
        return velocity;
    }

    /**
     * True when x lies right of the top page's current offset, that is on the part of the top page
     * still on screen. Example: page moved to 300 and touch at 500 gives true; touch at 200 lands
     * on the uncovered lower page and gives false.
     */
    private boolean isTouchOnBackEdge(float x, float y) {

        boolean firstThirdOfScreen = false;

        int childCount = getChildCount();

        if (canUseTranslation()) {
            firstThirdOfScreen = x > Math.abs((getChildAt(childCount - 1).getX()));
        } else {
            firstThirdOfScreen = x > Math
                    .abs((getChildAt(childCount - 1).getScrollX()));
        }

        return firstThirdOfScreen;
    }

    /**
     * Each addView variant forces a layout on the child, because onMeasure only re-measures
     * children that request layout unless this layout's size changed.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        child.forceLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.forceLayout();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        child.forceLayout();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        child.forceLayout();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);

        child.forceLayout();
    }

    @Override
    public boolean addViewInLayout(View child, int index,
                                   ViewGroup.LayoutParams params, boolean preventRequestLayout) {

        // When the caller suppresses the layout request, the child is not forced either and keeps
        // its old measurement.
        if (!preventRequestLayout) {
            child.forceLayout();
        }

        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public int getScrollDuration() {
        return mScrollDuration;
    }

    /**
     * 绘制子View及抹黑效果
     *
     * @param canvas
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        int children = getChildCount();
        if (children > 0) {
            // In translation mode the scroller is attached before children draw; in scroll mode
            // after them, just ahead of the shadow.
            if (canUseTranslation()) {
                mScroller.attachTo(this);
            }

            View child = getChildAt(getChildCount() - 1);
            float xPos;
            int yPos;
            if (canUseTranslation()) {
                xPos = child.getX();
                yPos = child.getTop();
            } else {
                xPos = -child.getScrollX();
                yPos = -child.getScrollY();
            }
            // Lower pages are hidden only when at least two pages exist, the top page sits exactly
            // at the origin and no back animation is pending.
            if (getChildCount() > 1) {
                if (xPos == 0 && yPos == 0 && mPageReady) {
                    mDrawPreviousPage = false;
                } else {

                    mDrawPreviousPage = true;
                }
            }

            super.dispatchDraw(canvas);

            if (!canUseTranslation()) {
                mScroller.attachTo(this);
            }

            drawShadow(canvas);
            // With a single page, the background view is laid out shifted by the page offset plus
            // mDecorLeftMargin, so it moves along with the page.
            if (getChildCount() == 1 && mBackgroundView != null) {
                mBackgroundView.layout(Math.round(mDecorLeftMargin
                        + xPos), 0, Math.round(xPos
                        + mDecorLeftMargin
                        + mBackgroundView.getWidth()), mBackgroundView.getBottom());
            }
        } else {
            // With no pages the background view is collapsed to an empty rectangle.
            if (mBackgroundView != null) {
                mBackgroundView.layout(0, 0, 0, 0);
            }
            super.dispatchDraw(canvas);
        }
    }


    //滑动冲突
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move first pass through onInterceptTouchEvent; once it claims the gesture,
        // events go to onTouchEvent and the top child gets one cancel. Otherwise only the top
        // child receives the event, in its own coordinates, and if it declines, this layout takes
        // the rest of the gesture.
        if (mTouchBlocked) {
            return true;
        }
        final int count = getChildCount();

        // Each new gesture starts with the child owning it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mChildConsumedTouch = false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (onInterceptTouchEvent(ev)) {
                // The cancel goes out only on a move while the child still owned the gesture, so
                // the child gets it once; it is a copy shifted into child coordinates and recycled
                // after use.
                if (!mChildConsumedTouch && count != 0 && ev.getAction() == MotionEvent.ACTION_MOVE) {
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

                    cancelEvent.offsetLocation(
                            -getChildAt(count - 1).getLeft(),
                            -getChildAt(count - 1).getTop()
                    );
                    getChildAt(count - 1).dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                mChildConsumedTouch = true;
                return onTouchEvent(ev);
            } else {
                mChildConsumedTouch = false;
            }
        } else if (mChildConsumedTouch) {
            // Up and cancel follow whichever side claimed the gesture.
            return onTouchEvent(ev);
        }

        if (count == 0) {
            return false;
        }

        boolean consumed;
        try {
            // Shifting the original event changes it for any later reader too; an exception from
            // the child's dispatch counts as not consumed.
            ev.offsetLocation(-getChildAt(count - 1).getLeft(), -getChildAt(count - 1).getTop());
            consumed = getChildAt(count - 1).dispatchTouchEvent(ev);
        } catch (Exception e) {
            consumed = false;
        }

        if (consumed) {
            return true;
        }

        // A child that ignores the event hands the gesture to this layout: the flag routes the
        // following up or cancel to onTouchEvent, and returning true keeps the stream coming.
        mChildConsumedTouch = true;
        return true;
    }


    /**
     * 顶层页面被拖动时，只绘制下层页面露出的部分
     */
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // Holds the save count only when a clip is applied, so the restore below runs exactly when
        // a save did.
        int state = -1;

        // View just below the top
        int lastChildIndex = indexOfChild(child);
        // Only pages below the top are clipped or skipped; the top page always draws normally.
        if (lastChildIndex < getChildCount() - 1) {
            // A full-screen top page at rest with no running animation on its view covers
            // everything, so lower pages are not drawn at all.
            if (!mDrawPreviousPage && mFragmentModel.hasBackFragment()
                    && mFragmentModel.getTopFragment() != null
                    && mFragmentModel.getTopFragment().isFullScreen()
                    && (mFragmentModel.getTopFragment().getView().getAnimation() == null
                    || mFragmentModel.getTopFragment().getView().getAnimation().hasEnded())) {
                return true;
            }

            if (mFragmentModel.hasBackFragment()) {
                float restrictedWidth;

                if (canUseTranslation()) {
                    int index = getChildCount() - 1;
                    restrictedWidth = getChildAt(index).getX();
                } else {
                    restrictedWidth = -getChildAt(getChildCount() - 1)
                            .getScrollX();
                }

                // At offset 0 no clip is set; otherwise drawing is limited to the strip left of
                // the top page.
                if (restrictedWidth != 0) {
                    state = canvas.save();
                    canvas.clipRect(0, 0, restrictedWidth, getHeight());
                }
            }
        }

        boolean results = super.drawChild(canvas, child, drawingTime);

        if (state != -1) {
            canvas.restoreToCount(state);
        }

        return results;
    }

    public void setSwipeEnabled(boolean enable) {
        mSwipeEnabled = enable;
    }


    public void setBackEnabled(boolean enable) {
        mBackEnabled = enable;
    }


    /**
     * Consumes back whenever more than one page exists, even when the press is ignored because a
     * run or back animation is active or swiping is off; returns false with one page or none. A
     * fragment exit animation is used when the top fragment supplies one, and
     * SlideAnimationListener later removes the view; otherwise completeScroll slides it out.
     */
    public boolean handleBack() {
        if (getChildCount() > 1) {
            if (isScrollFinished() && mPageReady && mSwipeEnabled) {
                final int animationResourceId = mFragmentModel.getTopFragment().onCreateAnimation(false);
                if (animationResourceId != 0) {
                    mPageReady = false;
                    final View view = getChildAt(getChildCount() - 1);
                    final Animation animation = AnimationUtils.loadAnimation(getContext(), animationResourceId);
                    // fillAfter holds the final frame until the delayed removal.
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new SlideAnimationListener(this, view));
                    view.startAnimation(animation);
                } else {
                    completeScroll();
                }
            }

            return true;
        }

        return false;
    }

    public void attachToActivity(Activity activity) {
        // Moves the activity's content view into this layout and adds this layout to the content's
        // former parent, filling it.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) viewGroup.getParent();
        if (parent != null) {
            parent.removeView(viewGroup);
            addView(viewGroup);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(this, lp);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Failures to read the margin, such as a context that is not an Activity or a decor child
        // without FrameLayout params, are ignored and the previous value stays.
        try {
            ViewGroup content = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
            mDecorLeftMargin = lp.leftMargin;
        } catch (Throwable r) {
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is measured against this layout with its margins; every later page gets
        // exactly the first child's size, so all pages overlap. A child is re-measured only when
        // this layout's size changed or it requested layout, and gone children are skipped.
        final int count = getChildCount();

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        final boolean changed = measuredWidth != getWidth() || measuredHeight != getHeight();


        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (i == 0) {
                if ((changed || child.isLayoutRequested())
                        && child.getVisibility() != View.GONE) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                }
            } else {
                if ((changed || child.isLayoutRequested())
                        && child.getVisibility() != View.GONE) {
                    child.measure(
                            MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        }


        // This layout always takes the full size of the incoming specs, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        mContentWidth = getMeasuredWidth();
    }

    public int mChildIndex;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claims the gesture for a right swipe. A top fragment that disallows it, a busy stack, a
        // missing model, no pages, or a disabled global or local switch all defer to the default.
        if (mFragmentModel != null && mFragmentModel.getTopFragment() != null
                && !mFragmentModel.getTopFragment().enableScrollRight()) {
            return super.onInterceptTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mVerticalScroll = false;
            mDragStarted = false;
        }

        float x = event.getX();
        float y = event.getY();

        // A down during a running settle claims the drag at once, so the page can be caught
        // mid-animation; the top child is recorded for onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTouchX = x;
            mDownPoint.x = (int) x;
            mDownPoint.y = (int) y;
            if (mScroller.isFinished()) {
                mDragDirection = DIRECTION_NONE;
            } else {

                mDraggedChildHash = getChildAt(getChildCount() - 1).hashCode();
                mNeedsDownDispatch = true;
                mDragDirection = DIRECTION_RIGHT;
            }
        }

        // The global switch in FragmentManagerWrapper is set back to true on any non-move event
        // that reaches these branches, so a false value lasts only until then.
        if (!mNavigationIdle || mFragmentModel == null || getChildCount() == 0) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                FragmentManagerWrapper.setEnableScrollToRight(true);
            }
            return super.onInterceptTouchEvent(event);
        }

        if (!FragmentManagerWrapper.getEnableScrollToRight() || !mSwipeEnabled || !mTouchEnabled) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                FragmentManagerWrapper.setEnableScrollToRight(true);
            }
            return super.onInterceptTouchEvent(event);
        }

        int action = event.getAction();
        float diffX = x - mLastTouchX;

        View topChild = getChildAt(getChildCount() - 1);
        if (topChild == null) {
            return true;
        }
        float topChildCurrentPos;

        if (canUseTranslation()) {
            topChildCurrentPos = topChild.getX();
        } else {
            topChildCurrentPos = -topChild.getScrollX();
        }

        // While a drag is active, any move that keeps the page at or right of the origin is
        // claimed without further checks.
        if (action == MotionEvent.ACTION_MOVE && mDragDirection != DIRECTION_NONE) {
            if (topChildCurrentPos + diffX >= 0) {
                return true;
            }
        }

        // 如果swipe方向不满足要求会被dragDirection拒之门外
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mCurrentPoint.x = (int) x;
                mCurrentPoint.y = (int) y;
                int distance = MathUtil.calculateA2B(mDownPoint, mCurrentPoint);
                float slope = MathUtil.calculateGradient(mDownPoint, mCurrentPoint);

                // Direction is decided once the finger is at least mTouchSlop from the down point.
                // Example: slope 6 exceeds MAX_DRAG_ANGLE, so the top child is recorded and the
                // drag is RIGHT if the page would end right of the origin; slope 1 marks the
                // gesture vertical unless a right drag is already active.
                if (!mVerticalScroll && distance >= mTouchSlop) {
                    if (Math.abs(slope) > MAX_DRAG_ANGLE) {
                        mLastTouchX = x;
                        if (getChildAt(getChildCount() - 1) != null) {
                            mDraggedChildHash = getChildAt(getChildCount() - 1).hashCode();
                        }
                        mNeedsDownDispatch = true;
                        if (topChildCurrentPos + diffX > 0) {
                            mDragDirection = DIRECTION_RIGHT;
                        } else {
                            mDragDirection = DIRECTION_NONE;
                        }
                    } else if (mDragDirection != DIRECTION_RIGHT && Math.abs(slope) < 2) {
                        mVerticalScroll = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Up and cancel clear the direction, so the result below is false.
                mDragDirection = DIRECTION_NONE;
                break;

            case MotionEvent.ACTION_CANCEL:
                mDragDirection = DIRECTION_NONE;
                break;

            case MotionEvent.ACTION_DOWN:
                break;

            default:
                break;
        }
        //横向滑动且不是垂直滚动时才拦截
        return !(mDragDirection == DIRECTION_NONE || mVerticalScroll);
    }

    /**
     * 滑动时跟踪VelocityTracker
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Same early exits as onInterceptTouchEvent; the down handling below runs before the
        // switch check so the tracker and last x start fresh.
        if (!mNavigationIdle || mFragmentModel == null || getChildCount() == 0) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                FragmentManagerWrapper.setEnableScrollToRight(true);
            }
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //防止已经在滑动过程中点击导致值有所偏移
            if (mScroller != null && !mScroller.isFinished() && isTouchOnBackEdge(x, y)) {
                abortScroll();
            }

            // The tracker gets the down only when it is newly created here.
            mLastTouchX = x;
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mVerticalScroll = false;
            mDragStarted = false;
        }

        if (!FragmentManagerWrapper.getEnableScrollToRight() || !mSwipeEnabled || !mTouchEnabled) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                FragmentManagerWrapper.setEnableScrollToRight(true);
            }
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mScroller != null && !mScroller.isFinished() && isTouchOnBackEdge(x, y)) {
                    abortScroll();
                }
                break;
            }
            default:
                break;
        }

        // 如果swipe方向不满足要求会被dragDirection拒之门外
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mCurrentPoint.x = (int) event.getX();
                mCurrentPoint.y = (int) event.getY();


                View child = getChildAt(getChildCount() - 1);
                // While a settle runs, moves outside the visible top page are swallowed.
                if (!(mScroller.isFinished() || isTouchOnBackEdge(x, y))) {
                    return true;
                }

                if (mDragDirection != DIRECTION_NONE) {
                    // A top child other than the one recorded when the drag was claimed means the
                    // stack changed mid-gesture; once the move passes the slope test and that
                    // child is at rest, the gesture is forwarded to it.
                    if (child.hashCode() != mDraggedChildHash) {
                        int distance = MathUtil.calculateA2B(mDownPoint, mCurrentPoint);
                        float slope = MathUtil.calculateGradient(mDownPoint, mCurrentPoint);
                        if (distance < mTouchSlop) {
                            return true;
                        }
                        if ((mDragStarted || Math.abs(slope) < 2)
                                && (canUseTranslation() ? (child.getX() == 0) : (child.getScrollX() == 0))) {
                            mDragStarted = true;
                            mLastTouchX = x;
                            // The new child never saw a down for this gesture, so one is
                            // synthesized first from a copy shifted right by twice the slop.
                            if (mNeedsDownDispatch) {
                                mNeedsDownDispatch = false;
                                MotionEvent copy = MotionEvent.obtain(event);
                                copy.setLocation(copy.getX() + mTouchSlop * 2, copy.getY());
                                copy.setAction(MotionEvent.ACTION_DOWN);
                                child.dispatchTouchEvent(copy);
                                copy.recycle();
                            }
                            return child.dispatchTouchEvent(event);
                        }
                    } else {
                        // The recorded page is still on top, so no down is owed to another view.
                        mNeedsDownDispatch = false;
                    }
                }

                float diffX = x - mLastTouchX;

                mLastTouchX = x;
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);

                // only swipe the top view
                float currentPos;

                if (canUseTranslation()) {
                    currentPos = getChildAt(getChildCount() - 1).getX();
                } else {
                    currentPos = -(getChildAt(getChildCount() - 1)
                            .getScrollX());
                }

                // New values
                float newPos = currentPos + diffX;
                // The page follows the finger only while it stays within 0 to mContentWidth.
                // Example: at 100, a delta of 30 moves it to 130; at 10, a delta of -20 would give
                // -10 and is ignored, so the page never goes left of its rest position.
                if (currentPos >= 0 && newPos <= mContentWidth && newPos >= 0) {
                    if (diffX != 0.0f) {
                        if (mFragmentModel != null) {
                            mFragmentModel.setScrolling(true);
                        }

                        if (canUseTranslation()) {
                            getChildAt(getChildCount() - 1).setX(
                                    getChildAt(getChildCount() - 1).getX() + diffX);
                        } else {
                            getChildAt(getChildCount() - 1).scrollBy(-(int) diffX, 0);
                        }

                        invalidate();
                    }
                }
                // Moves that reach this point are consumed whether or not the page moved.
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                child = getChildAt(getChildCount() - 1);
                // Non-null only when a drag was handed to a replacement top child; the release is
                // then forwarded to that child as well.
                View view = mDragStarted ? child : null;
                int initialVelocityX = 0;
                int initialVelocityY = 0;
                if (mVelocityTracker != null) {
                    //计算当前速度方向
                    mVelocityTracker.addMovement(event);
                    // Velocity in pixels per second, read before finishSwipe recycles the tracker.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    initialVelocityX = (int) mVelocityTracker.getXVelocity();
                    initialVelocityY = (int) mVelocityTracker.getYVelocity();
                }
                finishSwipe(initialVelocityX, initialVelocityY);
                mDragDirection = DIRECTION_NONE;
                if (view != null && child.hashCode() != mDraggedChildHash) {
                    return child.dispatchTouchEvent(event);
                }
            }
            break;

            default:
                break;
        }

        return true;
    }

    /**
     * 手指抬起时做一些清理工作
     */
    public void resetDragState() {
        //finger up时清空方向判断
        mDragDirection = DIRECTION_NONE;
        // Nulling the tracker after recycling lets the next down obtain a fresh one.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
    }

    /**
     * A fling faster than twice the platform minimum fling velocity sends the page off when moving
     * right or back to 0 when moving left; otherwise it leaves when past half the measured width
     * and snaps back if not. Example: width 1080 and page at 600 give animateScrollTo(600, 480)
     * and removal; at 300 the distance is -300, ending at 0 and keeping the page.
     */
    private void finishSwipe(int initialVelocityX, int initialVelocityY) {
        //清空touch 滑动方向等判断
        resetDragState();

        if (getChildCount() <= 0) {
            return;
        }

        View view = getChildAt(getChildCount() - 1);

        int swipeBy = 0;

        if (canUseTranslation()) {
            swipeBy = Math.round(view.getX());
        } else {
            swipeBy = view.getScrollX();
        }

        //快速滑动
        if (Math.abs(initialVelocityX) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() << 1) {
            if (initialVelocityX > 0) {
                prepareSwipe();

                if (canUseTranslation()) {
                    animateScrollTo(swipeBy, mContentWidth - swipeBy, initialVelocityX,
                            initialVelocityY);
                } else {
                    animateScrollTo(swipeBy, -mContentWidth - swipeBy, initialVelocityX,
                            initialVelocityY);
                }
            } else if (initialVelocityX < 0) {
                animateScrollTo(swipeBy, -swipeBy, initialVelocityX, initialVelocityY);
            }
        } else {
            // No fling: only advance if it's more then half way across
            // If swipe is less then half way, snap back
            if (swipeBy > getMeasuredWidth() * 0.5) {
                prepareSwipe();

                if (canUseTranslation()) {
                    animateScrollTo(swipeBy, mContentWidth - swipeBy, initialVelocityX,
                            initialVelocityY);
                } else {
                    animateScrollTo(swipeBy, -mContentWidth - swipeBy, initialVelocityX,
                            initialVelocityY);
                }
            } else {
                animateScrollTo(swipeBy, -swipeBy, initialVelocityX, initialVelocityY);
            }
        }
    }

    public void popPage() {
        popTopPage(false);
    }

    /**
     * Pops the top page in code after collapsing the stack: with the scroller idle and at least
     * two fragments, children between the bottom and the top are removed and fragments at index 1
     * are popped until two remain. Example: five children lose indices 1 to 3. A back-key pop
     * removes the top child at once; otherwise completeScroll slides it out.
     */
    public void popTopPage(boolean pressedBackKey) {
        if (mScroller == null || !mScroller.isFinished() || mFragmentModel == null
                || mFragmentModel.getCount() < 2) {
            return;
        }

        mNavigationIdle = false;

        try {
            if (getChildCount() > 1) {
                removeViewsInLayout(1, getChildCount() - 2);
            }

            while (2 < mFragmentModel.getCount()) {
                mFragmentModel.popFragment(1);
            }

        } catch (Throwable e) {
            // Errors while trimming are only logged; the pop continues with whatever remains.
            e.printStackTrace();
        }

        // The last fragment's view is re-added at index 1 when it has no parent, with a layout
        // request only if it already wants one.
        View view = mFragmentModel.getViewAt(mFragmentModel.getCount() - 1);

        mDrawPreviousPage = true;
        invalidate();

        if (view.getParent() == null) {
            if (view.isLayoutRequested()) {
                addView(view, 1);
            } else {
                addViewInLayout(view, 1, view.getLayoutParams(), true);
            }
        }

        if (pressedBackKey) {
            if (getChildCount() > 1) {
                removeViewInLayout(getChildAt(getChildCount() - 1));
            }
        } else {
            completeScroll();
        }
    }

    /**
     * 绑定fragmentModel到这里
     */
    public void setFragmentModel(FragmentModel model) {
        mFragmentModel = model;
    }

    @Override
    public void removeViewInLayout(View view) {
        // Without a model this is a plain removal. With one, views that are not children are
        // ignored; otherwise the model forgets the view, the stack is marked idle, missing lower
        // pages are re-inserted and the new top page gets focus when nothing in it has it.
        if (mFragmentModel == null) {
            super.removeViewInLayout(view);
            invalidate();
            return;
        }

        int idx = indexOfChild(view);

        if (idx < 0) {
            invalidate();
            return;
        }

        // A failing removal is only logged and the model is still updated.
        try {
            super.removeViewInLayout(view);
        } catch (Throwable r) {
            r.printStackTrace();
        }
        if (getChildCount() > 0) {
            mDrawPreviousPage = true;
        }
        mFragmentModel.removeView(view);
        mNavigationIdle = true;
        mShowShadow = true;
        ensureFragmentViews();
        if (getChildCount() > 0) {
            View top = getChildAt(getChildCount() - 1);
            if (!top.hasFocus() && top.findFocus() == null) {
                top.requestFocus();
            }
        }
    }

    /**
     * 补齐fragment的View
     */
    public void ensureFragmentViews() {
        // Walks the model from index max(childCount - 1, 1), inserting at child index 1 each page
        // view that has no parent. The last index is skipped unless the model reports more
        // fragments, a full-screen fragment ends the walk, and a null view ends it without
        // invalidating.
        final int count = mFragmentModel.getCount();
        for (int i = Math.max(getChildCount() - 1, 1); i < count; ++i) {
            View view = mFragmentModel.getViewAt(i);
            if (i == count - 1 && !mFragmentModel.hasMoreFragments()) {
                break;
            }
            AbsBaseFragment f = mFragmentModel.getFragmentAt(i);
            mDrawPreviousPage = true;
            if (view == null) {
                return;
            }

            if (view.getParent() == null) {
                if (view.isLayoutRequested()) {
                    addView(view, 1);
                } else {
                    addViewInLayout(view, 1, view.getLayoutParams(), true);
                }
            }
            if (f != null && f.isFullScreen()) {
                break;
            }
        }
        invalidate();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void initialize(Context context) {
        // Constructors call this, so the scroller, slop, fling bounds and points exist before the
        // first event.
        mScroller = new SlideScroller();
        mScroller.setInterpolator(new DecelerateInterpolator(1.f));
        mScroller.setListener(new Scroller.Listener() {
            @Override
            public void onFinished(Scroller scroller) {
                if (mFragmentModel != null) {
                    mFragmentModel.setScrolling(false);
                    mFragmentModel.setFragmentIdle(true);
                }
                mNavigationIdle = true;
                mShowShadow = true;

                if (mEndX == 0 || getChildCount() == 0) {
                    return;
                }
                Util.getMainHandler().postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (getChildCount() == 0) {
                            //被移除之后，又快速被初始化了
                            return;
                        }
                        removeViewInLayout(getChildAt(getChildCount() - 1));
                    }
                });
            }

            @Override
            public void onCancelled(Scroller scroller) {
                mNavigationIdle = true;
                mShowShadow = true;
                if (mFragmentModel != null) {
                    mFragmentModel.setFragmentIdle(true);
                }
            }

            @Override
            public void onStarted(Scroller scroller) {
            }

            @Override
            public void onUpdated(Scroller scroller) {
            }
        });

        mDragDirection = DIRECTION_NONE;
        ViewConfiguration config = ViewConfiguration.get(context);
        // Example: a platform slop of 16 px gives 16 * 3 / 2 = 24 px.
        mTouchSlop = config.getScaledTouchSlop() * 3 / 2;
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mDownPoint = new Point();
        mCurrentPoint = new Point();
    }

    public void setBackgroundView(View view) {
        mBackgroundView = view;
    }

    /**
     * 返回动画结束后延时移除顶层View
     */
    public class SlideAnimationListener implements Animation.AnimationListener {

        private final SwipeBackLayout layout;
        private final View view;

        public SlideAnimationListener(SwipeBackLayout layout, View view) {
            this.layout = layout;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removal is scheduled through Util 80 ms after the animation ends rather than done
            // inside the callback.
            Util.runOnUiThreadDelayed(new RemoveViewRunnable(this), 80L);
        }
    }

    /**
     * 恢复页面可返回状态并移除动画结束的View
     */
    public class RemoveViewRunnable implements Runnable {
        private final SlideAnimationListener listener;

        public RemoveViewRunnable(SlideAnimationListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // mPageReady is restored before removal, so handleBack accepts the next press once
            // this page is gone; the removal goes through the override that also updates the
            // model.
            listener.layout.mPageReady = true;
            listener.layout.removeViewInLayout(listener.view);
        }
    }
}
