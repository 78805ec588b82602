package engine;

import android.graphics.Canvas;
import android.util.Pair;

/**
 * Drawing the reading engine leaves to the page: background, battery, chapter comments (ugc),
 * inserted ads, paragraph comment marks and ad layers.
 */
public interface PageCanvas {

    Pair<Boolean, int[]> measureChapterUgc(int cid, int pageOffset, int viewHeight);

    void drawChapterUgc(Canvas c, int cid, boolean offset, int option, int viewHeight, boolean isReward);

    void onPositionUpdated(int chapterId, int pageOffset, float scrollY, int paragraphIndex, float top);

    void drawBattery(Canvas c, int pageIndex, int pageOffset, int bottomY);

    void drawInsertAd(Canvas c, int pageId, int offset, int style, int option);

    void drawParagraphTag(Canvas c, int paragraphIndex, int imageStart);

    void drawBackground(Canvas c);

    void drawAdLayer(Canvas c, int index, String className, int pageOffset, int color);

    void drawBatteryWithCount(Canvas c, int pageIndex, int left, int top, int width, int height);

    /** Whether the chapter title is drawn at the top of the page. */
    default boolean shouldDrawTitle() {
        return true;
    }
}
