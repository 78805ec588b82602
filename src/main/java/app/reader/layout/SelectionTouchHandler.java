/*
 * Implements long press with a posted Runnable: ACTION_DOWN records the point and posts a
 * LongPressTask on the reader's view after the system long-press timeout, and moving past touch
 * slop, lifting or cancelling removes it. When the task runs, selectText highlights lines and
 * stores the outcome in selecting, which later MOVE and UP events return so the caller can treat
 * them as consumed. clearSelection removes highlights over the same kind of line range that
 * selectText walks.
 */
package app.reader.layout;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.TextLine;
import com.dralaro.read.readengine.view.PageView;

import config2.PageLayout;
import reader.ReadEngine2;

/**
 * Turns a long press into a highlight of every line in the paragraph under the finger. It only
 * reacts while PageLayout.paragraphMarksEnabled is set.
 */
public class SelectionTouchHandler {
    public final ReadEngine2 reader;
    /**
     * Down coordinates truncated to int; selectText uses them when the long press fires.
     */
    public int downX, downY;
    /**
     * Pending long-press runnable; null when nothing is scheduled.
     */
    public LongPressTask longPressTask;
    /**
     * Set by the long-press task and reset only by the next ACTION_DOWN.
     */
    public boolean selecting;

    public SelectionTouchHandler(ReadEngine2 engine) {
        this.reader = engine;
    }

    public boolean onTouchEvent(MotionEvent event, PageView page) {
        if (!PageLayout.paragraphMarksEnabled || event == null || page == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                selecting = false;
                // A task left over from an earlier gesture is removed first so that only one is
                // ever pending.
                cancelLongPress();
                scheduleLongPress();
                // DOWN itself is never consumed, so other handlers still see the gesture start.
                return false;
            case MotionEvent.ACTION_MOVE: {
                int slop = ViewConfiguration.get(page.getContext()).getScaledTouchSlop();
                // Slop is checked on each axis separately; exceeding it on either axis cancels the
                // press.
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    cancelLongPress();
                }
                return selecting;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // After a long press has fired, this returns true so the closing UP of that
                // gesture is consumed.
                cancelLongPress();
                return selecting;
        }
        return false;
    }

    private void scheduleLongPress() {
        if (longPressTask == null) longPressTask = new LongPressTask();
        // The task is posted on reader.pageHelper's view, not on the page argument, and
        // cancelLongPress removes it from that same view.
        reader.pageHelper.getReaderView().postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelLongPress() {
        if (longPressTask != null) {
            reader.pageHelper.getReaderView().removeCallbacks(longPressTask);
            longPressTask = null;
        }
    }

    public final class LongPressTask implements Runnable {
        @Override
        public void run() {
            // Cleared first so that a later cancelLongPress does not try to remove a task that has
            // already run.
            longPressTask = null;
            selecting = selectText(reader.pageHelper.getReaderView(), downX, downY);
        }
    }

    /**
     * 长按时选中所在段落的文字行并高亮，并回调选区位置。
     */
    private boolean selectText(PageView page, int x, int y) {
        if (page == null) return false;
        TextLine target = null;
        RectF firstRect = null;
        RectF lastRect = null;
        TextLine[] lines = null;
        int start = 0;
        int end = -1;
        int chapterId = 0;
        int pageScrollY = 0;
        boolean landscape = PageLayout.isVerticalScrollMode();
        // In vertical scroll mode the current chapter layout is searched, then the next one if no
        // line lies at y; only its startIndex..endIndex lines are used, and scrollY is kept to
        // shift the rectangles.
        if (landscape) {
            ChapterLayout chapter = page.getGestureHandler().getCurrentPage();
            target = VerticalScrollController.findLineAt(chapter, y);
            if (target == null) {
                chapter = page.getGestureHandler().getNextPage();
                target = VerticalScrollController.findLineAt(chapter, y);
            }
            if (chapter != null) {
                lines = chapter.lines;
                start = chapter.startIndex;
                end = chapter.endIndex;
                pageScrollY = chapter.scrollY;
                chapterId = chapter.chapterId;
            }
        } else {
            if (!page.hasItems()) return false;
            Paragraph paragraph = page.getPageData();
            target = paragraph.findLineAt(y);
            lines = paragraph.lines;
            // Paged mode spans the whole lines array; a null array leaves end at 0, and the guard
            // below then rejects it.
            end = lines != null ? lines.length - 1 : 0;
            chapterId = paragraph.chapterId;
        }
        if (target == null || lines == null || start < 0 || start > end || end >= lines.length) return false;
        // 同段落行高亮，到 endsParagraph 停
        int targetParagraph = target.paragraphIndex;
        // Lines of other paragraphs are skipped, and the loop stops at the first line of the
        // target paragraph marked endsParagraph, which can include lines before the touched one.
        for (int i = start; i <= end; i++) {
            TextLine line = lines[i];
            if (line.paragraphIndex == targetParagraph) {
                lastRect = line.updateBackgroundRect();
                if (firstRect == null) firstRect = lastRect;
                if (line.endsParagraph) break;
            }
        }
        if (reader.sizeListener != null) {
            RectF startRect = firstRect;
            RectF endRect = lastRect;
            // New rects convert to view coordinates without altering the ones returned by the
            // lines: a top of 1200 with scrollY 1000 becomes 200.
            if (pageScrollY != 0 && startRect != null && endRect != null) {
                startRect = new RectF(startRect.left, startRect.top - pageScrollY,
                        startRect.right, startRect.bottom - pageScrollY);
                endRect = new RectF(endRect.left, endRect.top - pageScrollY,
                        endRect.right, endRect.bottom - pageScrollY);
            }
            reader.sizeListener.onSelectionShown(chapterId, targetParagraph,
                    startRect, endRect, PageLayout.viewWidth, PageLayout.viewHeight);
        }
        page.invalidate();
        // Returns true once the guards pass, even if no line in the range matched the paragraph.
        return true;
    }

    public void clearSelection(PageView page) {
        if (page == null) return;
        TextLine[] lines = null;
        int start = 0;
        int end = -1;
        boolean landscape = PageLayout.isVerticalScrollMode();
        if (landscape) {
            ChapterLayout chapter = page.getGestureHandler().getCurrentPage();
            // This differs from selectText: it switches to the next layout when the current one
            // has no visible attachment, rather than when no line is found at y.
            if (!VerticalScrollController.hasVisibleAttachment(chapter)) {
                chapter = page.getGestureHandler().getNextPage();
            }
            if (chapter != null) {
                lines = chapter.lines;
                start = chapter.startIndex;
                end = chapter.endIndex;
            }
        } else {
            if (!page.hasItems()) return;
            lines = page.getPageData().lines;
            end = lines != null ? lines.length - 1 : 0;
        }
        if (lines == null || start < 0 || start > end || end >= lines.length) return;
        // Every line in the range is cleared, not only the selected paragraph.
        for (int i = start; i <= end; i++) lines[i].clearBackground();
        page.invalidate();
    }

    public boolean isSelecting() {
        return selecting;
    }
}
