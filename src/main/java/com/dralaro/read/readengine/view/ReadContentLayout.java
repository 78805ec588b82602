/*
 * Stacks three full-size PageViews (previous, current, next) and turns pages between them, in
 * three ways chosen by PageLayout. Scroll mode slides the views horizontally through translationX,
 * driven by drag and ValueAnimator. Vertical scroll mode hands taps and turns to the shared
 * VerticalScrollController. Other modes rebind the current view in place. onTouchEvent records the
 * down point, decides drag versus tap using touchSlop, and offers events to ReadEngine2's helpers
 * before falling back to page turning or tap zones. requestPage filters repeated or impossible
 * turns and asks the engine to load uncached targets. After an animated turn the three view
 * references rotate, and the recycled view is rebound from pageHelper.
 */
package com.dralaro.read.readengine.view;

import app.reader.layout.PageNavigator;
import app.reader.layout.ParagraphHelper;
import app.reader.layout.ReaderAdHelper;
import app.reader.layout.VerticalScrollController;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;

import config2.PageLayout;
import config2.ReaderUtil;

import engine.PageListener;

import reader.ReadEngine;
import reader.ReadEngine2;

/**
 * 管理上一页、当前页、下一页三个页面视图的绘制与切换。
 * 管理touch事件。
 */
public class ReadContentLayout extends FrameLayout {
    public int touchSlop;                // 滑动触发阈值（像素），用于判断是否开始拖拽
    public boolean isDragging;                     // 是否处于拖拽状态（已超过 touchSlop）
    public float lastX;                         // 上一次触摸的 X 坐标，用于计算拖拽偏移量
    public boolean movingRight;                    // 拖拽时手指是否在向右移动（true=正在向右拖，false=向左拖）

    /**
     * Reset on every ACTION_DOWN, so it only blocks the rest of the current gesture.
     */
    public boolean isFlipping;                     // 拖拽中已请求未缓存的目标页，本次触摸不再处理拖拽
    public ReadEngine2 readController;
    /**
     * The three references are swapped after turns, so any one PageView object plays each role
     * over time.
     */
    public PageView prevPage;                        // 上一页预览视图（滚动模式下使用）
    public ValueAnimator scrollAnimator;           // 翻页动画驱动器
    public PageView nextPage;                        // 下一页预览视图（滚动模式下使用）
    public PageView curPage;     // 当前页面视图

    // 触摸跟踪
    public float downX;                         // 按下时的 X 坐标
    public float downY;                         // 按下时的 Y 坐标
    /**
     * Blocks turnPrev/turnNext, drag dispatch and tap-zone handling, but not the helpers that
     * consume taps first.
     */
    public boolean isLocked;                       // 锁定后不响应翻页
    public ReadEngine pageTurner;
    /**
     * Together with targetChapter: a request for the same page object within 280 ms of the last
     * recorded one is ignored.
     */
    public long lastFlipTime;               // 上一次发起翻页请求的时间戳，用于防抖（280ms 内忽略重复请求）
    public Paragraph targetChapter; // 上一次请求翻页的目标页，避免重复请求
    public VerticalScrollController gestureHandler;                 // 翻页手势处理器
    /**
     * Cleared just before each animation starts, because a cancel from an earlier run would
     * otherwise suppress the next switch.
     */
    public boolean animationCancelled;             // 动画是否被取消（cancel），区别于正常结束，避免取消后错误提交页面切换
    /**
     * The instance initializer runs before any constructor body, so the tracker exists before
     * initViews. It is recycled on detach and obtained again on attach.
     */
    public VelocityTracker velocityTracker; {
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * Log label "[chapterId、page number]", with the page number shown as endIndex + 1.
     */
    private String describeChapter(Paragraph page) {
        return null == page ? "[null]" : "[" + page.chapterId + "、" + (page.endIndex + 1) + "]";
    }

    public ReadContentLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 检查目标页能否翻页；目标页不存在时回调首页/末页，目标页未缓存时请求跳转。
     *
     * @param targetPage 目标页
     * @param isMovingUp 是否向前翻页
     * @param isByClick  是否是点击导致的翻页
     * @return 是否可以直接翻页
     */
    private boolean requestPage(Paragraph targetPage, boolean isMovingUp, boolean isByClick) {
        // Checks run in order: a running animation, a repeat of the same target within 280 ms, a
        // null target (edge of the book, reported to sizeListener), a target with no content yet
        // (jump requested), and otherwise allowed. Example: two clicks toward the same next page
        // 100 ms apart, and the second returns false.
        boolean doPageTurn = false;
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            ReaderUtil.logInfo("意图目标页检查，当前正在动画，忽略本次，" + describeChapter(targetPage));
            return false;
        } else if (targetChapter == targetPage && System.currentTimeMillis() - lastFlipTime < 280) {
            ReaderUtil.logInfo("意图目标页与上次一样，忽略本次，" + describeChapter(targetPage));
            return false;
        } else if (targetPage == null) {// 当前已经在第一页或最后一页
            if (readController.sizeListener != null) {
                if (isMovingUp) {
                    ReaderUtil.logInfo("当前已在第一页，意图" + (!isByClick ? "滑动" : "点击") + "向前翻页");
                    readController.sizeListener.onFirstPageTip();
                } else {
                    ReaderUtil.logInfo("当前已在最后一页，意图" + (!isByClick ? "滑动" : "点击") + "向后翻页");
                    readController.sizeListener.onReachLastPage();
                }
            }
        } else {
            // A page with no lines, comment, highlight, note or image is treated as not laid out.
            // The engine jumps to its chapter and start offset, and false stops the caller from
            // animating.
            if (!targetPage.hasLines() && !targetPage.hasComment() && !targetPage.hasHighlight() && !targetPage.hasNote() && !targetPage.hasImage()) {
                ReaderUtil.logInfo("意图" + (!isByClick ? "滑动" : "点击") + "到" + (isMovingUp ? "上" : "下") + "一章，但是还未缓存，等待处理后跳转, " + (isMovingUp ? "上" : "下") + "一章：" + describeChapter(targetPage));
                readController.jumpToPositionNoOverride(targetPage.chapterId, targetPage.startOffset, true);
            } else {
                doPageTurn = true;
            }
        }
        // Recorded for refused null and uncached targets too, but not for the two early returns
        // above.
        targetChapter = targetPage;
        lastFlipTime = System.currentTimeMillis();
        return doPageTurn;
    }

    /**
     * readController must exist before gestureHandler and the views, which all receive it.
     * Children are added prev, cur, next, so FrameLayout draws next on top.
     */
    private void initViews(Context context) {
        // 获取触摸滑动阈值
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 初始化阅读控制器和手势处理器
        readController = new ReadEngine2(this);
        gestureHandler = new VerticalScrollController(readController, context);

        // 初始化三个页面视图：上一页、当前页、下一页
        prevPage = new PageView(context, readController, gestureHandler);
        curPage = new PageView(context, readController, gestureHandler);
        nextPage = new PageView(context, readController, gestureHandler);

        updatePageVisibility(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(prevPage, params);
        addView(curPage, params);
        addView(nextPage, params);
    }

    /**
     * 绘制页面背景色，夜间模式与白天模式使用不同颜色
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawColor(PageLayout.nightMode ? PageLayout.backgroundColorNight : PageLayout.backgroundColorDay);
    }

    /**
     * 根据当前翻页模式分发触摸事件
     * <p>
     * 滚动模式走拖拽处理，其他模式走简单点击处理
     */
    private void dispatchTouch(MotionEvent event) {
        // Reached only from the dragging branches of onTouchEvent.
        if (PageLayout.isScrollMode()) {
            handleDragTouch(event);
        } else {
            handleSimpleTouch(event);
        }
    }

    /**
     * 翻页动画的公共逻辑（点击和拖拽共用）
     * <p>
     * 起点根据触发方式不同：
     * - isByClick=true（点击翻页）：从 0 出发
     * - isByClick=false（拖拽松手）：从当前位置出发
     * <p>
     * 终点：
     * - 向前翻页（拖拽时起点 > 0 且向右移动）→ width
     * - 向后翻页（拖拽时起点 < 0 且向左移动）→ -width
     * - 否则回到 0
     *
     * @param isByClick 是否由点击触发（点击翻页从 0 开始，拖拽从当前偏移量开始）
     * @param isMovingUp 点击时的翻页方向，拖拽时由 curPage.translationX 和手指方向决定
     */
    private void animateTurn(boolean isByClick, boolean isMovingUp) {
        // For a drag, the end point depends on where the current page sits and on the last finger
        // direction. Example: width 1080, current page at +300 with the finger last moving right
        // gives 300→1080 (previous page comes in). At +300 with the finger last moving left,
        // neither flag is set and the page returns to 0.
        boolean isMoveUp = false;
        float start = 0;
        boolean isMoveDown = false;
        if (isByClick) {// 点击触发翻页则复用isMovingUp
            isMoveUp = isMovingUp;
            isMoveDown = !isMovingUp;
            start = 0;
        } else {// 拖拽触发，从当前偏移量出发
            start = curPage.getTranslationX();

            if (start == 0) {
                ReaderUtil.logInfo("ACTION_UP, 未移动，不需要处理");
                return;
            }
            isMoveUp = start > 0 && movingRight;
            isMoveDown = start < 0 && !movingRight;
        }
        int end = isMoveUp ? getWidth() :
                isMoveDown ? -getWidth() : 0;
        scrollAnimator = ValueAnimator.ofFloat(start, end);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        // The velocity is in px/s and comes from whatever the tracker last recorded. It is only
        // fed in scroll mode. A detached layout has no tracker and turns at the capped duration.
        float xVelocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            xVelocity = velocityTracker.getXVelocity();
        }
        // Example: 3000 px/s over 780 px gives 260 ms, capped to 200. With zero velocity the float
        // division gives Infinity, the int cast saturates to Integer.MAX_VALUE, and the cap gives
        // 200.
        int duration = (int) (1000 / Math.abs(xVelocity) * Math.abs(end - start));
        scrollAnimator.setDuration(Math.min(duration, 200));
        // start is assigned more than once and so cannot be captured by the lambda; this copy can.
        float startValue = start;
        scrollAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            curPage.setTranslationX(value);
            // A backward click starts at 0 with isMovingUp false, so it moves the next page, which
            // sits at width + value.
            if (startValue > 0 || (isByClick && isMovingUp)) {
                // 从左向右拖拽，或点击触发的向前翻页：上一页跟随滑入
                prevPage.setTranslationX(-getWidth() + value);
            } else {
                // 从右向左拖拽：下一页同步滑入
                nextPage.setTranslationX(getWidth() + value);
            }
        });
        // Copies for the listener, because isMoveUp and isMoveDown are reassigned and cannot be
        // captured directly.
        boolean moveUp = isMoveUp;
        boolean moveDown = isMoveDown;
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animationCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 如果动画被取消，不进行页面切换操作
                if (animationCancelled) {
                    return;
                }
                // The rotation is prev←next, cur←prev, next←cur. setCurrentPage must run before
                // the rebind so the recycled view is bound relative to the new current page.
                if (moveUp) {
                    PageView prevPageTmp = prevPage;
                    PageView curPageTmp = curPage;
                    prevPage = nextPage;
                    curPage = prevPageTmp;
                    nextPage = curPageTmp;
                    prevPage.setTranslationX(-getWidth()); // 新的上一页复位
                    readController.pageHelper.navigateTo(curPage.getPageData());
                    prevPage.bindChapter(readController.chapterInfoStore, readController.pageHelper.getPreviousPage());
                } else if (moveDown) {
                    PageView prevPageTmp = prevPage;
                    PageView curPageTmp = curPage;
                    PageView nextPageTmp = nextPage;
                    prevPage = curPageTmp;
                    curPage = nextPageTmp;
                    nextPage = prevPageTmp;
                    // The recycled view is parked off-screen right before it is rebound as the new
                    // next page.
                    nextPage.setTranslationX(getWidth()); // 新的下一页复位
                    readController.pageHelper.navigateTo(curPage.getPageData());
                    nextPage.bindChapter(readController.chapterInfoStore, readController.pageHelper.getNextPage());
                }
                finishPageSwitch();
            }
        });
        animationCancelled = false;
        scrollAnimator.start();
    }

    /**
     * Release x right of downX turns back; equal or left turns forward. Only release-type actions
     * do anything here.
     */
    private void handleSimpleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                boolean movingLeft = event.getX() > downX;
                if (movingLeft) {
                    turnPrev();
                } else {
                    turnNext();
                }
                break;
        }
    }

    private void handleDragTouch(MotionEvent e) {
        // After a turn was requested during this drag, the remaining events of the gesture are
        // ignored until the next ACTION_DOWN.
        if (isFlipping) return;
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 动画进行中收到 MOVE：取消动画，若手指落在滑入的页面上则调换页面引用
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    scrollAnimator.cancel();
                    float translationX = curPage.getTranslationX();
                    if (translationX > 0) {
                        if (downX > translationX) {
                            // 手指不在上一页上，无需调换
                        } else {
                            // Rotation next←cur, cur←prev, prev←old next; the old next view is
                            // rebound to the page before the new current one.
                            PageView nextPageTmp = nextPage;
                            nextPage = curPage;
                            curPage = prevPage;
                            prevPage = nextPageTmp;
                            nextPageTmp.bindChapter(readController.chapterInfoStore, readController.pageHelper.findPreviousPage(curPage.getPageData()));
                            finishPageSwitch();
                        }
                    } else if (translationX < 0 && downX > getWidth() + translationX) {
                        // 手指落在下一页上：下一页成为当前页
                        PageView prevPageTmp = prevPage;
                        prevPage = curPage;
                        curPage = nextPage;
                        nextPage = prevPageTmp;
                        prevPageTmp.bindChapter(readController.chapterInfoStore, readController.pageHelper.findNextPage(curPage.getPageData()));
                        finishPageSwitch();
                    }
                }
                float x = e.getX();
                // New offset of the current page: its translation plus the finger movement since
                // the last event. Example: translation 100, lastX 500, x 520 gives diffX 120.
                float diffX = curPage.getTranslationX() + x - lastX;

                if (diffX > 0) {
                    // An empty previous page stops the drag and goes through requestPage, which
                    // may report the first page or request loading; no view is moved.
                    if (!prevPage.hasItems() && !prevPage.isPlaceholder() && !prevPage.hasHighlight() && !prevPage.hasNote() && !prevPage.hasImage()) {
                        isFlipping = true;
                        requestPage(prevPage.getPageData(), true, false);
                    } else {
                        // 从左向右拖拽：上一页从左侧滑入，当前页向右滑出
                        prevPage.setTranslationX(-getWidth() + diffX);
                        curPage.setTranslationX(diffX);
                        // The next page stays parked off-screen right so only the previous page
                        // shows beside the current one.
                        nextPage.setTranslationX(getWidth());
                    }
                } else {
                    if (!nextPage.hasItems() && !nextPage.hasHighlight() && !nextPage.hasNote() && !nextPage.hasImage()) {
                        isFlipping = true;
                        requestPage(nextPage.getPageData(), false, false);
                    } else {
                        prevPage.setTranslationX(-getWidth());
                        curPage.setTranslationX(diffX);
                        nextPage.setTranslationX(diffX + getWidth());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release animates from the current offset using the last finger direction.
                animateTurn(false, false);
                break;
        }
    }

    /**
     * Vertical scroll mode delegates to the gesture handler. Otherwise a turn approved by
     * requestPage animates in scroll mode, or rebinds the current view and moves pageHelper in
     * other modes.
     */
    public void turnPrev() {
        if (isLocked) return;
        if (PageLayout.isVerticalScrollMode()) {
            gestureHandler.clickPrev();
        } else {
            Paragraph targetPage = this.readController.pageHelper.getPreviousPage();
            if (requestPage(targetPage, true, true)) {
                if (PageLayout.isScrollMode()) {
                    animateTurn(true, true);
                } else {
                    curPage.bindChapter(readController.chapterInfoStore, targetPage);
                    readController.pageHelper.navigateTo(targetPage);
                }
            }
        }
    }

    /**
     * Only vertical scroll mode has a scroll to finish here.
     */
    public void refreshPages() {
        if (PageLayout.isVerticalScrollMode()) {
            gestureHandler.finishScroll();
        }
    }

    /**
     * Neighbours are only visible in scroll mode, so only then are their titles measured again.
     */
    public void refreshCurrentPage() {
        curPage.resetTitle();
        if (PageLayout.isScrollMode()) {
            prevPage.resetTitle();
            nextPage.resetTitle();
        }
    }

    /**
     * INVISIBLE keeps the neighbours in layout so they can show at once when the mode changes.
     */
    public void updatePageVisibility(boolean needUpdateTitle) {
        // 上一页、下一页只有滚动模式需要显示，其他模式下都是invisible
        if (PageLayout.isScrollMode()) {
            prevPage.setVisibility(VISIBLE);
            nextPage.setVisibility(VISIBLE);
        } else {
            prevPage.setVisibility(INVISIBLE);
            nextPage.setVisibility(INVISIBLE);
        }

        // needUpdateTitle is passed as refreshTitle's keepCurrent: true keeps the shortened title
        // and false measures it again.
        curPage.refreshTitle(needUpdateTitle);
    }

    /**
     * Scroll mode rebinds all three views from pageHelper and parks the neighbours one width left
     * and right. Single-page mode rebinds only the current view. Other modes do nothing.
     */
    public void resetPagePositions() {
        // 重置页面位置
        if (PageLayout.isScrollMode()) {
            prevPage.bindChapter(readController.chapterInfoStore, readController.pageHelper.getPreviousPage());
            curPage.bindChapter(readController.chapterInfoStore, readController.pageHelper.getCurrentPage());
            nextPage.bindChapter(readController.chapterInfoStore, readController.pageHelper.getNextPage());
            prevPage.setTranslationX(-getWidth());
            nextPage.setTranslationX(getWidth());
        } else if (PageLayout.isSinglePageMode()) {
            curPage.bindChapter(readController.chapterInfoStore, readController.pageHelper.getCurrentPage());
        }
    }

    public void onChapterData(ChapterLayout bean, int pageIndex, boolean isConfirmed) {
        if (PageLayout.isVerticalScrollMode()) {
            // 只有横屏时才使用
            gestureHandler.onPageLoaded(bean, pageIndex, isConfirmed);
        }
    }

    public PageView getCenterPage() {
        return this.curPage;
    }

    public PageView getNextView() {
        return this.nextPage;
    }

    /**
     * Created on first request and reused afterwards.
     */
    public ReadEngine getPageTurner() {
        if(this.pageTurner == null) {
            this.pageTurner = new ReadEngine(this.readController);
        }
        return this.pageTurner;
    }

    public VerticalScrollController getGestureHandler() {
        return this.gestureHandler;
    }

    /**
     * Mirrors turnPrev: delegates in vertical scroll mode, otherwise requests the next page and
     * either animates or rebinds in place.
     */
    public void turnNext() {
        if (isLocked) return;
        if (PageLayout.isVerticalScrollMode()) {
            gestureHandler.clickNext();
        } else {
            Paragraph targetPage = readController.pageHelper.getNextPage();
            if (requestPage(targetPage, false, true)) {
                if (PageLayout.isScrollMode()) {
                    animateTurn(true, false);
                } else {
                    curPage.bindChapter(readController.chapterInfoStore, targetPage);
                    readController.pageHelper.navigateTo(targetPage);
                }
            }
        }
    }

    private void handleTap(float x, float y) {
        // On the first page, taps are reported to sizeListener as zones instead of turning pages.
        if (readController.isAtFirstPage()) {
            // 按点击区域回调：中间区域或翻向下一页的区域
            boolean isCenter;
            boolean isNext;
            if (PageLayout.isVerticalScrollMode()) {
                // Example: height 2000 gives a 500 px top band (neither flag), a bottom band above
                // 1500 (next), and the middle as center.
                float height = getHeight() / 4.0F;

                if (y < height) {
                    isCenter = false;
                    isNext = false;
                } else if (y > getHeight() - height) {
                    isCenter = false;
                    isNext = true;
                } else {
                    isCenter = true;
                    isNext = false;
                }
            } else {
                float width = (float) getWidth() / 3.0F;
                if (x < width) {
                    isCenter = false;
                    // The left third counts as "next" only when gotoNextPageByClickLeft is set.
                    isNext = PageLayout.gotoNextPageByClickLeft;
                } else if (x > width * 2.0F) {
                    isCenter = false;
                    isNext = true;
                } else {
                    isCenter = true;
                    isNext = false;
                }
            }

            PageListener sizeUpdateListener = this.readController.sizeListener;
            if (sizeUpdateListener != null) {
                sizeUpdateListener.onPageScrollEnd(x, y, isCenter, isNext);
            }
        } else if (gestureHandler.onTapEvent(x, y, getHeight())) {
            // 点击已被手势处理器消费
        } else {
            // Example: width 1080 gives a left zone below 360, a right zone above 720, and the
            // middle opening the menu.
            float width = (float) getWidth() / 3.0F;
            if (x < width) {
                // With gotoNextPageByClickLeft, both side zones turn forward.
                if (PageLayout.gotoNextPageByClickLeft) {// 下一页
                    turnNext();
                } else {// 上一页
                    turnPrev();
                }

            } else if (x > width * 2.0F) {
                turnNext();
            } else {
                PageListener listener = readController.sizeListener;
                if (listener != null) {
                    listener.onMenuTap();
                }
            }
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Page views do not redraw with the parent on their own, so each is invalidated;
        // neighbours only in scroll mode, where they are visible.
        curPage.invalidate();
        if (PageLayout.isScrollMode()) {
            prevPage.invalidate();
            nextPage.invalidate();
        }

    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        // The background is painted before the children so the page views draw over it.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The tracker is obtained in the initializer and again on each re-attach. Any
            // exception from recycling is swallowed.
            this.velocityTracker.recycle();
        } catch (Exception e) {
        }
        this.velocityTracker = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ReadEngine2 readController = this.readController;
        if (readController != null) {
            // The controller gets the measured size on every layout, whether or not it changed.
            readController.onSizeChanged(this.getWidth(), this.getHeight());
        }
    }

    private void finishPageSwitch() {

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.readController == null) {
            return super.onTouchEvent(event);
        } else {
            // Velocity is tracked only in scroll mode, the only mode whose animation reads it.
            if (PageLayout.isScrollMode()) {
                this.velocityTracker.addMovement(event);
            }

            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        float x = event.getX();
                        // Once set, dragging lasts until the next ACTION_DOWN; it is not decided
                        // during a selection or while paragraphHelper is busy. Example: touchSlop
                        // 24 and a 30 px horizontal move starts a drag.
                        if (!this.isDragging && !this.readController.pageStateHelper.isSelecting() && !this.readController.paragraphHelper.isParagraphBusy()) {
                            this.isDragging = Math.abs(x - this.downX) > touchSlop || Math.abs(event.getY() - this.downY) > touchSlop;
                        }

                        // While scrollHelper is scrolling, the gesture handler gets every move.
                        if (this.readController.scrollHelper.isScrolling()) {
                            this.gestureHandler.handleTouch(event, this.isDragging);
                        } else if (!this.readController.styleHelper.isBusy()) {
                            if (this.isDragging) {
                                // Starting a drag cancels a pending long press and the paragraph
                                // touch. The gesture handler gets first chance, then, if not
                                // locked, the page drag.
                                this.readController.pageStateHelper.cancelLongPress();
                                this.readController.paragraphHelper.resetTouch();
                                if (!this.isLocked && !this.gestureHandler.handleTouch(event, true)) {
                                    this.dispatchTouch(event);
                                }
                            } else {
                                this.gestureHandler.onTouchEvent(event);
                                this.readController.pageStateHelper.onTouchEvent(event, this.curPage);
                            }
                        }

                        // Updated after the move is handled, so handleDragTouch measures from the
                        // previous event's x.
                        this.movingRight = x > this.lastX;
                        this.lastX = x;
                        return true;
                    }

                    // Any other action is consumed with no further work; only release-type actions
                    // continue below.
                    if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                }

                // ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE reach this point.
                if (this.readController.scrollHelper.isScrolling()) {
                    // 正在滚动时，处理点击或拖动事件
                    if (this.isDragging) {
                        // 拖动时，处理触摸移动事件
                        this.gestureHandler.onTouchEvent(event);
                    } else {
                        // 非拖动时，回调点击事件
                        PageListener listener = this.readController.sizeListener;
                        if (listener != null) {
                            listener.onMenuTap();
                        }
                    }
                } else if (this.readController.styleHelper.isBusy()) {
                    // 如果正在处理样式，回调点击事件
                    PageListener listener = this.readController.sizeListener;
                    if (listener != null) {
                        listener.onMenuTap();
                    }
                } else if (this.isDragging) {
                    // 拖动时，处理触摸移动事件
                    if (!this.isLocked && !this.gestureHandler.onTouchEvent(event)) {
                        this.dispatchTouch(event);
                    }
                } else if (!this.readController.pageStateHelper.onTouchEvent(event, this.curPage) && !this.readController.paragraphHelper.consumeTouch(event)) {
                    // 非拖动时，处理点击事件
                    this.readController.pageStateHelper.cancelLongPress();
                    this.readController.paragraphHelper.resetTouch();
                    boolean consumed = ParagraphHelper.handleTap(event, this.curPage, this.readController);
                    if (!consumed) {
                        consumed = this.readController.textHelper.handleTextTouch(event, this.curPage);
                    }

                    if (!consumed) {
                        consumed = this.readController.paintHelper.handleTouch(event, this.curPage);
                    }

                    if (!consumed) {
                        consumed = PageNavigator.forwardTouchEvent(event, this.curPage, this.readController);
                    }

                    if (!consumed) {
                        consumed = ReaderAdHelper.dispatchTap(event, this.curPage, this.readController);
                    }

                    if (!consumed && !this.isLocked) {
                        this.handleTap(event.getX(), event.getY());
                    }
                }
            } else {
                // ACTION_DOWN starts a gesture: it records the start point, clears the drag and
                // flip flags, and primes the helpers.
                this.downX = event.getX();
                this.downY = event.getY();
                this.lastX = this.downX;
                this.isDragging = false;
                this.isFlipping = false;
                if (this.readController.scrollHelper.isScrolling()) {
                    this.gestureHandler.onTouchEvent(event);
                } else if (!this.readController.styleHelper.isBusy()) {
                    this.readController.pageStateHelper.onTouchEvent(event, this.curPage);
                    this.gestureHandler.onTouchEvent(event);
                    this.readController.paragraphHelper.consumeTouch(event);
                }
            }

            // Returning true for every action keeps the rest of the gesture coming to this layout.
            return true;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is always forced to zero, so the page views fill the whole layout.
        super.setPadding(0, 0, 0, 0);
    }

    /**
     * Every constructor ends in initViews so each creation path builds the controller and the
     * three views.
     */
    public ReadContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReadContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ReadContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }
}
