package app.reader.layout;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.TextLine;

import layout.ReadTTSInfo;
import reader.ReadEngine2;

/**
 * Read-aloud (TTS) state of the reader: the passage being read, and the passages of the chapter
 * split paragraph by paragraph. While a passage is set the reader is busy: taps open the menu.
 */
public class PageBuilder {
    public final ReadEngine2 engine;
    public ReadTTSInfo ttsInfo;
    public boolean paused;

    public PageBuilder(ReadEngine2 engine) {
        this.engine = engine;
    }

    public boolean isBusy() {
        return ttsInfo != null && !paused;
    }

    public void setTtsInfo(ReadTTSInfo info) {
        ttsInfo = info;
        paused = false;
        engine.pageHelper.invalidateContent();
    }

    public void clear() {
        ttsInfo = null;
        paused = false;
        engine.pageHelper.invalidateContent();
    }

    public void pause() {
        paused = true;
    }

    /**
     * The passage (rest of a paragraph) that starts at offset characters after from, or at the
     * first line of the current page when from is null; null when the chapter has no more text.
     */
    public ReadTTSInfo getTtsInfo(ReadTTSInfo from, int offset) {
        Bean chapter = engine.pageHelper.getCurrentChapter();
        if (chapter == null || !chapter.hasContent() || chapter.paragraphs == null || chapter.paragraphs.length == 0) {
            return null;
        }
        int start;
        if (from == null) {
            Paragraph page = engine.pageHelper.getCurrentPage();
            start = page != null && page.hasLines() ? page.lines[0].startOffset : 0;
        } else {
            start = from.endPosition + 1;
        }
        start += offset;

        StringBuilder content = new StringBuilder();
        TextLine first = null;
        TextLine last = null;
        boolean moreText = false;
        for (Paragraph page = chapter.paragraphs[0]; page != null; page = page.next) {
            if (!page.hasLines()) {
                continue;
            }
            for (TextLine line : page.lines) {
                if (line.getEndOffset() < start) {
                    continue;
                }
                if (last != null && (last.endsParagraph || line.paragraphIndex != first.paragraphIndex)) {
                    moreText = true;
                    break;
                }
                if (first == null) {
                    first = line;
                }
                String text = line.getDisplayText();
                int skip = Math.max(0, start - line.startOffset);
                content.append(skip < text.length() ? text.substring(skip) : "");
                last = line;
            }
            if (moreText) {
                break;
            }
        }
        if (first == null) {
            return null;
        }
        ReadTTSInfo info = new ReadTTSInfo();
        info.content = content.toString();
        info.startPosition = Math.max(start, first.startOffset);
        info.endPosition = last.getEndOffset();
        info.chapterId = engine.getCurrentChapterId();
        info.paragraphId = first.paragraphIndex;
        info.isParagraphEnd = last.endsParagraph;
        info.isChapterEnd = !moreText;
        return info;
    }
}
