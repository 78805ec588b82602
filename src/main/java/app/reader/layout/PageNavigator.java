/*
 * Tracks the current reading page and resolves its neighbours, crossing chapter boundaries when a
 * page's own links run out, while passing layout and redraw requests to contentLayout.
 * findNextPage and findPreviousPage follow a Paragraph's next and previous links first and only
 * then ask chapterInfoStore for the adjacent chapter. If that chapter has no content they return a
 * reused placeholder whose startOffset marks its start (1) or end (Integer.MAX_VALUE).
 * setCurrentPage moves reader.lastPositionId into reader.lastChapterId before storing the new
 * chapter id, so notifyPageChanged compares the new page against the previous page's chapter.
 * computeTurnFlags derives a (forward, flat) pair from how the old and new pages relate.
 */
package app.reader.layout;

import android.util.Pair;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.RectInfo;
import com.dralaro.read.readengine.view.PageView;
import com.dralaro.read.readengine.view.ReadContentLayout;
import com.dralaro.utils.FileUtil;

import config2.PageLayout;
import layout.PageDrawer;
import reader.ReadEngine2;

public class PageNavigator {

    public final ReadEngine2 reader;
    public final ReadContentLayout contentLayout;

    /**
     * Page most recently passed to setCurrentPage; null until the first call.
     */
    public volatile Paragraph currentPage;
    /**
     * Created lazily by prepareCoverPage; findPreviousPage returns it before the first chapter, so
     * it is null until prepareCoverPage runs.
     */
    public Paragraph coverPage;
    /**
     * Reused placeholder returned by findNextPage; each such call overwrites its chapterId and
     * startOffset, so a caller must not keep it across calls.
     */
    public Paragraph tempPage;
    /**
     * Reused placeholder returned by findPreviousPage, with the same overwrite rule as tempPage.
     */
    public Paragraph scratchPage;

    public PageNavigator(ReadEngine2 engine, @NonNull ReadContentLayout contentLayout) {
        this.reader = engine;
        this.contentLayout = contentLayout;
        this.scratchPage = new Paragraph(0, 0, 0);
        this.tempPage = new Paragraph(0, 0, 0);
    }

    public void refresh() {
        contentLayout.turnPrev();
    }

    public void invalidateContent() {
        contentLayout.invalidate();
    }

    /**
     * 刷新页面布局。
     */
    public void relayoutPage() {
        contentLayout.refreshPages();
    }

    /**
     * 刷新当前页。
     */
    public void updateLayout() {
        contentLayout.refreshCurrentPage();
    }

    /**
     * 预准备封面页的渲染数据，传入页面绘制器实例。
     */
    public void prepareCoverPage() {
        if (coverPage == null) {
            coverPage = new Paragraph(-2, -1, 0);
        }
        // The drawer is replaced on every call, even when coverPage already exists, so it always
        // wraps the current reader.pageCanvas.
        coverPage.comment = new PageDrawer(reader.pageCanvas);
    }

    public void resetContent() {
        contentLayout.resetPagePositions();
    }

    public int getPageIndex() {
        PageView pv = getReaderView();
        return pv == null ? -1 : pv.getPageIndex();
    }

    /**
     * 解析目标页面对象：返回目标页，如果跨越章节无法获取所需章节数据，则返回 null
     */
    public Paragraph findNextPage(Paragraph target) {
        if (target == null) return null;
        // A page carrying a comment, as prepareCoverPage gives the cover, is treated as the cover,
        // and its successor is the first page of the first chapter.
        if (target.hasComment()) {
            // 获取第一章的第一页
            int previewId = reader.chapterInfoStore.getFirstChapterId();
            // The chapter cache is tried first; only on a miss is the chapter store queried.
            Bean previewChapter = reader.chapterCacheHelper.getCachedChapter(previewId);
            if (previewChapter == null) {
                Bean fresh = reader.chapterInfoStore.getChapterById(previewId);
                if (fresh == null) return null;
                if (fresh.hasContent()) {
                    // findFirstPage walks back from paragraphs[0] in case that entry is not the
                    // head of its chain.
                    return findFirstPage(fresh.paragraphs[0]);
                }
                // Placeholder: chapterId holds the chapter's id and startOffset is 1.
                tempPage.chapterId = fresh.chapterId;
                tempPage.startOffset = 1;
                return tempPage;
            }
            return findFirstPage(previewChapter.paragraphs[0]);
        }
        // 获取下一章的第一页
        Paragraph next = target.next;
        // A linked successor in the same chapter wins; the next chapter is consulted only when the
        // chain ends.
        if (next != null) {
            return next;
        }
        Bean nextChapter = reader.chapterInfoStore.getNextChapter(target.chapterId);
        if (nextChapter == null) return null;
        if (nextChapter.hasContent()) {
            return findFirstPage(nextChapter.paragraphs[0]); // 返回下一章的第一页
        }
        tempPage.chapterId = nextChapter.chapterId;
        tempPage.startOffset = 1;
        return tempPage;
    }

    /**
     * 通知页码变化：同时检测章节边界以触发预加载和回调。
     */
    public void notifyPageChanged(Paragraph page, Pair<Boolean, Boolean> turn) {
        if (page == null) return;
        // 检测章节变化，优先预加载目标章节并通知章节监听器
        if (page.chapterId != reader.lastChapterId) {
            int chapterId = page.chapterId;
            reader.chapterCacheHelper.preload(chapterId);
            if (reader.sizeListener != null) {
                reader.sizeListener.onChapterChanged(chapterId, reader.lastChapterId);
            }
        }
        if (reader.sizeListener != null) {
            // Fires for every settled page; turn is dereferenced, so callers must pass a non-null
            // pair, which setCurrentPage always does when notify is true.
            reader.sizeListener.onPageSettled(
                    page.chapterId, page.endIndex, page.getFlags(), page.getAttachment(),
                    turn.first, turn.second);
        }
    }

    /**
     * 设置当前页。
     */
    public void setCurrentPage(Paragraph page, boolean notify) {
        Pair<Boolean, Boolean> turn = null;
        // Flags are computed against the old currentPage, so this must run before the assignment
        // below.
        if (notify) turn = computeTurnFlags(reader, currentPage, page);
        currentPage = page;
        // The order matters: the old position id becomes lastChapterId before being replaced,
        // otherwise both would hold the new chapter.
        reader.lastChapterId = reader.lastPositionId;
        reader.lastPositionId = currentPage == null ? -999 : currentPage.chapterId;

        if (notify) {
            notifyPageChanged(page, turn);
        }
    }

    public void showPageContent(ChapterLayout chapter, int position, boolean forward) {
        contentLayout.onChapterData(chapter, position, forward);
    }

    public void setContentEnabled(boolean enabled) {
        contentLayout.setLocked(enabled);
    }

    public Bean getCurrentChapter() {
        // The center view's page index is used directly as the chapter id for the lookup.
        return reader.chapterInfoStore.getChapterById(getPageIndex());
    }

    public Paragraph findPreviousPage(Paragraph page) {
        // The cover, marked by its comment, has no predecessor.
        if (page == null || page.hasComment()) return null;
        Paragraph prev = page.previous;
        if (prev != null) return prev;
        if (reader.chapterInfoStore.isFirstChapter(page.chapterId)) {
            return coverPage;
        }
        Bean ch = reader.chapterInfoStore.getPreviousChapter(page.chapterId);
        if (ch == null) return null;
        if (ch.hasContent()) {
            // The chain is taken from the previous chapter's last entry, then up to two next links
            // are followed and the furthest page reached is returned: last→c→n gives n, last→c
            // gives c, and no link gives last.
            Paragraph last = ch.paragraphs[ch.paragraphs.length - 1];
            Paragraph c = last.next;
            if (c != null) {
                Paragraph n = c.next;
                return n != null ? n : c;
            }
            return last;
        } else {
            scratchPage.chapterId = ch.chapterId;
            // Unlike the startOffset 1 used in findNextPage, this placeholder carries
            // Integer.MAX_VALUE.
            scratchPage.startOffset = Integer.MAX_VALUE;
            return scratchPage;
        }
    }

    public void setTurnEnabled(boolean enabled) {
        contentLayout.updatePageVisibility(enabled);
    }

    public void onPageSettled(boolean settled) {
        invalidateContent();
    }

    public String getChapterTitle() {
        int pageIndex = getPageIndex();
        // -2 is the index that identifies the cover page.
        if (pageIndex == -2) {
            return "封面页";
        } else {
            Bean currentChapter = getCurrentChapter();
            return currentChapter == null ? "" : currentChapter.title;
        }
    }

    public void navigateTo(Paragraph page) {
        setCurrentPage(page, true);
    }


    public Paragraph getCurrentPage() {
        return currentPage;
    }

    public int getCurrentIndex() {
        // In vertical scroll mode the index is the last visible line reported by the gesture
        // handler; otherwise it is the current page's startOffset.
        if (PageLayout.isVerticalScrollMode()) {
            VerticalScrollController page = getReaderView() == null ? null:getReaderView().getGestureHandler();
            return page == null ? -1 : VerticalScrollController.getLastVisibleLine(page.getCurrentPage());
        }
        Paragraph page = getCurrentPage();
        return page == null ? -1 : page.startOffset;
    }

    public PageView getReaderView() {
        return contentLayout.getCenterPage();
    }

    public String dumpState() {
        StringBuilder sb = new StringBuilder("bookId=" + reader.bookId);
        // Any exception inside, for example from a null currentPage at the currentIndex line, is
        // appended to the text instead of being thrown.
        try {
            Bean chapter = getCurrentChapter();
            if (chapter != null) {
                sb.append(", fileSize=" + FileUtil.getFileSize(ChapterContentLoader.getChapterFilePath(reader.bookId, chapter.chapterId)));
                sb.append(", chapter=" + chapter.chapterId + "|" + chapter.title);
                if (chapter.paragraphs == null || chapter.paragraphs.length <= 0) {
                    sb.append(", 页面列表为空");
                } else {
                    sb.append(", pageCount=" + chapter.paragraphs.length);

                    sb.append(", currentIndex=" + getCurrentPage().endIndex);
                    for (Paragraph paragraph : chapter.paragraphs) {
                        sb.append(", " + paragraph.endIndex + "[" + paragraph.startOffset + ", " + getPageText(paragraph) + "]");
                    }
                }
            }
        } catch (Exception ex) {
            sb.append(", 异常=" + ex.getMessage());
        }

        return sb.toString();
    }

    private String getPageText(Paragraph paragraph) {
        String result = "";
        if (paragraph != null && paragraph.lines != null && paragraph.lines.length > 0) {
            RectInfo[] rectInfos = paragraph.lines[0].segments;
            if (rectInfos != null && rectInfos.length > 0) {
                // At most nine segments are joined: l = min(8, length − 1) with an inclusive
                // bound, so 3 segments give indices 0–2 and 20 segments give 0–8.
                for (int i = 0, l = Math.min(8, rectInfos.length - 1); i <= l; i++) {
                    result += rectInfos[i].text;
                }
            }
        }

        return result;
    }

    public Paragraph getCoverPage() {
        return coverPage;
    }

    public Paragraph getNextPage() {
        return findNextPage(currentPage);
    }

    public static Pair<Boolean, Boolean> computeTurnFlags(ReadEngine2 reader, Paragraph page, Paragraph next) {
        // When either page is missing, the result is a forward, non-flat turn.
        if (page == null || next == null) return new Pair<>(true, false);
        boolean forward = true;
        boolean turnFlat = false;
        if (page.chapterId == next.chapterId) {
            // Pages that are directly linked within one chapter give a non-flat turn in the link's
            // direction.
            if (next == page.next) forward = true;
            else if (next == page.previous) forward = false;
            else {
                // In the same chapter but not linked, direction comes from startOffset and the turn
                // is flat.
                if (next.startOffset >= page.startOffset) forward = true;
                else forward = false;
                turnFlat = true;
            }
        } else {
            // Moving onto a sentinel chapter is backward, and it is non-flat only from the first
            // page of the first chapter.
            if (ReadEngine2.isSentinelChapter(next.chapterId)) {
                forward = false;
                if (reader.getFirstChapterId() == page.chapterId && page.previous == null) {
                    turnFlat = false;
                } else {
                    turnFlat = true;
                }
            } else {
                // Leaving a sentinel chapter is forward, and it is non-flat only when landing on
                // the first page of the first chapter.
                if (ReadEngine2.isSentinelChapter(page.chapterId)) {
                    forward = true;
                    if (reader.getFirstChapterId() == next.chapterId && next.previous == null) {
                        turnFlat = false;
                    } else {
                        turnFlat = true;
                    }
                } else {
                    // The sign of the distance gives the direction; a non-flat turn needs adjacent
                    // chapters with both pages at facing chain ends, e.g. distance 1, page.next
                    // null and next.previous null gives (true, false).
                    int distance = reader.chapterInfoStore.chapterDistance(page.chapterId, next.chapterId);
                    if (distance > 0) forward = true;
                    else forward = false;
                    if (distance == 1 && page.next == null && next.previous == null) turnFlat = false;
                    else if (distance == -1 && page.previous == null && next.next == null) turnFlat = false;
                    else turnFlat = true;
                }
            }
        }
        return new Pair<>(forward, turnFlat);
    }

    public static boolean forwardTouchEvent(MotionEvent event, PageView page, ReadEngine2 engine) {
        if (engine.sizeListener == null || page == null) return false;
        int offset = PageLayout.headerOffset;
        int height = PageLayout.getHeaderHeight();
        float y = event.getY();
        // Only touches strictly between headerOffset and the header height are forwarded; a copy
        // shifted up by the offset is delivered as DOWN and then UP, and only the UP result is
        // returned.
        if (y > offset && y < height) {
            MotionEvent moved = MotionEvent.obtain(event);
            moved.setLocation(event.getX(), y - offset);
            moved.setAction(MotionEvent.ACTION_DOWN);
            engine.sizeListener.onUnhandledTouch(page.getPageIndex(), moved);
            moved.setAction(MotionEvent.ACTION_UP);
            boolean handled = engine.sizeListener.onUnhandledTouch(page.getPageIndex(), moved);
            // The obtained copy is recycled here; the caller's event is never modified.
            moved.recycle();
            return handled;
        }
        return false;
    }

    public PageView getContentView() {
        return contentLayout.getNextView();
    }

    public Paragraph getPreviousPage() {
        return findPreviousPage(currentPage);
    }

    public VerticalScrollController getPageEngine() {
        return contentLayout.getGestureHandler();
    }

    public void reloadContent() {
        contentLayout.turnNext();
    }

    /**
     * Follows previous links back to the first page of the chain. Recursion
     * depth equals the chain length.
     */
    private Paragraph findFirstPage(@NonNull Paragraph target) {
        // Recursion depth grows with the number of pages before target, so very long chains deepen
        // the stack.
        if (target.previous != null) {
            return findFirstPage(target.previous);
        }
        return target;
    }
}
