package app.reader.layout;

import com.dralaro.read.readengine.bean.Bean;

import reader.ReadEngine2;

/**
 * Automatic scrolling of the reader (scroll page mode) and the background loading of chapters
 * ahead of the reader.
 */
public class ScrollHelper {
    /** Scroll distance per animation frame while auto-scrolling, px. */
    public static final int DEFAULT_SCROLL_STEP = 2;

    public final ReadEngine2 engine;
    // 是否处于自动滚动状态 / 是否为平滑滚动
    public boolean scrolling;
    public boolean smoothScroll;
    public int scrollStep = DEFAULT_SCROLL_STEP;
    // 预加载是否暂停
    public boolean preloadPaused;

    public ScrollHelper(ReadEngine2 engine) {
        this.engine = engine;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public boolean isSmoothScroll() {
        return smoothScroll;
    }

    public int getScrollStep() {
        return scrollStep;
    }

    /** Starts (smooth) auto-scrolling with the given step per frame. */
    public void startScroll(int step, boolean smooth) {
        scrollStep = step > 0 ? step : DEFAULT_SCROLL_STEP;
        smoothScroll = smooth;
        scrolling = true;
        engine.getScrollController().startAnimation();
    }

    public void stopScroll() {
        scrolling = false;
        smoothScroll = false;
        engine.getScrollController().cancelAnimation();
    }

    /** Sets the scroll position within the current chapter view and redraws it. */
    public void scrollTo(int offset) {
        VerticalScrollController.setScrollOffset(engine.getScrollController(), offset);
        engine.pageHelper.invalidateContent();
    }

    /** Loads the chapters from targetId on into the cache (not while preloading is paused). */
    public void preloadChapter(int targetId) {
        if (preloadPaused) {
            return;
        }
        Bean cached = engine.chapterCacheHelper.getCachedChapter(targetId);
        if (cached == null) {
            engine.chapterCacheHelper.preloadChapters(targetId);
        }
    }

    public void pausePreload() {
        preloadPaused = true;
    }

    /** Drops the chapter loads still waiting in the queue. */
    public void stopPreloadTask() {
        engine.taskQueue.handler.removeCallbacksAndMessages(null);
    }

    public void stopPreload() {
        preloadPaused = true;
        stopPreloadTask();
    }

    public void cancelLoads() {
        stopPreloadTask();
        preloadPaused = false;
    }
}
