/*
 * Drives a continuous vertical reading mode in which chapters are stacked and scrolled as one
 * strip. It keeps up to three chapter layouts: the current one, plus a previous or next neighbour
 * that is drawn alongside it while a chapter boundary is on screen. Touch drags, Scroller flings,
 * tap-driven page scrolls and the auto-scroll animator all feed scrollInternal, which moves the
 * current chapter's scrollY and swaps chapters when that value leaves the chapter. If the
 * neighbouring layout is not cached yet, it asks the reader to jump there instead. The view must
 * call computeScroll every frame so that fling and tap scrolls advance; static helpers hit-test
 * lines, blocks and floats against a page's scroll position.
 */
package app.reader.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import engine.PageCanvas;
import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.TextLine;
import config2.PageLayout;
import config2.ReaderUtil;
import layout.ChapterLineView;
import layout.TextLineView;
import reader.ReadEngine;
import reader.ReadEngine2;

/**
 * 竖直滚动控制器
 * 负责竖直滚动模式下的翻页、绘制和触摸
 */
public class VerticalScrollController {

    public static void logDebug(String msg) {
        ReaderUtil.logInfo("垂直滚动, " + msg);
    }

    public static void logWarn(String msg) {
        ReaderUtil.logError("垂直滚动, " + msg);
    }

    public final ReadEngine2 reader;
    public final Scroller scroller;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;

    /**
     * Only the current chapter is ever promoted or demoted. prevPage is filled only when scrolling
     * past the top, and nextPage when nearing the bottom; the other neighbour is dropped.
     */
    public ChapterLayout currentPage;
    public ChapterLayout prevPage;
    public ChapterLayout nextPage;
    
    // 没有章节数据时使用的空白页
    public ChapterLayout emptyPage;

    /**
     * True while the next chapter's top is inside the viewport, so draw() paints nextPage below
     * currentPage.
     */
    public boolean drawNext;
    /**
     * Captured on ACTION_DOWN: the gesture began with the chapter already scrolled to its end. A
     * further downward scroll then reports onReachLastPage.
     */
    public boolean reachLastPage;
    /**
     * Captured on ACTION_DOWN: the gesture began at the very top of a cover chapter. Upward
     * scrolling then rubber-bands instead of ending.
     */
    public boolean atCoverPage;

    public VelocityTracker velocityTracker;
    /**
     * Set by endScroll during a drag that hit an edge. Later events of that gesture are ignored
     * until the next ACTION_DOWN clears it.
     */
    public boolean scrollBlocked;
    public boolean clickScrolling;
    public float lastTouchY;
    /**
     * Last Scroller Y seen by computeScroll. Each frame scrolls by the difference, so it is reset
     * to 0 before every fling or startScroll, which both start at 0.
     */
    public int lastFlingY;

    /**
     * Auto-scroll distance accumulated since the last progress report. It is reset after each body
     * height and on resume.
     */
    public int scrollOffset;
    public int viewHeight;
    public ValueAnimator animator;

    public Paint bgPaint;
    public Rect bgRect;
    public int bgColor;

    public VerticalScrollController(@NonNull ReadEngine2 reader, Context context) {
        this.reader = reader;
        this.scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        this.minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
    }

    public ChapterLayout getCurrentPage() {
        return currentPage;
    }

    public ChapterLayout getNextPage() {
        return nextPage;
    }

    public void clickNext() {
        startClickScroll(true);
    }

    public void clickPrev() {
        startClickScroll(false);
    }

    /**
     * A page with custom content is treated as not ready, which also stops drawBackground from
     * painting the header strip over it.
     */
    public boolean isPageReady() {
        return currentPage == null || !currentPage.hasCustomContent();
    }

    /**
     * Reports the visible fraction of the chapter. Example: scrollY 500, totalHeight 2000,
     * viewHeight 1000 gives start 0.25 and end 0.75. A zero totalHeight reports 0 to 0.
     */
    public void updateProgress() {
        if (currentPage == null) {
            return;
        }

        if (reader.sizeListener != null) {
            float start = 0;
            float end = 0;
            if (currentPage.totalHeight > 0) {
                start = Math.max(0, (float) currentPage.scrollY / (float) currentPage.totalHeight);
                end = Math.min(1f, (float) (currentPage.scrollY + PageLayout.viewHeight) / (float) currentPage.totalHeight);
            }
            reader.sizeListener.onPageScroll(currentPage.chapterId, start, end, currentPage.getStateFlags(), currentPage.getFocusedObject());
        }
    }

    /**
     * Runs one zero-delta pass with ACTION_UP as the source. This skips the zero-delta shortcut,
     * so bounds and neighbour loading are re-evaluated, progress is updated and auto-scroll
     * restarts.
     */
    public void finishScroll() {
        scrollInternal(0, 1, true);
    }

    public void pauseAnimation() {
        if (animator != null) {
            animator.pause();
        }
    }

    /**
     * Clears the per-screen counter as well, so the next progress report comes a full body height
     * after resuming.
     */
    public void resumeAnimation() {
        if (animator != null) {
            if (animator.isPaused()) {
                animator.resume();
            }
            scrollOffset = 0;
        }
    }

    public void startAnimation() {
        if (!reader.scrollHelper.isSmoothScroll()) {
            return;
        }

        if (animator != null) {
            resumeAnimation();
            return;
        }

        // The Long.MAX_VALUE duration makes the animator act as an endless frame ticker; only the
        // update callback matters, not the animated value.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(Long.MAX_VALUE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int scrollStep = reader.scrollHelper.getScrollStep();
                scrollOffset += scrollStep;

                boolean finish = false;
                // Once a full body height has been scrolled, the counter restarts and finish=true
                // makes scrollInternal update progress for that screen. Source code 4 matches
                // MotionEvent.ACTION_OUTSIDE, so endScroll treats it as neither a drag nor a
                // fling.
                if (scrollOffset >= PageLayout.getBodyHeight()) {
                    scrollOffset = 0;
                    finish = true;
                }

                scrollInternal(scrollStep, 4, finish);
            }
        });
        scrollOffset = 0;
        viewHeight = PageLayout.getBodyHeight();
        animator.start();
    }

    /**
     * Unlike pauseAnimation, this drops the animator, so the next startAnimation builds a fresh
     * one instead of resuming.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void computeScroll() {
        if (!PageLayout.isVerticalScrollMode()) {
            return;
        }

        // The Scroller reports absolute positions from 0; converting them to per-frame deltas lets
        // scrollInternal work incrementally. Source 3 equals MotionEvent.ACTION_CANCEL, which
        // endScroll and the jump checks read as "scroller-driven".
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            int scrollDis = currY - lastFlingY;
            lastFlingY = currY;
            scrollInternal(scrollDis, 3, scroller.isFinished());
        }
    }

    public void onPageLoaded(ChapterLayout layout, int yOffset, boolean needAnim) {
        // A null layout shows the shared empty page. Auto-scroll is posted to the view's message
        // queue instead of started at once.
        if (layout == null) {
            prevPage = null;
            setCurrentPage(getEmptyPage());
            currentPage.setScrollY(0);
            nextPage = null;
            invalidateView();
            updateProgress();
            notifyPageChanged();
            if (reader.scrollHelper.isSmoothScroll()) {
                reader.pageHelper.getReaderView().post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                    }
                });
            }
            return;
        }

        boolean prevOrNext = false;
        boolean isNext = false;
        drawNext = false;

        // With animation requested and the loaded layout directly before or after the current one,
        // it is stored as that neighbour and a tap-style scroll animates into it. Any other case
        // replaces the whole page set below.
        if (needAnim && currentPage != null) {
            if (layout.chapterId + 1 == currentPage.chapterId) {
                prevOrNext = true;
                prevPage = layout;
            } else if (layout.chapterId >= currentPage.chapterId) {
                if (layout.chapterId == currentPage.chapterId + 1) {
                    prevOrNext = true;
                    isNext = true;
                    nextPage = layout;
                } else if (layout.chapterId > currentPage.chapterId) {
                    // Leaving a cover chapter counts as "next" when the target is the first real
                    // chapter, even though the ids need not be consecutive.
                    boolean nextOne = ReadEngine.isCoverChapter(currentPage.chapterId) && layout.chapterId == reader.getFirstChapterId();
                    if (!nextOne) {
                        Bean next = reader.chapterInfoStore.getNextChapter(currentPage.chapterId);
                        nextOne = (next != null && next.chapterId == layout.chapterId);
                    }
                    if (nextOne) {
                        prevOrNext = true;
                        isNext = true;
                        nextPage = layout;
                    }
                }
            } else {
                Bean prev = reader.chapterInfoStore.getPreviousChapter(currentPage.chapterId);
                if (prev != null && prev.chapterId == layout.chapterId) {
                    prevOrNext = true;
                    prevPage = layout;
                }
            }

            if (prevOrNext) {
                startClickScroll(isNext);
                return;
            }
        }

        prevPage = null;
        setCurrentPage(layout);
        // yOffset is a text offset, turned into a pixel scroll by calcScrollDistance.
        currentPage.setScrollY(calcScrollDistance(currentPage, yOffset));
        nextPage = null;
        invalidateView();
        updateProgress();
        startAnimation();
        notifyPageChanged();
    }

    public boolean onTapEvent(float x, float y, int height) {
        if (!PageLayout.isVerticalScrollMode()) {
            return false;
        }

        // Splits the height into quarters. For a height of 800, y below 200 scrolls back, y above
        // 600 scrolls forward, and the middle 400 px opens the menu.
        float horHeight = (float) height / 4;
        if (y < horHeight) {
            startClickScroll(false);
        } else if (y > height - horHeight) {
            startClickScroll(true);
        } else {
            if (reader.sizeListener != null) {
                reader.sizeListener.onMenuTap();
            }
        }

        return true;
    }

    public boolean draw(Canvas canvas, PageCanvas paintContext) {
        if (!PageLayout.isVerticalScrollMode()) {
            return false;
        }

        if (currentPage != null) {
            currentPage.draw(canvas, paintContext);
        }

        if (nextPage != null && drawNext) {
            nextPage.draw(canvas, paintContext);
        }

        // Drawn after the chapters, so the header strip covers any text scrolled up under it.
        drawBackground(canvas);

        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event, false);
    }

    /**
     * canUseFling gates drag scrolling. Through onTouchEvent (false), ACTION_MOVE only tracks the
     * finger and velocity, and motion happens only through the fling on release.
     */
    public boolean handleTouch(MotionEvent event, boolean canUseFling) {
        if (!PageLayout.isVerticalScrollMode()) {
            return false;
        }

        if (currentPage == null) {
            return true;
        }

        if (scrollBlocked && event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }

        ensureVelocityTracker();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pauseAnimation();
                viewHeight = PageLayout.getBodyHeight();
                scrollBlocked = false;
                // Records whether the chapter already sits at its last screen, so that only a
                // second attempt past the end fires onReachLastPage.
                reachLastPage = currentPage.scrollY >= currentPage.totalHeight - PageLayout.viewHeight;
                lastTouchY = event.getY();
                velocityTracker.clear();
                atCoverPage = (currentPage != null && currentPage.scrollY == 0 && ReadEngine.isCoverChapter(currentPage.chapterId));
                clickScrolling = false;
                // A finger landing during a fling stops it immediately, so the content stays where
                // it is touched.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    logDebug("触摸事件 - 开始, scroller 取消，mIsTriggerReachLastPage=" + reachLastPage);
                } else {
                    logDebug("触摸事件 - 开始，mIsTriggerReachLastPage=" + reachLastPage);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentY = event.getY();
                if (canUseFling) {
                    // The delta is previous Y minus current Y: dragging the finger up by 50 px
                    // gives +50, which moves toward the chapter's end.
                    int scrollY = (int) (lastTouchY - currentY);
                    scrollInternal(scrollY, MotionEvent.ACTION_MOVE, false);
                }
                lastTouchY = currentY;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                finishTouch();
                break;
            default:
                break;
        }

        // Added after the switch so that ACTION_DOWN's clear() runs before the down event is
        // recorded.
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }

        return true;
    }

    public void resetDrawNext() {
        drawNext = false;
    }

    /**
     * Converts a text offset into a scroll position: the first line whose end offset reaches the
     * offset is placed at the top, measured from the first line's content top. Offsets of 0 or
     * less give 0; Integer.MAX_VALUE, or an offset past every line, gives the last screen
     * (totalHeight minus viewHeight).
     */
    public static int calcScrollDistance(ChapterLayout page, int offset) {
        if (page == null || offset <= 0) {
            return 0;
        }

        if (offset == Integer.MAX_VALUE) {
            return Math.min(page.totalHeight - PageLayout.viewHeight, Integer.MAX_VALUE);
        }

        int scrollY = Integer.MAX_VALUE;
        if (page.lines != null) {
            for (TextLine p : page.lines) {
                if (p.getEndOffset() >= offset) {
                    scrollY = (int) (p.getContentTop() - page.lines[0].getContentTop());
                    break;
                }
            }
        }

        return Math.min(page.totalHeight - PageLayout.viewHeight, scrollY);
    }

    public static void invalidateOwner(VerticalScrollController controller) {
        controller.invalidateView();
    }

    /**
     * y is viewport-relative; adding scrollY converts it to chapter coordinates before comparing
     * with block bounds. Only visible blocks match, and the first match in array order wins.
     */
    public static ChapterLineView findLinkAt(ChapterLayout page, int y) {
        if (page != null && page.blocks != null && page.blocks.length > 0) {
            int actualY = y + page.scrollY;
            for (ChapterLineView img : page.blocks) {
                if (img.isVisible && actualY >= img.top && actualY <= img.getBottom()) {
                    return img;
                }
            }
        }

        return null;
    }

    /**
     * Same coordinate conversion as findLinkAt, but only selected floats are hit-tested.
     */
    public static TextLineView findTagAt(ChapterLayout page, int y) {
        if (page != null && page.floats != null && page.floats.length > 0) {
            int actualY =  y + page.scrollY;
            for (TextLineView tag : page.floats) {
                if (tag.selected && actualY >= tag.top && actualY <= tag.bottom) {
                    return tag;
                }
            }
        }

        return null;
    }

    public static ReadEngine2 getReader(VerticalScrollController controller) {
        return controller.reader;
    }

    /**
     * 触摸结束后进行处理
     */
    private void finishTouch() {
        // A cover chapter pulled past its top by the rubber band is animated back to 0 over 200
        // ms. Auto-scroll resumes afterwards only in smooth-scroll mode.
        if (currentPage != null && currentPage.scrollY < 0 && ReadEngine.isCoverChapter(currentPage.chapterId)) {
            ValueAnimator anim = ValueAnimator.ofInt(currentPage.scrollY, 0);
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    getCurrentPageOf(VerticalScrollController.this).setScrollY((Integer) animation.getAnimatedValue());
                    invalidateOwner(VerticalScrollController.this);
                }
            });
            if (reader.scrollHelper.isSmoothScroll()) {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resumeAnimation();
                    }
                });
            }
            anim.start();
        } else {
            VelocityTracker tk = velocityTracker;
            // Velocity is measured in px per second and capped at maxFlingVelocity.
            tk.computeCurrentVelocity(1000, maxFlingVelocity);

            int velocity = (int) tk.getYVelocity();
            if (Math.abs(velocity) > minFlingVelocity) {
                lastFlingY = 0;

                int maxDistance = viewHeight * 2;
                // The velocity is negated because a finger moving down (positive velocity) must
                // scroll toward the chapter's top. The fling is limited to two body heights either
                // way; for a body of 1000 px, that is ±2000.
                scroller.fling(0, 0, 0, -velocity, 0, 0, -maxDistance, maxDistance);
                logDebug("触摸事件 - 结束, fling，finalY=" + scroller.getFinalY());
                scheduleRedraw();
            } else {
                logDebug("触摸事件 - 结束");
                updateProgress();
                resumeAnimation();
            }

            recycleVelocityTracker();
        }
    }

    public static void applyScroll(VerticalScrollController controller, int delta, int state, boolean completed) {
        controller.scrollInternal(delta, state, completed);
    }

    /**
     * Shifts the previous position id into lastChapterId before recording the new one, using -999
     * for no page. notifyPageChanged compares the two to decide whether a chapter change happened.
     */
    private void setCurrentPage(ChapterLayout page) {
        currentPage = page;
        reader.lastChapterId = reader.lastPositionId;
        reader.lastPositionId = page == null ? -999 : page.chapterId;
    }

    private ChapterLayout getEmptyPage() {
        if (emptyPage == null) {
            // Built once and reused; its content comes from the cover page's comment when a cover
            // page exists.
            emptyPage = new ChapterLayout(reader.pageHelper.getCoverPage() == null ? null : reader.pageHelper.getCoverPage().comment);
        }
        return emptyPage;
    }

    private void invalidateView() {
        reader.pageHelper.getReaderView().invalidate();
    }

    private void notifyPageChanged() {
        if (currentPage == null) {
            return;
        }

        // The chapter is set on the view first, as page mode binds it before it reports (the
        // listener's relayout and the cache read the view's chapter), on every switch, even when
        // onChapterChanged was not sent; then the chapters after it are preloaded.
        reader.pageHelper.getReaderView().setPageIndex(currentPage.chapterId);
        // Fires only when the id actually changed, so scrolling within a chapter or re-showing the
        // same chapter sends nothing.
        if (reader.sizeListener != null && reader.lastPositionId != reader.lastChapterId) {
            reader.sizeListener.onChapterChanged(reader.lastPositionId, reader.lastChapterId);
        }

        reader.chapterCacheHelper.preload(currentPage.chapterId);
    }

    private void scheduleRedraw() {
        reader.pageHelper.getReaderView().postInvalidateOnAnimation();
    }

    private void startClickScroll(boolean isNext) {
        // Backward taps at the top of a cover chapter are ignored, so the cover is not scrolled
        // into its rubber-band region.
        if (!isNext && atCoverPage) {
            logDebug("click, 达到封面页顶部，不处理");
            return;
        }
        clickScrolling = true;
        viewHeight = PageLayout.getBodyHeight();
        // Scrolls a body height minus one line and the indent, so the last line stays visible as
        // context. Example: body 1000, lineHeight 40, indentSize 20 gives 940 px over 550 ms.
        int disY = viewHeight - (int) PageLayout.lineHeight - PageLayout.indentSize;
        lastFlingY = 0;
        scroller.startScroll(0, 0, 0, isNext ? disY : -disY, 550);
        logDebug("click, startScroll");
        scheduleRedraw();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 这个方法我们主要是根据传进去的正负值，然后预览，加载，跳转到上一章或下一章
     * @param delta 竖向滚动的距离，负值的话，上滑，往章节顶部移动，正值的话，下滑，往章节的底部移动
     * @param touchEvent 滚动来源：1 结束，2 手指拖动，3 scroller，4 自动滚动
     * @param scrollFinished 是否滚动结束的状态！是的话要更新状态，并重新触发动画
     */
    private void scrollInternal(int delta, int touchEvent, boolean scrollFinished) {
        if (currentPage == null) {
            return;
        }

        // A zero delta from any source other than ACTION_UP only redraws and, when finished,
        // reports progress; finishScroll's ACTION_UP continues so that bounds are rechecked.
        if (touchEvent != MotionEvent.ACTION_UP && delta == 0) {
            if (scrollFinished) {
                updateProgress();
                startAnimation();
            }
            invalidateView();
            return;
        }

        if (delta < 0) {
            reachLastPage = false;
        }

        drawNext = false;
        int newScrollY = currentPage.scrollY + delta;
        // 如果当前滚动的位置小于0，说明当前章节已经达到头顶部了，需要切换到上一章
        if (newScrollY < 0) {
            if (prevPage == null) {
                if (ReadEngine.isCoverChapter(currentPage.chapterId)) {
                    if (atCoverPage) {
                        // At the top of the cover the scroll is damped to a third of the delta
                        // (-30 becomes -10); finishTouch later springs it back.
                        currentPage.setScrollY(currentPage.scrollY + delta / 3);
                        invalidateView();
                    } else {
                        endScroll(touchEvent, 0, true);
                    }
                    return;
                }

                // 获取上一个 Bean 及其布局
                if (reader.chapterInfoStore.isFirstChapter(currentPage.chapterId)) {
                    // Above the first chapter the empty page is shown as the previous page.
                    prevPage = getEmptyPage();
                } else {
                    Bean prev = reader.chapterInfoStore.getPreviousChapter(currentPage.chapterId);
                    if (prev == null) {
                        logWarn("前一章为空，数据出错了");
                        endScroll(touchEvent, 0, true);
                        return;
                    }
                    
                    if (prev.extra == null) {
                        // An uncached previous chapter triggers a jump to its end (MAX_VALUE
                        // offset), except for a fling (source 3) that did not come from a tap
                        // scroll; that case only stops at the top.
                        boolean toJump = !(touchEvent == MotionEvent.ACTION_CANCEL && !clickScrolling);
                        endScroll(touchEvent, 0, !toJump);
                        if (toJump) {
                            logDebug("前一章节尚未缓存，等待缓存后跳转");
                            reader.jumpToPosition(prev.chapterId, Integer.MAX_VALUE, false, true);
                        }
                        return;
                    }
                    
                    prevPage = prev.extra;
                }
            }

            nextPage = currentPage;
            nextPage.setScrollY(newScrollY);
            setCurrentPage(prevPage);
            currentPage.setScrollY(newScrollY + currentPage.totalHeight);
            prevPage = null;
            drawNext = true;
            notifyPageChanged();
        } else if (newScrollY > currentPage.totalHeight - PageLayout.viewHeight) {
            if (nextPage == null) {
                Bean next;
                
                // A page with custom content is followed by the store's first chapter, not by the
                // chapter with the next id.
                if (currentPage.hasCustomContent()) {
                    int id = reader.chapterInfoStore.getFirstChapterId();
                    next = reader.chapterInfoStore.getChapterById(id);
                } else {
                    next = reader.chapterInfoStore.getNextChapter(currentPage.chapterId);
                }
                
                // No next chapter: the scroll is pinned to the last screen and auto-scroll pauses.
                // The end is reported if the gesture started there or if auto-scroll was running.
                if (next == null) {
                    endScroll(touchEvent, currentPage.totalHeight - PageLayout.viewHeight, false);
                    if ((reachLastPage || reader.scrollHelper.isSmoothScroll()) && reader.sizeListener != null) {
                        logDebug("当前已在最后，意图滚动显示后面内容");
                        reader.sizeListener.onReachLastPage();
                    }
                    return;
                }
                
                if (next.extra == null) {
                    // Any source except a scroller fling jumps to the uncached next chapter's
                    // start; a fling just stops at the bottom and pauses.
                    boolean toJump = !(touchEvent == MotionEvent.ACTION_CANCEL);
                    endScroll(touchEvent, currentPage.totalHeight - PageLayout.viewHeight, !toJump);
                    if (toJump) {
                        logDebug("下一章节尚未缓存，等待缓存后跳转");
                        reader.jumpToPosition(next.chapterId, 0, false, true);
                    }
                    return;
                }
                
                nextPage = next.extra;
            }

            // Once the whole current chapter has scrolled off, the next one becomes current. The
            // old current is kept as prevPage, so scrolling back needs no lookup.
            if (newScrollY >= currentPage.totalHeight) {
                prevPage = currentPage;
                setCurrentPage(nextPage);
                currentPage.setScrollY(newScrollY - prevPage.totalHeight); // how far past the next chapter's top
                nextPage = null;
                notifyPageChanged();
            } else {
                currentPage.setScrollY(newScrollY);
                // Negative for the next chapter: with totalHeight 3000 and newScrollY 2100, it
                // gets -900, so its top is drawn 900 px below the viewport top.
                nextPage.setScrollY(newScrollY - currentPage.totalHeight);
                drawNext = true;
            }
        } else {
            currentPage.setScrollY(newScrollY);
        }

        if (scrollFinished) {
            updateProgress();
            startAnimation();
        }

        invalidateView();
    }

    /**
     * 滚动流程结束，更新进度信息，刷新 UI 页面
     */
    private void endScroll(int touchEvent, int finalScrollY, boolean restartAnim) {
        // A drag that hits an edge blocks the rest of the gesture. A scroller source (3,
        // ACTION_CANCEL) is aborted so the fling stops at the edge.
        if (touchEvent == MotionEvent.ACTION_MOVE) {
            scrollBlocked = true;
        } else if (touchEvent == MotionEvent.ACTION_CANCEL) {
            scroller.abortAnimation();
            logDebug("endScroll, scroller 取消");
        }
        if (currentPage != null) {
            currentPage.setScrollY(finalScrollY);
            invalidateView();
            updateProgress();
            if (restartAnim) {
                resumeAnimation();
            } else {
                pauseAnimation();
            }
        }
    }

    public static ChapterLayout getCurrentPageOf(VerticalScrollController controller) {
        return controller.currentPage;
    }

    /**
     * Repaints the header strip in the day or night background colour. The Paint is only recolored
     * when the mode colour changes.
     */
    private void drawBackground(Canvas canvas) {
        if (!isPageReady()) {
            return;
        }

        if (bgPaint == null) {
            bgPaint = new Paint();
        }

        int color = PageLayout.nightMode ? PageLayout.backgroundColorNight : PageLayout.backgroundColorDay;
        if (bgColor != color) {
            bgColor = color;
            bgPaint.setColor(color);
        }
        if (bgRect == null) {
            bgRect = new Rect();
        }
        bgRect.set(0, 0, canvas.getWidth(), PageLayout.getHeaderHeight());
        canvas.drawRect(bgRect, bgPaint);
    }

    /**
     * True when the reader view's current page is on its last screen and has no next chapter.
     * Chapter id -2 is excluded, the same id isReaderOnCover checks.
     */
    public static boolean isAtLastPage(ReadEngine2 reader) {
        if (reader == null || reader.pageHelper.getReaderView() == null) {
            return false;
        }
        
        ChapterLayout page = reader.pageHelper.getReaderView().getGestureHandler().getCurrentPage();
        return page != null && page.scrollY >= page.totalHeight - PageLayout.viewHeight
                && page.chapterId != -2 && reader.chapterInfoStore.getNextChapter(page.chapterId) == null;
    }

    public static boolean isReaderOnCover(ReadEngine2 reader) {
        if (reader == null || reader.pageHelper.getReaderView() == null) {
            return false;
        }
        ChapterLayout coverPage = reader.pageHelper.getReaderView().getGestureHandler().getCurrentPage();
        return coverPage != null && coverPage.scrollY == 0 && coverPage.chapterId == -2;
    }

    /**
     * Scans only the visible line range, startIndex to endIndex, for a line carrying a note
     * rectangle.
     */
    public static boolean hasVisibleAttachment(ChapterLayout page) {
        if (page != null && page.hasVisiblePages()) {
            for (int index = page.startIndex; index <= page.endIndex; index++) {
                if (page.lines[index].getNoteRect() != null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static TextLine findLineAt(ChapterLayout page, int localY) {
        if (page == null || !page.hasVisiblePages()) {
            return null;
        }

        // Converts the viewport y to chapter coordinates. Points outside the visible lines' span
        // are rejected before the linear scan.
        final float actualY = (localY + page.scrollY);
        if (actualY < page.lines[page.startIndex].getTop()
                || actualY > page.lines[page.endIndex].getBottom()) {
            return null;
        }

        for (int index = page.startIndex; index <= page.endIndex; index++) {
            if (actualY >= page.lines[index].getTop() && actualY <= page.lines[index].getBottom()) {
                return page.lines[index];
            }
        }

        return null;
    }

    public static int getScrollOffset(VerticalScrollController controller) {
        return controller.scrollOffset;
    }

    public static int setScrollOffset(VerticalScrollController controller, int offset) {
        controller.scrollOffset = offset;
        return offset;
    }

    /**
     * Returns the start offset of the first line whose content top is at or below the viewport's
     * top under the header. When isFirstLine is false, a line only partly cut by the top also
     * counts. A null page gives -1, a selected invalid float gives 1, and no match gives
     * Integer.MAX_VALUE.
     */
    public static int findLineIndex(ChapterLayout page, boolean isFirstLine) {
        if (page == null) {
            return -1;
        }
        
        int startIndex = 0;
        int endIndex = -1;
        
        // 确定扫描范围
        if (page.hasVisiblePages()) {
            startIndex = page.startIndex;
            endIndex = page.endIndex;
        } else if (page.floats != null && page.floats.length > 0) {
            // 检查是否有选中的浮动文本
            int count = page.lines == null ? 0 : page.lines.length;
            // The last line's paragraph index is passed to isOverflow. The full line range is
            // scanned only when the selected float does not overflow it.
            int paraIndex = count > 0 ? page.lines[count - 1].paragraphIndex : 0;
            for (TextLineView lv : page.floats) {
                if (lv.selected) {
                    if (lv.isInvalid()) {
                        return 1;
                    }
                    if (!lv.isOverflow(paraIndex)) {
                        endIndex = count - 1;
                    }
                    break;
                }
            }
        }
        
        if (startIndex > endIndex) {
            return Integer.MAX_VALUE;
        }
        
        // 遍历行以找到匹配项
        int top = page.scrollY + PageLayout.getHeaderHeight() - 1;
        for (int i = startIndex; i <= endIndex; i++) {
            final TextLine line = page.lines[i];

            if (line.getContentTop() >= top) {
                return line.startOffset;
            }

            if (!isFirstLine && line.getContentBottom() > top) {
                return line.startOffset;
            }
        }
        
        return Integer.MAX_VALUE;
    }

    public static int getLastVisibleLine(ChapterLayout page) {
        return findLineIndex(page, false);
    }
    
    /**
     * Finds the line that ends the given paragraph, paired with whether its index lies in the
     * visible range. Returns null if no such line exists.
     */
    public static Pair<TextLine, Boolean> findLineWithPage(ChapterLayout page, int paragraphIndex) {
        if (page == null || page.lines == null) {
            return null;
        }

        final int max = page.lines.length;

        for (int i = 0; i < max; i++) {
            TextLine line = page.lines[i];
            if (line.paragraphIndex == paragraphIndex && line.endsParagraph) {
                return Pair.create(line, (i >= page.startIndex && i <= page.endIndex));
            }
        }

        return null;
    }
}
