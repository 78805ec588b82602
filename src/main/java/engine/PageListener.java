package engine;

import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Touches, page turns, scrolling and selection reported by the reading engine to the page.
 */
public interface PageListener {

    /** A tap in the centre: show the menu. */
    void onMenuTap();

    boolean onPageTouch(int chapterId, boolean isRelativeIndex, int width, int height, MotionEvent event, boolean down);

    boolean onTouchDown(int paragraph, String imagePosition, MotionEvent event);

    boolean onAdTouch(int chapterId, int pageId, MotionEvent event);

    boolean onUnhandledTouch(int paragraph, MotionEvent event);

    boolean onTextTouch(int ad, String content, MotionEvent event);

    void onFirstPageTip();

    void onPageSettled(int cid, int pid, int tag, Object verticalOffset, boolean outContent, boolean noReward);

    void onSelectionShown(int cid, int pid, RectF from, RectF to, int color, int tag);

    void onOpenCatalogue();

    boolean onChapterTopicOpen(int chapterId, int chapterPosition);

    void onChapterChanged(int id, int index);

    void onPageScroll(int chapterId, float x, float y, int tag, Object data);

    void onPageSizeChanged(int pageWidth, int pageHeight);

    void onPageScrollEnd(float x, float y, boolean viewHandled, boolean forward);

    /** Scrolling on while already at the end of the content. */
    default void onReachLastPage() {
    }
}
