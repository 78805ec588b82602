/*
 * Keeps per-chapter sets of marked paragraph indices and shows them on laid-out text lines, in
 * either the vertical-scroll layout (the ChapterLayout lines in bean.extra) or the paged layout
 * (the Paragraph objects in bean.paragraphs). setMark edits a set and updates the cached chapter's
 * line at once. initMarks reapplies a chapter's whole set later, so a mark set while the chapter
 * is not cached still appears once initMarks runs for it. hitTestMark and getMarkRects read only
 * the lines currently shown and shift their rectangles up by the layout's scrollY into view
 * coordinates. getSelectedText collects a paragraph's text up to a length limit.
 */
package handler;

import app.reader.layout.VerticalScrollController;
import app.reader.layout.TextPaginator;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.RectInfo;
import com.dralaro.read.readengine.bean.TextLine;
import com.dralaro.read.readengine.view.PageView;
import config2.PageLayout;
import config2.ReaderUtil;
import reader.ReadEngine2;

import java.util.ArrayList;
import java.util.Set;

/**
 * 处理段评标记
 */
public class TalkAdHandler {

    /**
     * Source of the chapter cache, page views, page canvas and size listener used by every method
     * here.
     */
    public final ReadEngine2 reader;

    /**
     * Maps chapter id to the set of marked paragraph indices; it stays null until the first
     * setMark call, and a chapter entry is created only when a mark is added.
     */
    public SparseArray<Set<Integer>> marks;

    public TalkAdHandler(ReadEngine2 reader) {
        this.reader = reader;
    }

    /**
     * Returns -1 to skip a line (another paragraph or no text), 0 to stop (done, limit reached or
     * null input), or the characters still allowed; e.g. limit 10 and a 4-char line that does not
     * end the paragraph returns 6, then an 8-char line appends 6 chars plus "..." and returns 0.
     */
    private int appendSelectedText(int index, StringBuilder sb, int limit, TextLine line) {
        if (sb == null || line == null) return 0;
        if (line.paragraphIndex != index) return -1;
        String s = line.getDisplayText();
        if (TextUtils.isEmpty(s)) return -1;
        if (s.length() < limit) {
            sb.append(s);
            return line.endsParagraph ? 0 : limit - s.length();
        }
        // The ellipsis is added when characters were cut or the paragraph goes on past this line;
        // an exact fit on the paragraph's last line gets none.
        boolean ellipsis = s.length() != limit || !line.endsParagraph;
        sb.append(s, 0, limit);
        if (ellipsis) sb.append("...");
        return 0;
    }

    /**
     * Returns the start offset of the first line belonging to paraIndex, searched in the layout
     * that matches the current mode, or -1 when the index is negative, the chapter is null or no
     * line matches.
     */
    public static int findItemOffset(Bean chapter, int paraIndex) {
        if (paraIndex < 0 || chapter == null) return -1;
        if (PageLayout.isVerticalScrollMode()) {
            ChapterLayout info = chapter.extra;
            if (info != null && info.lines != null) {
                for (TextLine item : info.lines) {
                    if (item.paragraphIndex == paraIndex) return item.startOffset;
                }
            }
        } else {
            Paragraph[] paras = chapter.paragraphs;
            if (paras != null) {
                for (Paragraph para : paras) {
                    for (TextLine item : para.lines) {
                        if (item.paragraphIndex == paraIndex) return item.startOffset;
                    }
                }
            }
        }
        return -1;
    }

    private Set<Integer> getMarkSet(int chapterId) {
        return marks == null ? null : marks.get(chapterId);
    }

    /**
     * 获取指定段落文本, 最多支持限制长度
     */
    public String getSelectedText(int chapterId, int paraId, int maxLimit) {
        // A limit below 1 is raised to 1; the builder's initial capacity is capped at 200 so a
        // huge limit does not reserve a large buffer.
        maxLimit = Math.max(1, maxLimit);
        int capacity = Math.min(maxLimit, 200);
        StringBuilder sb = new StringBuilder(capacity);
        Bean bean = reader.chapterCacheHelper.getCachedChapter(chapterId);
        if (bean == null) return "";
        int limit = maxLimit;
        if (PageLayout.isVerticalScrollMode()) {
            ChapterLayout info = bean.extra;
            if (info != null && info.lines != null) {
                for (TextLine item : info.lines) {
                    // The remaining limit is carried from line to line, so the limit covers the
                    // whole paragraph rather than each line.
                    int len = appendSelectedText(paraId, sb, limit, item);
                    if (len > 0) {
                        limit = len;
                    } else if (len == 0) {
                        return sb.toString();
                    }
                }
            }
        } else {
            Paragraph[] paras = bean.paragraphs;
            if (paras != null) {
                for (Paragraph para : paras) {
                    for (TextLine item : para.lines) {
                        int len = appendSelectedText(paraId, sb, limit, item);
                        if (len > 0) {
                            limit = len;
                        } else if (len == 0) {
                            return sb.toString();
                        }
                    }
                }
            }
        }
        // Reached when no line returned 0; any text appended before the lines ran out is dropped
        // and the empty string is returned.
        return "";
    }

    /**
     * Updates the stored set first and returns early when removing from a chapter with no set or
     * when the mark already has the requested state; only a real change reaches the line and
     * redraw updates.
     */
    public void setMark(int chapterId, int paraIndex, boolean add) {
        if (marks == null) {
            marks = new SparseArray<>();
        }
        Set<Integer> set = marks.get(chapterId);
        if (set == null) {
            if (!add) {
                return;
            }
            // 添加新标记
            set = new ArraySet<>();
            set.add(paraIndex);
            // SparseArray.append also accepts keys smaller than existing ones, so chapters can be
            // added in any order.
            marks.append(chapterId, set);
        } else {
            boolean contains = set.contains(paraIndex);
            if (contains == add) {
                // 没有变化, 返回
                return;
            }
            if (add) {
                set.add(paraIndex);
            } else {
                set.remove(paraIndex);
            }
        }
        // 更新数据
        Bean bean = reader.chapterCacheHelper.getCachedChapter(chapterId);
        if (PageLayout.isVerticalScrollMode()) {
            Pair<TextLine, Boolean> pair = bean == null ? null
                    : VerticalScrollController.findLineWithPage(bean.extra, paraIndex);
            if (pair != null) {
                pair.first.updateNote(chapterId, paraIndex, add, reader.pageCanvas);
                // The Boolean from findLineWithPage decides whether the changed line is on screen
                // and the reader view needs a redraw.
                if (pair.second) {
                    // 需要更新页面
                    reader.pageHelper.getReaderView().invalidate();
                }
            }
            return;
        }
        // 更新数据
        Pair<Paragraph, TextLine> pair = TextPaginator.findParagraphHead(bean, paraIndex);
        if (pair != null) {
            pair.second.updateNote(chapterId, paraIndex, add, reader.pageCanvas);
            // 刷新界面
            PageView view = reader.pageHelper.getReaderView();
            Paragraph paragraph = view == null ? null : view.getPageData();
            // Compared by identity: only the page object the view is drawing needs a redraw.
            if (paragraph != null && paragraph == pair.first) {
                view.invalidate();
            } else if (PageLayout.isScrollMode()) {
                view = reader.pageHelper.getContentView();
                paragraph = view == null ? null : view.getPageData();
                if (paragraph != null && paragraph == pair.first) {
                    view.invalidate();
                }
            }
        }
    }

    /**
     * 把当前段评标记添加到界面上
     */
    public void initMarks(Bean bean) {
        // Applies every stored mark of the chapter to its lines, for use after the chapter has
        // been laid out; nothing happens without content or marks.
        if (bean == null || !bean.hasContent()) {
            ReaderUtil.logInfo("initParagraph, chapterInfo为空或无效, 返回");
            return;
        }
        Set<Integer> set = getMarkSet(bean.chapterId);
        if (set == null || set.size() == 0) {
            ReaderUtil.logInfo("initParagraph, 无段评, 返回");
            return;
        }
        try {
            // Copied to an array so marks already placed can be nulled out in the paged branch
            // without changing the stored set.
            Integer[] items = set.toArray(new Integer[0]);
            final int count = items.length;
            // The branch is chosen by whether bean.extra exists, not by the current mode; each
            // mark stops at the first line whose updateNote returns true.
            if (bean.extra != null) {
                if (bean.extra.lines == null)
                    return;
                // 横屏模式
                for (Integer item : items) {
                    for (TextLine line : bean.extra.lines) {
                        if (line.updateNote(bean.chapterId, item, true, reader.pageCanvas)) {
                            break;
                        }
                    }
                }
            } else {
                boolean found;
                for (Paragraph para : bean.paragraphs) {
                    if (!para.hasLines()) {
                        continue;
                    }
                    found = true;
                    for (int i = 0; i < count; i++) {
                        Integer item = items[i];
                        if (item == null) {
                            continue;
                        }
                        for (TextLine line : para.lines) {
                            if (line.updateNote(bean.chapterId, item, true, reader.pageCanvas)) {
                                items[i] = null;
                                break;
                            }
                        }
                        // Set for every mark still pending, placed or not, so found stays true
                        // only for a page reached after all marks were placed.
                        found = false;
                    }
                    // Stops at the first page with lines where no mark was left to place.
                    if (found) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ReaderUtil.logError("initParagraph, error, " + e.getMessage());
        }
    }

    public boolean hitTestMark(MotionEvent event, PageView view) {
        // Taps are ignored when paragraph marks are disabled or nothing listens for them.
        if (!PageLayout.paragraphMarksEnabled || view == null || reader.sizeListener == null) {
            return false;
        }
        int startIndex, endIndex, paraIndex, scrollY, x = (int) event.getX(), y = (int) event.getY();
        TextLine[] items = null;
        if (PageLayout.isVerticalScrollMode()) {
            // 横屏模式
            ChapterLayout info = view.getGestureHandler().getCurrentPage();
            // A tap below the current layout's lines is looked up in the next layout instead.
            if (VerticalScrollController.findLineAt(info, y) == null) {
                info = view.getGestureHandler().getNextPage();
            }
            if (info != null) {
                // paraIndex is loaded with the chapter id here and passed as the first argument of
                // onChapterTopicOpen.
                paraIndex = info.chapterId;
                scrollY = info.scrollY;
                items = info.lines;
                startIndex = info.startIndex;
                endIndex = info.endIndex;
            } else {
                paraIndex = 0;
                scrollY = 0;
                startIndex = 0;
                endIndex = 0;
            }
        } else {
            // 翻页模式
            if (!view.hasItems()) {
                return false;
            }
            scrollY = 0;
            startIndex = 0;
            Paragraph paragraph = view.getPageData();
            items = paragraph.lines;
            endIndex = items == null ? 0 : items.length - 1;
            paraIndex = paragraph.chapterId;
        }
        // With no layout or page data, or an index range outside the array, the tap is not
        // handled.
        if (items == null || startIndex < 0 || startIndex > endIndex || endIndex >= items.length) {
            return false;
        }
        int padding = PageLayout.chapterMargin;
        Rect rect = new Rect();
        for (int i = startIndex; i <= endIndex; i++) {
            TextLine line = items[i];
            if (!line.hasNoteRect()) continue;
            rect.set(line.getNoteRect());
            if (scrollY != 0) {
                // Note rectangles are stored in layout coordinates; subtracting scrollY brings
                // them into the view's coordinates, matching the touch point.
                rect.offset(0, -scrollY);
            }
            if (rect.isEmpty()) continue;
            // The hit area grows by chapterMargin on each side, with right and bottom exclusive;
            // e.g. rect (100,50,120,70) with margin 8 takes x in [92,128) and y in [42,78).
            if (x < rect.left - padding || x >= rect.right + padding
                    || y < rect.top - padding || y >= rect.bottom + padding) {
                continue;
            }
            // The first note rectangle hit decides the result, which is whatever the listener
            // returns.
            return reader.sizeListener.onChapterTopicOpen(paraIndex, line.paragraphIndex);
        }
        return false;
    }

    /**
     * 获取指定段号的文字区域
     */
    @Nullable
    public Pair<String, RectF[]>[] getMarkRects(int paraId) {
        return getMarkRects(paraId, 0);
    }

    /**
     * Collects, for each shown line of the paragraph, its text and its segment rectangles in view
     * coordinates, optionally widened by padding; returns null when nothing is shown or no line
     * matches.
     */
    public Pair<String, RectF[]>[] getMarkRects(int paraIndex, int padding) {
        int startIndex, endIndex, scrollY;
        TextLine[] items = null;
        if (PageLayout.isVerticalScrollMode()) {
            // 横屏模式
            PageView view = reader.pageHelper.getReaderView();
            VerticalScrollController controller = view.getGestureHandler();
            ChapterLayout info = controller.getCurrentPage();
            // When the current layout shows no lines the next one is used; if neither does, items
            // stays null and null is returned.
            if (info != null && !info.hasVisiblePages()) {
                info = controller.getNextPage();
            }
            if (info != null && info.hasVisiblePages()) {
                items = info.lines;
                startIndex = info.startIndex;
                endIndex = info.endIndex;
                scrollY = info.scrollY;
            } else {
                startIndex = 0;
                endIndex = 0;
                scrollY = 0;
            }
        } else {
            // 翻页模式
            scrollY = 0;
            startIndex = 0;
            Paragraph paragraph = reader.pageHelper.getCurrentPage();
            // In paged mode the whole current page is scanned, from its first line to its last.
            items = paragraph == null || !paragraph.hasLines() ? null : paragraph.lines;
            endIndex = paragraph == null || items == null ? 0 : items.length - 1;
        }
        if (items == null) {
            return null;
        }
        ArrayList<Pair<String, RectF[]>> list = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            TextLine item = items[i];
            if (item.paragraphIndex != paraIndex)
                continue;
            if (!item.hasSegments())
                continue;
            String word = item.getDisplayText();
            RectInfo[] rects = item.segments;
            RectF[] rcdst = new RectF[rects.length];
            // New RectF copies are made so offsets and padding do not change the stored segment
            // rectangles.
            for (int j = rects.length - 1; j >= 0; j--) {
                rcdst[j] = new RectF(rects[j].rect);
                if (scrollY != 0) {
                    rcdst[j].offset(0, -scrollY);
                }
                if (padding > 0) {
                    // Index 0 is widened to the left; otherwise the last index is widened to the
                    // right, so a line with one segment gains only the left padding.
                    if (j == 0) {
                        rcdst[j].left -= padding;
                    } else if (j == rects.length - 1) {
                        rcdst[j].right += padding;
                    }
                }
            }
            list.add(Pair.create(word, rcdst));
            // Lines after the paragraph's last line are not scanned.
            if (item.endsParagraph) break;
        }
        if (list.size() > 0) {
            return list.toArray(new Pair[0]);
        }
        return null;
    }
}
