/*
 * Splits the text to be read aloud into chunks and highlights each chunk on screen. getNextPage
 * picks where reading starts, either from the shown lines or, when hearMode is 2, just after the
 * previous chunk's end. buildPage gathers text from that offset to the end of the paragraph,
 * cutting it with trimToBreak at the last break character inside the length limit. Each chunk's
 * startPosition and endPosition are chapter offsets, so the next chunk starts at endPosition plus
 * one. markPage turns those offsets into selections on the matching lines and keeps those lines in
 * pendingItems, so the next markPage or resume can clear them.
 */
package handler;

import app.reader.layout.VerticalScrollController;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.TextLine;
import com.dralaro.read.readengine.view.PageView;
import config2.PageLayout;
import layout.ReadTTSInfo;
import reader.ReadEngine2;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理TTS朗读文本的分段与高亮
 */
public class TopAdHandler {

    public final ReadEngine2 reader;

    /**
     * Characters after which a chunk may be cut, covering ASCII and full-width punctuation plus
     * the ASCII space.
     */
    public static final char[] PUNCTUATION = {
            '!', ',', '.', ':', ';', '?', '―', '…', '∶', '。', '！', '，', '\uff0e', '：', '；', '？', ' '
    };

    /**
     * Lines whose selection markPage set; cleared and emptied before each new highlight and on
     * resume.
     */
    public List<TextLine> pendingItems;

    /**
     * Set by pause and cleared by resume; this class only reports it through isPaused.
     */
    public boolean paused;

    public TopAdHandler(ReadEngine2 reader) {
        this.reader = reader;
    }

    /**
     * With visiblePage the given lines[startIndex..endIndex] are read and lookahead uses the next
     * array element; otherwise all lines of paragraph are read and lookahead follows
     * paragraph.next. Invalid input gives emptyPage.
     */
    private ReadTTSInfo buildPage(boolean visiblePage, int chapterId, int limit, int startOffset, Paragraph paragraph,
                                  Bean bean, TextLine[] lines, int startIndex, int endIndex) {
        // 判断有效性
        if (visiblePage) {
            if (lines == null || startIndex < 0 || endIndex < startIndex || endIndex >= lines.length) {
                return emptyPage();
            }
        } else {
            if (paragraph == null || !paragraph.hasLines() || bean == null || !bean.hasContent()) {
                return emptyPage();
            }
        }
        ReadTTSInfo page = new ReadTTSInfo();
        page.chapterId = chapterId;
        StringBuilder builder = new StringBuilder();
        boolean find = false;
        page.isParagraphEnd = false;
        if (!visiblePage) {
            // 使用段落数据
            lines = paragraph.lines;
            startIndex = 0;
            endIndex = lines.length - 1;
        }
        // A start offset that falls in no line of the range is dropped, and reading starts at the
        // range's first line.
        if (startOffset >= 0) {
            boolean found = false;
            for (int i = startIndex; i <= endIndex; i++) {
                TextLine line = lines[i];
                if (line.getEndOffset() >= startOffset && line.startOffset <= startOffset) {
                    found = true;
                    page.paragraphId = line.paragraphIndex;
                    page.startPosition = startOffset;
                    startIndex = i;
                    break;
                }
            }
            if (!found) {
                startOffset = -1;
            }
        }
        if (startOffset < 0) {
            TextLine item = lines[startIndex];
            page.paragraphId = item.paragraphIndex;
            startOffset = item.startOffset;
            page.startPosition = startOffset;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            TextLine line = lines[i];
            String word = line.getDisplayText();
            // Lines before the start offset are skipped; the first one containing it is cut, e.g.
            // line start 100 and offset 105 keeps text from index 5 on.
            if (!find && line.getEndOffset() >= startOffset && line.startOffset <= startOffset) {
                // 找到起始位置
                word = word.substring(startOffset - line.startOffset);
                find = true;
            }
            if (!find) {
                continue;
            }
            // A chunk never spans paragraphs; reaching a line of another paragraph ends it and
            // sets isParagraphEnd.
            if (line.paragraphIndex != page.paragraphId) {
                page.isParagraphEnd = true;
                break;
            }
            builder.append(word);
            // Once the text passes the limit it is cut back to a break character and the chunk
            // ends.
            if (trimToBreak(builder, limit, false)) {
                break;
            }
            // At the end of the range the next line is read ahead: another paragraph marks the
            // paragraph end; the same paragraph has its text appended and forced back to the last
            // break character.
            if (i == endIndex) {
                // 跳转到下一段
                TextLine next;
                if (visiblePage) {
                    int nextIndex = i + 1;
                    next = nextIndex < lines.length ? lines[nextIndex] : null;
                } else {
                    Paragraph nextParagraph = paragraph.next;
                    while (nextParagraph != null) {
                        if (nextParagraph.hasLines()) break;
                        nextParagraph = nextParagraph.next;
                    }
                    next = nextParagraph != null ? nextParagraph.lines[0] : null;
                }
                if (next != null) {
                    if (next.paragraphIndex != page.paragraphId) {
                        page.isParagraphEnd = true;
                    } else {
                        builder.append(next.getDisplayText());
                        trimToBreak(builder, limit, true);
                    }
                }
                break;
            }
        }
        page.content = builder.toString();
        // endPosition is inclusive; e.g. startPosition 105 with 20 characters gives 124, and
        // getNextPage with hearMode 2 then continues at 125.
        page.endPosition = page.startPosition + page.content.length() - 1;
        if (visiblePage) {
            // The chunk ends the chapter when its end equals the end offset of the last line in
            // the array, or of the last page's last line in paged mode.
            page.isChapterEnd = page.endPosition == lines[lines.length - 1].getEndOffset();
        } else {
            Paragraph[] paras = bean.paragraphs;
            page.isChapterEnd = paras[paras.length - 1] != null && paras[paras.length - 1].hasLines()
                    && paras[paras.length - 1].lines[paras[paras.length - 1].lines.length - 1].getEndOffset() == page.endPosition;
        }
        return page;
    }

    private ReadTTSInfo buildPageFromItems(int chapterId, int limit, int startOffset, TextLine[] lines, int startIndex, int endIndex) {
        return buildPage(true, chapterId, limit, startOffset, null, null, lines, startIndex, endIndex);
    }

    private ReadTTSInfo buildPageFromParagraph(Paragraph paragraph, Bean bean, int startOffset, int limit) {
        return buildPage(false, paragraph == null ? 0 : paragraph.chapterId, limit, startOffset, paragraph, bean, null, 0, 0);
    }

    /**
     * 是否为断句标点
     */
    public static boolean isPunctuation(char c) {
        for (char temp : PUNCTUATION) {
            if (temp == c) return true;
        }
        return false;
    }

    /**
     * 超出限制长度或强制时, 截断到限制长度内的最后一个标点之后
     */
    public static boolean trimToBreak(StringBuilder sb, int limit, boolean force) {
        // A negative limit counts as 0; with limit 0 only the last break character in the whole
        // text is sought.
        if (sb == null) return false;
        int length = sb.length();
        if (limit < 0) limit = 0;
        if (length > limit || force) {
            int endIndex = length - 1;
            // && binds tighter than ||: the scan moves left past indexes at or beyond the limit,
            // then past non-break characters, stopping on the last break character before the
            // limit.
            while (limit > 0 && endIndex >= limit || endIndex >= 0 && !isPunctuation(sb.charAt(endIndex))) {
                endIndex--;
            }
            // E.g. "你好，世界。再见" with limit 6: the scan stops at index 5 ('。'), and "再见" is deleted;
            // with no break character the text is cut hard at the limit instead.
            if (endIndex >= 0) {
                sb.delete(endIndex + 1, length);
            } else if (limit > 0 && length > limit) {
                sb.delete(limit, length);
            }
            // Returns true whenever trimming was attempted, even if nothing was deleted.
            return true;
        }
        return false;
    }

    private ReadTTSInfo emptyPage() {
        ReadTTSInfo page = new ReadTTSInfo();
        // The empty page takes the page helper's page index as its chapter id and is marked as the
        // chapter end.
        page.chapterId = reader.pageHelper.getPageIndex();
        page.isChapterEnd = true;
        return page;
    }

    private void clearPendingItems(boolean update) {
        if (pendingItems != null) {
            for (TextLine item : pendingItems) {
                if (item != null && item.hasSegments()) {
                    item.clearSelection();
                }
            }
            pendingItems.clear();
            if (update) reader.reloadLayout();
        }
    }

    /**
     * 根据lastPage, 获取下一页
     *
     * @param lastPage 上一页
     * @param hearMode 听模式
     */
    public ReadTTSInfo getNextPage(ReadTTSInfo lastPage, int hearMode) {
        // For the first chapter no text is produced.
        if (reader.isFirstChapter()) {
            return emptyPage();
        }
        // 最大文本长度
        int limit = PageLayout.unusedInset > 0 ? PageLayout.unusedInset : Integer.MAX_VALUE;
        if (PageLayout.isVerticalScrollMode()) {
            VerticalScrollController controller = reader.pageHelper.getReaderView().getGestureHandler();
            // 横屏模式
            ChapterLayout info = controller.getCurrentPage();
            // With no shown lines, reading ends when the last line's content top is not below the
            // header plus scrollY.
            if (info != null && !info.hasVisiblePages()) {
                int top = PageLayout.getHeaderHeight() + info.scrollY;
                if (info.lines == null || info.lines.length <= 0 || info.lines[info.lines.length - 1].getContentTop() <= top) {
                    return emptyPage();
                }
            }
            int startIndex, endIndex, startOffset;
            startOffset = -1;
            startIndex = endIndex = -1;
            if (info != null) {
                if (lastPage != null) {
                    // Only hearMode 2 continues from the previous chunk; with another mode and a
                    // previous chunk, startIndex stays -1, and buildPage returns an empty page.
                    if (hearMode == 2) {
                        startOffset = lastPage.endPosition + 1;
                        int count = info.lines.length;
                        int first = info.hasVisiblePages() ? info.startIndex : 0;
                        for (int i = first; i < count; i++) {
                            if (info.lines[i].getEndOffset() >= startOffset) {
                                startIndex = i;
                                break;
                            }
                        }
                    }
                } else if (info.lines != null && info.lines.length > 0) {
                    if (info.hasVisiblePages()) {
                        startIndex = info.startIndex;
                    } else {
                        // 查找起始页
                        int top = info.scrollY + PageLayout.viewHeight;
                        int count = info.lines.length;
                        for (int i = 0; i < count; i++) {
                            if (info.lines[i].getContentTop() <= top) continue;
                            startIndex = i;
                            break;
                        }
                    }
                }
                if (startIndex >= 0) {
                    // 查找结束页
                    if (info.hasVisiblePages() && (endIndex = info.endIndex) >= startIndex) {
                        return buildPageFromItems(info.chapterId, limit, startOffset, info.lines, startIndex, endIndex);
                    }
                    endIndex = -1;
                    // Otherwise the range extends to the lines whose content top is within one
                    // body height below the start line's content bottom.
                    int bottom = PageLayout.getBodyHeight() + (int) info.lines[startIndex].getContentBottom();
                    int count = info.lines.length;
                    for (int i = startIndex; i < count; i++) {
                        if (info.lines[i].getContentTop() > bottom) break;
                        endIndex = i;
                    }
                }
            }
            return buildPageFromItems(info == null ? 0 : info.chapterId, limit, startOffset, info == null ? null : info.lines, startIndex, endIndex);
        } else {
            // 翻页模式
            Bean info = reader.pageHelper.getCurrentChapter();
            Paragraph paragraph = reader.pageHelper.getCurrentPage();
            int startIndex;
            Paragraph start = null;
            if (lastPage != null) {
                if (hearMode == 2) {
                    // Here startIndex holds a chapter offset, not an index; the walk finds the
                    // first page with lines that ends at or after it.
                    startIndex = lastPage.endPosition + 1;
                    start = paragraph;
                    while (start != null) {
                        if (start.hasLines() && start.getEndOffset() >= startIndex) break;
                        start = start.next;
                    }
                } else {
                    startIndex = -1;
                    start = paragraph;
                }
            } else {
                startIndex = -1;
            }
            // With no continuation page, reading restarts at the first page with lines from the
            // current one; if no page has lines, an empty page is returned.
            if (start == null) {
                startIndex = -1;
                if (paragraph != null) {
                    // 查找起始段落
                    while (paragraph != null) {
                        if (paragraph.hasLines()) break;
                        paragraph = paragraph.next;
                    }
                    if (paragraph == null) {
                        return emptyPage();
                    }
                }
            } else {
                paragraph = start;
            }
            return buildPageFromParagraph(paragraph, info, startIndex, limit);
        }
    }

    public void pause() {
        paused = true;
    }

    /**
     * Clears the previous highlight without reloading, selects every line overlapping the chunk's
     * offsets, then redraws if the chunk starts on the shown page or jumps to its start otherwise.
     */
    public void markPage(ReadTTSInfo page) {
        if (page == null || page.startPosition > page.endPosition) {
            return;
        }
        PageView view = reader.pageHelper.getReaderView();
        if (view == null) {
            return;
        }
        boolean find = false;
        clearPendingItems(false);
        if (pendingItems == null) pendingItems = new ArrayList<>();
        if (PageLayout.isVerticalScrollMode()) {
            ChapterLayout info = view.getGestureHandler().getCurrentPage();
            if (info != null) {
                boolean start = false;
                TextLine[] items = info.lines;
                // Overlapping lines are contiguous, so the scan stops at the first non-matching
                // line after a match.
                for (TextLine item : items) {
                    if (item.setSelection(page.startPosition, page.endPosition)) {
                        pendingItems.add(item);
                        start = true;
                    } else if (start) {
                        break;
                    }
                }
                // find is true only when the shown line range covers the chunk's start offset.
                if (info.hasVisiblePages()) {
                    find = items[info.startIndex].startOffset <= page.startPosition && items[info.endIndex].getEndOffset()
                            >= page.startPosition;
                }
            }
        } else {
            Bean bean = reader.pageHelper.getCurrentChapter();
            if (bean != null && bean.hasContent()) {
                boolean start = false;
                boolean done = false;
                // done carries the stop signal out of the inner loop, so scanning ends across page
                // boundaries too.
                for (Paragraph paragraph : bean.paragraphs) {
                    if (done) break;
                    for (TextLine item : paragraph.lines) {
                        if (item.setSelection(page.startPosition, page.endPosition)) {
                            pendingItems.add(item);
                            start = true;
                        } else if (start) {
                            done = true;
                            break;
                        }
                    }
                }
                find = view.getPageData().startOffset <= page.startPosition
                        && view.getPageData().getEndOffset() >= page.startPosition;
            }
        }
        if (find) {
            view.invalidate();
        } else {
            // The chunk starts off screen, so the reader jumps to its start position, with the
            // view's page index passed as the chapter argument.
            reader.jumpToChapterPosition(view.getPageIndex(), page.startPosition);
        }
    }

    public void resume() {
        paused = false;
        // Resuming also removes the current highlight and reloads the layout so the cleared
        // selection is redrawn.
        clearPendingItems(true);
    }

    public boolean isPaused() {
        return paused;
    }
}
