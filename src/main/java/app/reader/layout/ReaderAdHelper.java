/*
 * Places ad slots into chapter layouts and routes screen taps to them. loadThirdAd builds
 * ChapterLineView slots in one of two ways: as blocks tied to text lines when the chapter has
 * extra, or as ad paragraphs spliced into the linked paragraph list otherwise. countPages counts
 * those slots in the same two shapes. getTouchTarget maps a touch to the slot under it and moves
 * the event into that slot's own coordinates. dispatchTap sends the result to sizeListener, and
 * handlePageLoaded triggers a relayout for an ad id.
 */
package app.reader.layout;

import android.view.MotionEvent;
import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.TextLine;
import com.dralaro.read.readengine.view.PageView;
import config2.PageLayout;
import config2.ReaderUtil;
import config2.Triple;
import engine.AdProvider;
import layout.ChapterLineView;
import reader.ReadEngine2;

/**
 * 广告绑定布局
 */
public class ReaderAdHelper {
    public final ReadEngine2 readEngine;

    public ReaderAdHelper(ReadEngine2 readEngine) {
        this.readEngine = readEngine;
    }

    /**
     * 屏幕触摸处理
     * <p>
     * 命中广告时返回 (章节, 广告序号, 以广告顶部为原点的事件)
     */
    public static Triple<Integer, Integer, MotionEvent> getTouchTarget(MotionEvent ev, PageView selfView, ReadEngine2 readEngine) {
        // Returning null here also keeps dispatchTap from calling a missing sizeListener.
        if (selfView == null || readEngine == null || readEngine.sizeListener == null) {
            return null;
        }

        int tY;
        int tChapterId;
        int tAdId;
        int tTop;
        int tBottom;

        tY = (int) ev.getY();

        // In vertical scroll mode the line under the finger is looked up in the current chapter
        // first, then in the next one.
        if (PageLayout.isVerticalScrollMode()) {
            ChapterLayout chapter = selfView.getGestureHandler().getCurrentPage();
            ChapterLineView line = VerticalScrollController.findLinkAt(chapter, tY);
            if (line == null) {
                chapter = selfView.getGestureHandler().getNextPage();
                line = VerticalScrollController.findLinkAt(chapter, tY);
            }
            if (line == null) {
                return null;
            } else {
                tChapterId = chapter.chapterId;
                tAdId = line.adIndex;
            }

            // Converts chapter coordinates to view coordinates: for example, line.top 1200 with
            // scrollY 900 gives tTop 300.
            int scrollY = chapter.scrollY;
            tTop = line.top - scrollY;
            tBottom = line.getBottom() - scrollY;
        } else {
            // In paged mode only the page's own image can be hit.
            if (selfView.hasImage()) {
                tChapterId = selfView.getPageData().chapterId;
                tAdId = selfView.getPageData().image.adIndex;
                tTop = selfView.getPageData().image.top;
                tBottom = selfView.getPageData().image.getBottom();
            } else {
                return null;
            }
        }

        // Both bounds are strict, so a tap exactly on the top or bottom edge misses. With tTop
        // 300, tBottom 500 and tY 350, the copied event gets y 50.
        if (tY > tTop && tY < tBottom) {
            // A copy is made so the caller's event keeps its location; whoever receives the copy
            // must recycle it, as dispatchTap does.
            MotionEvent event = MotionEvent.obtain(ev);
            event.setLocation(ev.getX(), tY - tTop);

            return Triple.create(tChapterId, tAdId, event);
        }
        return null;
    }

    public static int countPages(Bean chapter) {
        if (chapter != null && chapter.hasContent()) {
            if (chapter.extra != null) {
                return chapter.extra.blocks != null ? chapter.extra.blocks.length : 0;
            } else {
                int pages = 0;
                for (Paragraph p = chapter.paragraphs[0]; p != null; p = p.next) {
                    if (p.image != null) {
                        pages++;
                    }
                }
                return pages;
            }
        }
        return 0;
    }

    public static boolean dispatchTap(MotionEvent ev, PageView selfView, ReadEngine2 readEngine) {
        final Triple<Integer, Integer, MotionEvent> tTouchTarget = getTouchTarget(ev, selfView, readEngine);
        if (tTouchTarget == null) {
            return false;
        }

        final int tChapterId = tTouchTarget.first;
        final int tAdId = tTouchTarget.second;
        MotionEvent event = tTouchTarget.third;

        // The same copied event is sent as a down and then as an up, and only the result of the up
        // is returned.
        event.setAction(MotionEvent.ACTION_DOWN);
        readEngine.sizeListener.onAdTouch(tChapterId, tAdId, event);
        event.setAction(MotionEvent.ACTION_UP);
        final boolean handled = readEngine.sizeListener.onAdTouch(tChapterId, tAdId, event);
        event.recycle();
        return handled;
    }

    /**
     * 命中对应广告时刷新排版
     */
    public void handlePageLoaded(int adId, Bean chapterInfo) {
        // With extra, the layout is reloaded only when removeBlock reports success. Otherwise the
        // layout is reflowed once, at the first paragraph whose image carries adId.
        if (chapterInfo != null && chapterInfo.hasContent()) {
            if (chapterInfo.extra != null) {
                if (chapterInfo.extra.removeBlock(adId)) {
                   readEngine.reloadLayout();
                }
            } else {
                for (Paragraph p = chapterInfo.paragraphs[0]; p != null; p = p.next) {
                    if (p.image != null && p.image.adIndex == adId) {
                        readEngine.reflowLayout();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 绑定聚合广告到排版位置
     */
    public void loadThirdAd(Bean bean) {
        if (bean == null || !bean.hasContent()) {
            ReaderUtil.logError("initThirdAd, " + "chapterInfo为空或无效, 返回");
            return;
        }

        AdProvider adProvider = readEngine.adProvider;
        if (adProvider == null || !adProvider.shouldShowThirdAd(
                bean.chapterId, bean.chapterIndex, bean.pageCount
        )) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("initThirdAd, chapterId=").append(bean.chapterId).append(", ");

        try {
            if (bean.extra != null) {
                final int height = PageLayout.getBodyHeight();
                final TextLine[] pages = bean.extra.lines;
                // The character count is the end offset of the last line plus one.
                final int charCount = pages[pages.length - 1].getEndOffset() + 1;
                // 章节中广告数
                final int pageFrequency = Math.max(PageLayout.adCharInterval, 1);

                // For example, 5000 characters at an interval of 1200 gives 4 slots. The cap of
                // lines minus one keeps the number of slots below the number of lines.
                int count = charCount / pageFrequency;
                count = Math.min(count, pages.length - 1);

                final ChapterLineView[] blocks = new ChapterLineView[count];

                // p carries over from one slot to the next, so each later slot searches forward
                // from where the previous one stopped.
                for (int cnt = 0, p = 0; cnt < count; cnt++) {
                    blocks[cnt] = new ChapterLineView(bean.chapterId, cnt, height, readEngine.pageCanvas);

                    final int pagePosition = (cnt + 1) * pageFrequency;
                    while (p < pages.length - 1
                            && pages[p].startOffset < pagePosition) {
                        p++;
                    }

                    // afterRow is the line just before the first line that starts at or past the
                    // threshold. For threshold 1200 with lines starting at 1180 and 1230, the
                    // search stops on the 1230 line and afterRow is the 1180 line. If every line
                    // starts before the threshold, the last line is used.
                    blocks[cnt].afterRow = pages[p].startOffset < pagePosition ? p : p - 1;
                }

                bean.extra.setBlocks(blocks);
            } else {
                final int viewHeight = PageLayout.viewHeight;
                final Paragraph[] paragraphs = bean.paragraphs;

                final int pageFrequency = Math.max(1, PageLayout.adParagraphInterval);

                // When the count divides evenly, one slot is dropped so that no ad follows the
                // final paragraph. For example, 10 paragraphs at interval 5 give 1 ad, after index
                // 4; 12 paragraphs give 2 ads, after indexes 4 and 9.
                int cnt = paragraphs.length / pageFrequency;
                if (paragraphs.length % pageFrequency == 0) {
                    cnt--;
                }

                // 每 pageFrequency 个段落后插入一个广告段落
                for (int i = 0; i < cnt; i++) {
                    // Only the linked list is changed, never the array, so these indexes still
                    // point at the original paragraphs.
                    final Paragraph nowP = paragraphs[(i + 1) * pageFrequency - 1];
                    // The ad paragraph takes the start offset of the paragraph it follows.
                    final Paragraph adPage = new Paragraph(bean.chapterId, -1, nowP.startOffset);
                    adPage.image = new ChapterLineView(bean.chapterId, i, viewHeight, readEngine.pageCanvas);

                    // 插入
                    final Paragraph nextP = nowP.next;
                    // The ad paragraph is linked in both directions between nowP and its old
                    // successor; a null successor means the ad becomes the last paragraph.
                    adPage.previous = nowP;
                    adPage.next = nextP;

                    nowP.next = adPage;

                    if (nextP != null) {
                        nextP.previous = adPage;
                    }
                }
            }
        } catch (Exception e) {
            // If a failure happens before setBlocks runs, the blocks are never attached.
            ReaderUtil.logError(sb + "error, " + e.getMessage());
        }
    }
}
