/*
 * Hosts a child and draws it panned and zoomed: dispatchDraw applies translateX/translateY and a
 * scale about the view center, and displayRect mirrors that transform so gesture code can find the
 * content on screen. Content size comes from setContentSize, called by a child, or else from the
 * first child's bounds at layout. TouchDetector callbacks change scale and translation directly
 * during a touch. On release, animateSettle animates the content back inside the view, and
 * animateScale animates between the fit-width state and the rectangle given to configure.
 * animateScale does nothing until configure or setBounds supplies a non-empty containerRect.
 */
package com.dralaro.reader.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import gesture.AdHelper;
import gesture.TouchDetector;

/**
 * 支持缩放和移动的FrameLayout
 */
public class ScaleFrameLayout extends FrameLayout implements AdHelper {
    /**
     * Lower bound applied only while pinching inward; MAX_SCALE is only enforced after release, in
     * animateSettle.
     */
    public static final float MIN_SCALE = 0.75F;
    public static final float MAX_SCALE = 3F;

    public ScaleListener listener;
    /**
     * Holds only animateScale's animation; it is assigned on each started animateScale call and
     * never cleared, so a non-null value means animateScale has started at least once.
     */
    public ValueAnimator animator;

    // View当前缩放比例
    public float scale = 1f;

    // View缩放后的矩形展示区域
    public final RectF displayRect = new RectF();

    // 内容初始区域
    public final RectF contentBounds = new RectF();

    // 宽度适合的缩放比例
    public float fitScale = 1f;

    /**
     * Copy of the animation target rectangle, compared against on-screen positions in this view;
     * null until configure runs.
     */
    public Rect containerRect;

    // 宽度适合后，上下可移动像素
    public float verticalOverflow;

    // 水平移动，或双击的移动像素偏移
    public float translateX;
    public float translateY;

    /**
     * Set on each touch down and cleared by the first scroll this view consumes, so the hand-off
     * check in onScroll runs only at the start of a drag.
     */
    public boolean touching;
    /**
     * Refreshed on each layout from whether the parent can scroll horizontally in either
     * direction.
     */
    public boolean horizontallyScrollable;

    // 双指缩放中心点
    public float pivotX;
    public float pivotY;

    /**
     * When true, only animateScale(true) is refused; toggleFit still runs.
     */
    public boolean locked;

    public ScaleFrameLayout(@NonNull Context context) {
        super(context);
        initGestures();
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGestures();
    }

    /**
     * 根据速度矢量求内容位移矢量
     */
    private PointF velocityToOffset(float velocityX, float velocityY) {
        float offsetX = 0.0F;
        float offsetY = 0.0F;

        // A component at or below the platform's minimum fling velocity adds no offset.
        final float minimumVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        final int flingLength = ResourceUtil.getDimen(R.dimen.dp_80);
        if (Math.abs(velocityX) > minimumVelocity) {
            // Velocity divided by 1000 times the dp_80 length: a velocity of 2000 moves the
            // content twice that length.
            offsetX = velocityX / 1000f * flingLength;
        }

        if (Math.abs(velocityY) > minimumVelocity) {
            offsetY = velocityY / 1000f * flingLength;
        }

        return new PointF(offsetX, offsetY);
    }

    // ----- public attr

    /**
     * 图片重置
     */
    public void resetTransform() {
        // Restores the fit-width state, with no horizontal offset and the vertical offset at
        // verticalOverflow, and rebuilds displayRect to match before redrawing.
        translateX = 0;
        translateY = verticalOverflow;
        scale = fitScale;
        computeScaledRect(displayRect, scale);
        displayRect.offset(translateX, translateY);
        invalidate();
    }

    public void setBounds(Rect containerRect, ScaleListener listener) {
        configure(false, containerRect, listener);
    }

    public void configure(boolean locked, Rect containerRect, ScaleListener listener) {
        this.locked = locked;
        // Copied, so later changes to the caller's Rect do not move the animation target.
        this.containerRect = new Rect(containerRect);
        this.listener = listener;
    }

    @Override
    public void setContentSize(int contentWidth, int contentHeight) {
        float translateX = 0;
        // Content exactly as wide as the view needs no scaling; otherwise fitScale stretches it to
        // the view width, and the small addend keeps a zero width from dividing by zero.
        if (contentWidth == getWidth()) {
            fitScale = 1F;
            verticalOverflow = 0;
        } else {
            fitScale = getWidth() / ((float) contentWidth + 0.0001F);
            // Half of the scaled height beyond the view: a 1080x1920 view and 540x1200 content
            // give fitScale about 2 and verticalOverflow (2400 - 1920) / 2 = 240.
            verticalOverflow = (contentHeight * fitScale - getHeight()) / 2F;
            // These local offsets center the unscaled content; with the same numbers contentBounds
            // becomes (270, 360, 810, 1560).
            translateX = (getWidth() - contentWidth) / 2F;
        }
        float translateY = (getHeight() - contentHeight) / 2F;

        contentBounds.set(translateX, translateY, translateX + contentWidth, translateY + contentHeight);
        resetTransform();

        // Starts the container-to-fit animation only if animateScale has never created an
        // animator.
        fitIfIdle();
    }

    // ----- system

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Translation is applied outside the center scale, the same order as computeScaledRect
        // followed by offset, so displayRect matches where the children are drawn.
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, getWidth() / 2F, getHeight() / 2F);

        super.dispatchDraw(canvas);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling a ValueAnimator also delivers onAnimationEnd, so the end state is still
        // written and listener.onScaleEnd still fires.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rebuilds displayRect from the current transform, because the view size may have changed.
        computeScaledRect(displayRect, scale);
        displayRect.offset(translateX, translateY);

        boolean ruleInner = false;
        // Used only when setContentSize has not filled contentBounds: it takes the first child's
        // frame, or the whole view if there is no child.
        if (contentBounds.isEmpty()) {
            if (getChildCount() > 0) {
                final View child = getChildAt(0);
                contentBounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                Object tag = child.getTag(R.id.key_scale_to_fullscreen);
                // A child tagged key_scale_to_fullscreen with true, as ScaleFullImageView is,
                // reports its own size, so the automatic fit animation is skipped for it.
                ruleInner = !(tag instanceof Boolean && (Boolean) tag);
            } else {
                contentBounds.set(0, 0, getWidth(), getHeight());
            }
        }

        ViewGroup parent = (ViewGroup) getParent();
        horizontallyScrollable = parent != null && (parent.canScrollHorizontally(1) || parent.canScrollHorizontally(-1));

        if (ruleInner) {
            fitIfIdle();
        }
    }

    /**
     * 尚无动画时执行适配动画
     */
    private void fitIfIdle() {
        if (animator == null) {
            animateScale(true);
        }
    }

    public void resetFitAnimated() {
        animateScale(true);
    }

    /**
     * Animates from the current transform to the container rectangle; returns false when a guard
     * in animateScale refuses.
     */
    public boolean toggleFit() {
        return animateScale(false);
    }

    private boolean animateScale(final boolean originalSize) {
        // originalSize true starts at the container rectangle and ends in the fit-width state;
        // false goes from the current transform to the container rectangle.
        if (originalSize && locked) {
            return false;
        }

        if (containerRect == null || containerRect.isEmpty()) {
            return false;
        }

        if (displayRect.isEmpty()) {
            return false;
        }

        if (animator != null && animator.isRunning()) {
            return false;
        }

        // Largest scale at which the content fits the container both ways: a 300x400 container and
        // 540x1200 content give min(0.556, 0.333) = 0.333.
        final float targetScale = Math.min(containerRect.width() / (contentBounds.width() + 0.0001F), containerRect.height() / (contentBounds.height() + 0.0001F));

        RectF target = new RectF();
        computeScaledRect(target, targetScale);

        // Offsets that put the scaled content's top-left corner on the container's top-left
        // corner; target.left plus the scaled contentBounds.left is where that corner lands with
        // no translation.
        final float translateX = containerRect.left - (target.left + contentBounds.left * targetScale);
        final float translateY = containerRect.top - (target.top + contentBounds.top * targetScale);

        final float startScale = originalSize ? targetScale : scale;
        final float endScale = originalSize ? fitScale : targetScale;
        float startTX, startTY, endTX, endTY;
        if (originalSize) {
            startTX = translateX;
            startTY = translateY;

            endTX = 0;
            endTY = verticalOverflow;

            // 状态归一
            this.translateX = translateX;
            // Snapping the fields to the start values means the first drawn frame already shows
            // the container state.
            this.translateY = translateY;
            this.scale = startScale;
        } else {
            startTX = this.translateX;
            startTY = this.translateY;
            endTX = translateX;
            endTY = translateY;
        }

        // Each frame interpolates translation and scale linearly by percent but leaves displayRect
        // alone; only onAnimationEnd rebuilds it.
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                ScaleFrameLayout.this.translateX = startTX + (endTX - startTX) * percent;
                ScaleFrameLayout.this.translateY = startTY + (endTY - startTY) * percent;
                ScaleFrameLayout.this.scale = startScale + (endScale - startScale) * percent;
                invalidate();
                if (listener != null) {
                    listener.onScaleUpdate(originalSize, percent);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ScaleFrameLayout.this.translateX = endTX;
                ScaleFrameLayout.this.translateY = endTY;
                ScaleFrameLayout.this.scale = endScale;
                // displayRect is resynced here. Pinch and scroll are blocked meanwhile by
                // isGestureLocked.
                ScaleFrameLayout.this.computeScaledRect(displayRect, scale);
                ScaleFrameLayout.this.displayRect.offset(ScaleFrameLayout.this.translateX, ScaleFrameLayout.this.translateY);
                invalidate();
                if (listener != null) {
                    listener.onScaleEnd(originalSize);
                }
            }
        });

        animator.start();
        return true;
    }

    /**
     * 等比缩放显示区域
     */
    private void computeScaledRect(@NonNull RectF target, float scale) {
        // The view's own rectangle scaled about its center: width 1000 at scale 2 gives left =
        // 1000 * (1 - 2) / 2 = -500 and right = 1500.
        final float translateX = getWidth() * (1 - scale) / 2F;
        final float translateY = getHeight() * (1 - scale) / 2F;

        target.set(translateX, translateY, translateX + getWidth() * scale, translateY + getHeight() * scale);
    }

    /**
     * 指定缩放点推导显示区域
     */
    private void scaleAroundPivot(float pivotX, float pivotY, float scale) {
        // An empty rect would make the fractions below divide by zero.
        if (displayRect.isEmpty()) {
            return;
        }

        // 当前缩放点所占显示区域比例
        final float px = (pivotX - displayRect.left) / displayRect.width();
        final float py = (pivotY - displayRect.top) / displayRect.height();

        computeScaledRect(displayRect, scale);

        // The translation is replaced, not accumulated. Example: displayRect spanning 0..1000 with
        // pivot 250 gives px 0.25; at scale 2 the rect spans -500..1500 and the pivot maps to 0,
        // so translateX becomes 250 and the rect ends at -250..1750 with the pivot still at 250.
        float newPivotX = displayRect.left + displayRect.width() * px;
        float newPivotY = displayRect.top + displayRect.height() * py;
        translateX = pivotX - newPivotX;
        translateY = pivotY - newPivotY;

        displayRect.offset(translateX, translateY);
    }

    // ----- gesture

    private void initGestures() {
        // 缩放和移动手势
        TouchDetector touchDetector = new TouchDetector();
        touchDetector.bind(this, new TouchDetector.GestureCallback() {
            @Override
            public void onClick() {
                toggleFit();
            }

            @Override
            public void onDown() {
                touching = true;
                // Keeps the parent from intercepting until onScroll finds the content already at
                // an edge.
                requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onFling(float velocityX, float velocityY) {
                animateSettle(velocityX, velocityY);
            }

            @Override
            public void onScale(float scaleDelta, float focusX, float focusY) {
                // Shrinking stops once MIN_SCALE is reached, though one delta can go below it;
                // enlarging is unbounded here.
                if (scale <= MIN_SCALE && scaleDelta <= 0) {
                    return;
                }

                // The focus is stored so animateSettle can clamp to MAX_SCALE around the same
                // point.
                pivotX = focusX;
                pivotY = focusY;
                scale = scale + scaleDelta;

                scaleAroundPivot(focusX, focusY, scale);
                invalidate();
            }

            @Override
            public void onScroll(float dx, float dy) {
                // 检测边界
                if (horizontallyScrollable && touching && Math.abs(dx) > Math.abs(dy)) {
                    // Screen x of the content's left edge; rightBound adds the content's scaled
                    // width.
                    float leftBound = displayRect.left + contentBounds.left * scale;
                    // move left
                    if (dx > 0 && leftBound >= 0) {
                        // The content already shows its edge in this direction, so the parent may
                        // take over the gesture.
                        requestDisallowInterceptTouchEvent(false);
                        return;
                    }
                    // move right
                    float rightBound = leftBound + contentBounds.width() * scale;
                    if (dx < 0 && rightBound <= getWidth()) {
                        requestDisallowInterceptTouchEvent(false);
                        return;
                    }
                }
                // Any scroll that gets here clears touching, so later scrolls of the same gesture
                // are never handed to the parent.
                touching = false;

                // displayRect and the translation move by the same amounts, which keeps them in
                // step.
                displayRect.offset(dx, dy);
                translateX = translateX + dx;
                translateY = translateY + dy;
                invalidate();
            }

            @Override
            public boolean isGestureLocked() {
                // Checks only animateScale's animator; the settle animation is not stored in it.
                return animator != null && animator.isRunning();
            }
        });
    }

    /**
     * 手势释放动画效果
     *
     * @param velocityX x轴速度
     * @param velocityY y轴速度
     */
    private void animateSettle(float velocityX, float velocityY) {
        // endTX and endTY are deltas added to the starting translation, not absolute targets.
        float endTX = 0;
        float endTY = 0;
        float tX = 0;
        float tY = 0;
        float endScale;

        // 向下快速滑动收起图片
        if (displayRect.top + scale * contentBounds.top - contentBounds.top > getHeight() / 6F
                && scale >= fitScale && scale <= MAX_SCALE) {
            // The test above compares the content's current screen top with its unscaled top. Once
            // it is more than a sixth of the view height lower, the content animates to the
            // container rectangle, and settling is skipped only if that animation starts.
            if (toggleFit()) {
                return;
            }
        }

        // At exactly the fit scale the horizontal offset returns to zero and only vertical
        // movement is kept.
        if (scale == fitScale) {
            endTX = -translateX;
            float ty = 0;
            // With overflow and the content not pulled past its top limit, a bottom edge above the
            // view bottom is pulled down to it; otherwise translateY snaps to verticalOverflow.
            if (this.fitScale != 1 && !(translateY > verticalOverflow)) {
                // 上溢出检查
                ty = displayRect.top + (contentBounds.top + contentBounds.height()) * scale;
                if (ty < getHeight()) {
                    endTY = getHeight() - ty;
                }
            } else {
                endTY = verticalOverflow - translateY;
            }

            if (endTY == 0 && fitScale != 1) {
                // No edge correction is needed, so the fling moves the content, clamped so
                // translateY stays at most verticalOverflow and the bottom edge stays at or below
                // the view bottom.
                PointF offset = velocityToOffset(velocityX, velocityY);
                tY = offset.y;

                // 往下惯性滚动
                if (tY > 0 && translateY + tY > verticalOverflow) {
                    tY = verticalOverflow - translateY;
                } else if (tY < 0 && ty + tY < getHeight()) {
                    // 往上惯性滚动
                    tY = getHeight() - ty;
                }
                endTY = tY;
            }

            endScale = scale;
        } else if (scale < fitScale) {
            // 图片大小小于控件
            endTX = -translateX;
            endTY = verticalOverflow - translateY;
            endScale = fitScale;
        } else {
            // Zoomed in beyond fit: MAX_SCALE is enforced here, after release.
            endScale = Math.min(scale, MAX_SCALE);
            float previewScale = scale;
            float scaleTX = 0;
            float scaleTY = 0;
            if (previewScale != endScale) {
                float originalX = translateX;
                float originalY = translateY;
                // scaleAroundPivot overwrites the translation and displayRect. The change it makes
                // is kept as scaleTX/scaleTY and the fields are restored, while displayRect keeps
                // the end-scale rectangle used for endRect.
                scaleAroundPivot(pivotX, pivotY, endScale);
                scaleTX = translateX - originalX;
                scaleTY = translateY - originalY;

                translateX = originalX;
                translateY = originalY;
            } else {
                // A fling only applies when no scale clamp is needed.
                PointF offset = velocityToOffset(velocityX, velocityY);
                tX = offset.x;
                tY = offset.y;
            }

            // The content's screen rectangle at endScale, derived from displayRect.
            RectF endRect = new RectF(displayRect.left + contentBounds.left * endScale, displayRect.top + contentBounds.top * endScale,
                    displayRect.left + contentBounds.left * endScale + contentBounds.width() * endScale,
                    displayRect.top + contentBounds.top * endScale + contentBounds.height() * endScale);

            // Nothing to animate when the scale does not change, there is no fling, and the
            // content already covers the whole view.
            if (scale == endScale && tY == 0 && tX == 0 && endRect.contains(0, 0, getWidth(), getHeight())) {
                return;
            }

            // Content narrower than the view moves by -translateX, plus scaleTX below. A gap at
            // the left or right is closed. Otherwise the fling offset is clamped so neither edge
            // enters the view.
            if (endRect.width() < getWidth()) {
                endTX = -translateX;
            } else if (endRect.left > 0) {
                endTX = -endRect.left;
            } else if (endRect.right < getWidth()) {
                endTX = getWidth() - endRect.right;
            }
            if (endTX == 0) {
                // 往右惯性滚动
                if (tX > 0 && endRect.left + tX > 0) {
                    tX = -endRect.left;
                } else if (tX < 0 && endRect.right + tX < getWidth()) {
                    // 往左惯性滚动
                    tX = getWidth() - endRect.right;
                }
                endTX = scaleTX + tX;
            } else {
                endTX = scaleTX + endTX;
            }

            // Mirrors the horizontal rule; for content shorter than the view the delta brings
            // translateY to zero once scaleTY is added back.
            if (endRect.height() < getHeight()) {
                endTY = -translateY - scaleTY;
            } else if (endRect.top > 0) {
                endTY = -endRect.top;
            } else if (endRect.bottom < getHeight()) {
                endTY = getHeight() - endRect.bottom;
            }
            if (endTY == 0) {
                // 滑动惯性
                if (tY > 0 && endRect.top + tY > 0) {
                    tY = -endRect.top;
                } else if (tY < 0 && endRect.bottom + tY < getHeight()) {
                    tY = getHeight() - endRect.bottom;
                }
                endTY = scaleTY + tY;
            } else {
                endTY = scaleTY + endTY;
            }
        }

        final float startTX = translateX;
        final float startTY = translateY;

        final float startScale = scale;
        final float firstEndX = endTX;
        final float firstEndY = endTY;
        final float firstEndScale = endScale;

        // A local 200 ms decelerating animation; it moves the translation by the deltas and the
        // scale toward endScale.
        ValueAnimator settleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        settleAnimator.setDuration(200L);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                translateX = startTX + firstEndX * percent;
                translateY = startTY + firstEndY * percent;
                scale = startScale + (firstEndScale - startScale) * percent;
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                translateX = startTX + firstEndX;
                translateY = startTY + firstEndY;
                scale = firstEndScale;

                // 同步displayRect
                ScaleFrameLayout.this.computeScaledRect(displayRect, scale);
                displayRect.offset(translateX, translateY);
                invalidate();
            }
        });
        settleAnimator.start();
    }

    /**
     * Callbacks from animateScale; the boolean passed is its originalSize argument.
     */
    public interface ScaleListener {
        /**
         * 缩放结束回调
         */
        public void onScaleEnd(boolean enterFullScreen);

        /**
         * 缩放变换回调
         */
        public void onScaleUpdate(boolean enterFullScreen, float percent);
    }
}
