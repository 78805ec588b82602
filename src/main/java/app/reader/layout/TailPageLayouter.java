/*
 * Lays out the block of extra rows that hangs after a chapter's last text, called the tail here,
 * and keeps the view and touch handling in step with it. layoutTailPages takes cumulative row
 * heights from the page canvas. In paged mode it fits as many rows as possible under the last text
 * line and splits the rest into new slice pages linked after the last paragraph; in scroll mode it
 * hands the whole range to the chapter's extra layout. Every layout ends in postLayoutUpdate,
 * which refreshes the view on the main thread, and handleTouch forwards taps inside the tail as a
 * down-up pair.
 */
package app.reader.layout;

import android.util.Pair;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.TextLine;
import com.dralaro.read.readengine.view.PageView;
import com.dralaro.utils.Util;

import config2.PageLayout;
import config2.ReaderUtil;

import layout.TextRowView;

import reader.ReadEngine2;

/**
 * 阅读引擎尾页底部区域排版
 */
public class TailPageLayouter {

    public final ReadEngine2 reader;

    public TailPageLayouter(ReadEngine2 engine) {
        this.reader = engine;
    }

    /**
     * 计算行区间总高度（含偏移与间距）
     */
    private int calcRangeHeight(int[] heights, int startIndex, int endIndex) {
        // heights holds cumulative bottoms, so the height of a range is a difference. Example with
        // heights {100, 250, 400}: range 1..2 gives unusedOffset + 300 and no spacing, because it
        // ends at the last row; range 0..1 gives 250 + unusedSpacing. Invalid or reversed ranges
        // give 0.
        if (heights == null || startIndex < 0 || endIndex >= heights.length || startIndex > endIndex) {
            return 0;
        }
        int total = 0;
        if (startIndex > 0) {
            total += PageLayout.unusedOffset;
        }
        total += heights[endIndex] - (startIndex > 0 ? heights[startIndex - 1] : 0);
        if (endIndex < heights.length - 1) {
            total += PageLayout.unusedSpacing;
        }
        return total;
    }

    /**
     * 创建界面非正文列表项
     */
    private TextRowView createPageInfo(int chapterId, int[] heights,
                                       int tailY, boolean isBold,
                                       int startIndex, int endIndex, boolean isOriginalOrIndex) {
        // offsetY holds the top. handleTouch reads the fields back the same way.
        TextRowView pi = new TextRowView();
        pi.chapterId = chapterId;
        pi.offsetY = tailY;
        pi.isBold = isBold;
        pi.startIndex = startIndex;
        pi.endIndex = endIndex;
        pi.isContinuation = isOriginalOrIndex;
        // The height covers exactly startIndex..endIndex, so handleTouch can test a tap against
        // offsetY plus height.
        pi.height = calcRangeHeight(heights, startIndex, endIndex);
        pi.renderer = reader.pageCanvas;
        return pi;
    }

    /**
     * 转发刷新操作
     */
    public static void notifyLayoutChanged(TailPageLayouter layouter, int chapterId, Paragraph headPageData) {
        // Static forwarder used by the Runnable that postLayoutUpdate posts.
        layouter.refreshView(chapterId, headPageData);
    }

    /**
     * 收集章节尾部数据，排版悬尾区域
     */
    private void layoutTailPages(@NonNull Bean chapterInfo, boolean isInitChapterTail) {
        if (reader.pageCanvas == null) {
            return;
        }

        int chapterId = chapterInfo.chapterId;
        String logPrefix = "handleTailLocation, chapterId=" + chapterId + ", ";

        // first is read as whether the measured heights changed; second holds the cumulative row
        // bottoms.
        Pair<Boolean, int[]> pair = reader.pageCanvas.measureChapterUgc(chapterId, PageLayout.viewWidth, PageLayout.topInset);
        int[] heights = pair == null ? null : pair.second;
        if (heights == null || heights.length == 0 || heights[0] <= 0) {
            ReaderUtil.logInfo(logPrefix + "高度数据异常, 不处理, 返回");
            return;
        }

        // Later calls with unchanged heights only refresh; the first layout of a chapter always
        // rebuilds.
        if (!isInitChapterTail && !pair.first) {
            ReaderUtil.logInfo(logPrefix + "数据未变，刷新UI，直接返回");
            relayoutChapter(chapterId);
            return;
        }

        // The bold flag on every tail piece is true only while this chapter is the locked last
        // entry of an unfinished catalog.
        boolean isLastChapter = reader.chapterInfoStore.isLocked(chapterId);

        int tailIndex = heights.length - 1;
        int tailY = heights[tailIndex];

        Paragraph item = null;
        // Without an extra layout the tail is attached to the last paragraph and split into pages.
        if (chapterInfo.extra == null) {
            item = chapterInfo.paragraphs[chapterInfo.paragraphs.length - 1];
            if (!item.hasLines()) {
                ReaderUtil.logError(logPrefix + "pageInfo无效");
                return;
            }
            item.highlight = null;

            // Unlinks slice pages from a previous layout. nextItem ends on the first following
            // page without a tail, or on null, so it can be re-attached after the new slices.
            Paragraph nextItem = item.next; // 原缓存尾页处理
            while (nextItem != null && nextItem.hasHighlight()) {
                nextItem.previous = null;
                nextItem = nextItem.next;
            }

            int contentH = PageLayout.getContentHeight();

            // 底部悬尾分段规则
            int firstTailEndIndex = -1;
            TextLine lastTextLine = item.lines[item.lines.length - 1];
            // flagY is the bottom of the last text line, taken from its first segment, or 0 when
            // the line has no segments.
            float flagY = lastTextLine.hasSegments() ? lastTextLine.segments[0].bounds.bottom : 0;
            // Searches from the end for the largest run of rows that fits below the text. Example:
            // contentH 1000, flagY 700, spacing 20, heights {100, 250, 400}. Index 2 gives 1120
            // and fails, index 1 gives 970 and fits, so rows 0..1 share the text page; -1 means
            // none fit.
            for (int i = tailIndex; i >= 0; i--) {
                float endY = flagY + heights[i] + PageLayout.unusedSpacing;
                if (endY <= contentH) {
                    firstTailEndIndex = i;
                    break;
                }
            }

            // 得到首页悬尾数量
            if (firstTailEndIndex >= 0) {
                item.highlight = createPageInfo(chapterId, heights, (int) flagY, isLastChapter, 0, firstTailEndIndex, false);
                ReaderUtil.logInfo(logPrefix + "item[0-" + firstTailEndIndex + "]");
            }

            // 底部悬尾分页规则
            int placedEndIndex = firstTailEndIndex; // 实收行数
            int headerHeight = PageLayout.getHeaderHeight();
            Paragraph traceItem = item;
            // The remaining rows go onto slice pages below the header. Each page takes as many
            // rows as fit, and at least one even if it overflows, so the loop always advances.
            // When firstTailEndIndex is -1, the first slice starts at row 0 and gets no offset.
            while (placedEndIndex < tailIndex) {
                int nextStart = placedEndIndex + 1;
                // 从末尾向前查找本页可容纳的结束索引，至少放入一项
                int end = tailIndex;
                while (end >= nextStart && headerHeight + calcRangeHeight(heights, nextStart, end) > contentH) {
                    end--;
                }
                if (end < nextStart) {
                    end = nextStart;
                }
                placedEndIndex = end;

                // The slice page carries no text, only the tail piece, with its top at the header
                // height.
                Paragraph sliceItem = new Paragraph(chapterInfo.chapterId, -1, Integer.MAX_VALUE);
                sliceItem.highlight = createPageInfo(chapterId, heights, headerHeight, isLastChapter, nextStart, placedEndIndex, true);
                traceItem.next = sliceItem;
                sliceItem.previous = traceItem;

                ReaderUtil.logInfo(logPrefix + "item[" + nextStart + "-" + placedEndIndex + "]");
                traceItem = sliceItem;
            }

            // 原缓存尾页处理
            if (nextItem != null) {
                nextItem.previous = traceItem;
                traceItem.next = nextItem;
            }
        } else {
            // Scroll layouts take the whole range at top 0, with the total height as the tail
            // position.
            TextRowView pageInfo = createPageInfo(chapterId, heights, 0, isLastChapter, 0, tailIndex, false);
            chapterInfo.extra.setTail(pageInfo, tailY);
        }

        // item is null for scroll layouts, so refreshView only redraws in that case.
        postLayoutUpdate(chapterInfo.chapterId, item);
    }

    /**
     * 尾部区域绘制的排版刷新
     */
    private void refreshView(int chapterId, Paragraph headPageData) {
        PageView readerView = reader.pageHelper.getReaderView();
        if (readerView == null) {
            return;
        }

        // In vertical scroll mode the tail may sit on the current page or the next one; only a
        // tail of this chapter that is visible triggers a redraw.
        if (PageLayout.isVerticalScrollMode()) {
            VerticalScrollController vertical = readerView.getGestureHandler();
            ChapterLayout spm = vertical.getCurrentPage();
            if (spm == null || spm.chapterId != chapterId) {
                spm = vertical.getNextPage();
            }
            if (spm != null && spm.chapterId == chapterId && spm.hasTail()) {
                readerView.invalidate();
            }
        } else if (readerView.getPageIndex() == chapterId) {
            Paragraph pageData = readerView.getPageData();
            if (pageData != null) {
                // For a text-less page with no previous link that shows the tail, the view moves
                // to the head's first slice, or to the head if no slice follows, and resets its
                // content.
                if (!pageData.hasLines() // 当前页为空页
                        && pageData.previous == null // 当前页为首页
                        && pageData.hasHighlight()) { // 当前页包含尾部区域
                    if (headPageData != null) {
                        // 跳转到新排版的尾页，重新拼接
                        reader.pageHelper.navigateTo(headPageData.next != null ? headPageData.next : headPageData);
                        reader.pageHelper.resetContent();
                    }
                } else {
                    // In scroll mode, a tail on a neighbouring page or on the content view also
                    // forces a content reset and a reload.
                    if (PageLayout.isScrollMode()) {
                        if (pageData.next != null && pageData.next.hasHighlight()) {
                            reader.pageHelper.resetContent();
                            reader.reloadLayout();
                            return;
                        }
                        if ((pageData.previous != null && pageData.previous.hasHighlight())
                                || (reader.pageHelper.getContentView() != null && reader.pageHelper.getContentView().hasHighlight())) {
                            reader.pageHelper.resetContent();
                            reader.reloadLayout();
                            return;
                        }
                    }
                    if (pageData.hasHighlight()) { // 有尾部区域则刷新界面
                        reader.reloadLayout();
                    }
                }
            }
        }
    }

    /**
     * 重新排版浏览模式下的章节
     */
    public void relayoutChapter(int chapterId) {
        postLayoutUpdate(chapterId, null);
    }

    public void postLayoutUpdate(int chapterId, Paragraph headPageData) {
        // Refreshes directly when on the main thread; otherwise posts to the main handler,
        // capturing the chapter id and the head page.
        if (Util.isInMainThread()) {
            refreshView(chapterId, headPageData);
        } else {
            Util.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyLayoutChanged(TailPageLayouter.this, chapterId, headPageData);
                }
            });
        }
    }

    /**
     * 供首次章节内容接入后，处理章节尾页的悬尾区域
     */
    public void initChapterTail(Bean chapterInfo) {
        // The initial layout forces a rebuild even if the measured heights report no change.
        if (chapterInfo != null && chapterInfo.hasContent()) {
            layoutTailPages(chapterInfo, true);
        } else {
            ReaderUtil.logInfo("initChapterTail, chapterInfo为空或无效, 返回");
        }
    }

    /**
     * 处理尾部区域的触摸点击事件
     */
    public boolean handleTouch(MotionEvent event, PageView readerView) {
        // Needs a listener to deliver taps to; without one the method returns false.
        if (readerView != null && reader.sizeListener != null) {
            TextRowView pageInfo = null;
            int tailTop = 0;
            if (PageLayout.isVerticalScrollMode()) {
                ChapterLayout pageData = reader.pageHelper.getPageEngine().getCurrentPage();
                if (pageData == null || !pageData.hasTail()) { // 当前页无尾部区域时查找下一页
                    pageData = reader.pageHelper.getPageEngine().getNextPage();
                    if (pageData == null || !pageData.hasTail()) {
                        return false;
                    }
                }

                pageInfo = pageData.tail;
                // Converts the tail's top from content coordinates to view coordinates by
                // subtracting the page scroll.
                tailTop = pageInfo.offsetY - pageData.scrollY;
            } else {
                if (!readerView.hasHighlight()) { // 没有尾部区域
                    return false;
                }

                pageInfo = readerView.getPageData().highlight;
                tailTop = pageInfo.offsetY;
            }

            int tailBottom = pageInfo.height + tailTop;
            int touchY = (int) event.getY();
            // The bounds are exclusive. The copied event is moved so that y is relative to the
            // tail top; for example, a tail top of 600 and a tap at 650 give y 50.
            if (touchY > tailTop && touchY < tailBottom) {
                MotionEvent offsetEvent = MotionEvent.obtain(event);
                offsetEvent.setLocation(event.getX(), touchY - tailTop);

                // Whatever the incoming action, the listener sees a down and then an up at that
                // point; only the result of the up is returned.
                offsetEvent.setAction(MotionEvent.ACTION_DOWN);
                reader.sizeListener.onPageTouch(pageInfo.chapterId, pageInfo.isContinuation,
                        pageInfo.startIndex, pageInfo.endIndex, offsetEvent, pageInfo.isBold);

                offsetEvent.setAction(MotionEvent.ACTION_UP);
                boolean handled = reader.sizeListener.onPageTouch(pageInfo.chapterId, pageInfo.isContinuation,
                        pageInfo.startIndex, pageInfo.endIndex, offsetEvent, pageInfo.isBold);
                // Recycles the obtained copy; the original event is left untouched.
                offsetEvent.recycle();
                return handled;
            }
        }
        return false;
    }

    /**
     * 排版高度变化, 更新悬尾区域
     */
    public void onHeightsChanged(int chapterId) {
        // Works only on a cached chapter with content; when the heights are unchanged, the view is
        // only refreshed.
        Bean chapterInfo = reader.chapterCacheHelper.getCachedChapter(chapterId);
        if (chapterInfo != null && chapterInfo.hasContent()) {
            layoutTailPages(chapterInfo, false);
        } else {
            ReaderUtil.logInfo("onHeightsChangedWhenTypeSettingUnChange, chapterInfo为空或无效, 返回");
        }
    }
}
