package app.reader.layout;

import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.RectInfo;
import com.dralaro.read.readengine.bean.TextLine;
import com.dralaro.read.readengine.view.PageView;

import java.util.ArrayList;
import java.util.List;

import handler.TalkAdHandler;
import reader.ReadEngine2;

/**
 * The text of a laid-out chapter as the reader's tools see it: the text of its paragraphs, the
 * character boxes of a paragraph on the current page, the offset of a paragraph, and the paragraph
 * comment marks (handler.TalkAdHandler).
 */
public class AnnotationManager {
    public final ReadEngine2 engine;
    public final TalkAdHandler paragraphMarks; // 段评标记

    public AnnotationManager(ReadEngine2 engine) {
        this.engine = engine;
        paragraphMarks = new TalkAdHandler(engine);
    }

    /** A newly laid-out chapter starts without a selection, with its paragraph comment marks. */
    public void initMarks(Bean chapter) {
        if (chapter == null || chapter.paragraphs == null) {
            return;
        }
        for (Paragraph page = chapter.paragraphs.length > 0 ? chapter.paragraphs[0] : null; page != null; page = page.next) {
            if (page.hasLines()) {
                for (TextLine line : page.lines) {
                    line.clearSelection();
                }
            }
        }
        paragraphMarks.initMarks(chapter);
    }

    public void setMark(int chapterId, int pageIndex, boolean isUpArea) {
        paragraphMarks.setMark(chapterId, pageIndex, isUpArea);
    }

    private Bean findChapter(int chapterId) {
        Bean cached = engine.chapterCacheHelper.getCachedChapter(chapterId);
        return cached != null ? cached : engine.pageHelper.getCurrentChapter();
    }

    /** The text of the chapter's paragraphs start to end (paragraph indexes, both included), without the first's indent. */
    public String getMarkText(int chapterId, int start, int end) {
        Bean chapter = findChapter(chapterId);
        if (chapter == null || chapter.paragraphs == null || chapter.paragraphs.length == 0 || end < start) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Paragraph page = chapter.paragraphs[0]; page != null; page = page.next) {
            if (!page.hasLines()) {
                continue;
            }
            for (TextLine line : page.lines) {
                if (line.text != null && line.paragraphIndex >= start && line.paragraphIndex <= end) {
                    text.append(line.text);
                }
            }
        }
        return text.toString().replaceFirst("^\u3000+", "");
    }

    /** Each line of the paragraph on the current page: its text and the boxes of its characters. */
    public Pair<String, RectF[]>[] getMarkRects(int paragraphIndex) {
        return collectRects(paragraphIndex, 0);
    }

    /** As getMarkRects, each box grown by padding on every side. */
    public Pair<String, RectF[]>[] getPageMarkRects(int paragraphIndex, int padding) {
        return collectRects(paragraphIndex, padding);
    }

    @SuppressWarnings("unchecked")
    private Pair<String, RectF[]>[] collectRects(int paragraphIndex, int padding) {
        Paragraph page = engine.pageHelper.getCurrentPage();
        if (page == null || !page.hasLines()) {
            return null;
        }
        List<Pair<String, RectF[]>> result = new ArrayList<>();
        for (TextLine line : page.lines) {
            if (line.paragraphIndex != paragraphIndex || line.segments == null) {
                continue;
            }
            RectF[] rects = new RectF[line.segments.length];
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < line.segments.length; i++) {
                RectInfo segment = line.segments[i];
                RectF rect = new RectF(segment.bounds);
                rect.inset(-padding, -padding);
                rects[i] = rect;
                if (segment.text != null) {
                    text.append(segment.text);
                }
            }
            result.add(Pair.create(text.toString(), rects));
        }
        return result.isEmpty() ? null : result.toArray(new Pair[0]);
    }

    /** A tap on a paragraph comment mark opens its comments; any other tap goes on to the next handler. */
    public boolean handleTextTouch(MotionEvent event, PageView page) {
        return paragraphMarks.hitTestMark(event, page);
    }

    /** The offset of the first character of the paragraph in the chapter, 0 when it has none. */
    public static int findItemOffset(Bean chapter, int paragraphId) {
        if (chapter == null || chapter.paragraphs == null || chapter.paragraphs.length == 0) {
            return 0;
        }
        for (Paragraph page = chapter.paragraphs[0]; page != null; page = page.next) {
            if (!page.hasLines()) {
                continue;
            }
            for (TextLine line : page.lines) {
                if (line.paragraphIndex == paragraphId) {
                    return line.startOffset;
                }
            }
        }
        return 0;
    }
}
