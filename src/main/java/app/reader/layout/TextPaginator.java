/*
 * Lays out a chapter's decoded text as measured lines, using an Android Paint to fit each line to
 * the page width. It then groups the lines into page-sized Paragraph objects joined as a doubly
 * linked list, or, in vertical scroll mode, into a single ChapterLayout. Each line is broken in
 * three steps: Paint.breakText makes a rough cut, adjustLineEnd moves the cut around punctuation,
 * and splitAtBoundary keeps runs of letters or digits together, sometimes asking for a hyphen. The
 * three punctuation arrays are static state shared by every call, and initCharSets must fill them
 * from the body Paint before breaking, which layoutBookText does first. The remaining helpers find
 * pages by paragraph number or character offset, pull display text from the current page, and
 * build or parse '#'-separated position keys.
 */
package app.reader.layout;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dralaro.jni.JNIUtil;
import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.TextLine;
import com.dralaro.read.readengine.encoding.TextEncoding;

import config2.PageLayout;
import config2.ReaderUtil;
import reader.ReadEngine2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍分页排版工具
 * <p>
 * 负责将章节文本按指定宽度断行、按页高分页为 Paragraph 结构，
 * 并提供标点避头尾、字母/数字串断词、位置查找和页面文本提取等功能。
 */
public class TextPaginator {
    /** 开标点字符集，由 initCharSets 按字体宽度筛选 */
    public static char[] openingPunctuation;

    /** 闭标点字符集，由 initCharSets 按字体宽度筛选 */
    public static char[] closingPunctuation;

    /** 窄标点字符集，由 initCharSets 按字体宽度筛选 */
    public static char[] narrowPunctuation;

    /**
     * Starts true, is set true again by markCharSetsStale and is cleared only by initCharSets, so
     * the punctuation arrays are rebuilt on the next layout after each call to markCharSetsStale.
     */
    public static volatile boolean charSetsStale = true;

    // ============================== 位置解析工具 ==============================

    /**
     * 按自然段序号查找该段末行及其所在的 Paragraph
     *
     * @param bean         章节内容数据
     * @param chapterStart 自然段序号
     * @return (Paragraph, 段末行)，未找到返回 null
     */
    public static Pair<Paragraph, TextLine> findParagraphHead(Bean bean, int chapterStart) {
        // Pages are scanned in array order and the first matching line wins. A natural paragraph
        // can run over two pages, so the Paragraph returned is the page that holds its last line.
        // Title lines carry paragraph number 1, so chapterStart 1 finds the end of the title.
        if (bean != null && bean.hasContent()) {
            for (Paragraph p : bean.paragraphs) {
                for (TextLine line : p.lines) {
                    if (line.paragraphIndex == chapterStart && line.endsParagraph) {
                        return Pair.create(p, line);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查找指定章节位置对应的 Paragraph
     *
     * @param bean  章节数据
     * @param start 章节位置
     * @return 匹配的 Paragraph，未找到返回 null
     */
    public static Paragraph findLine(Bean bean, int start) {
        // With endsParagraph false, Integer.MAX_VALUE yields the page linked after the last one,
        // or the last page itself.
        return findLineForOffset(bean, start, false);
    }

    // ============================== 字符集初始化 ==============================

    /**
     * 标记字符集为脏状态，下次排版前会重新初始化
     */
    public static void markCharSetsStale() {
        charSetsStale = true;
    }

    /**
     * 初始化标点符号字符集（延迟加载）
     * <p>
     * 只保留实际渲染宽度超过参考宽度 0.8 倍的字符。
     */
    public static void initCharSets() {
        // The first call always builds, because openingPunctuation starts null; later calls
        // rebuild only while the stale flag is set.
        if (!charSetsStale && openingPunctuation != null) {
            return;
        }
        charSetsStale = false;
        // The flag is cleared before the arrays are built, so a markCharSetsStale call made during
        // the build still forces another rebuild next time.
        Paint ps = PageLayout.bodyPaint;
        float w1 = ps.measureText("");
        // Candidates are kept only when their own width beats 0.8 of a reference width. For
        // example, a reference of 40px gives a threshold of 32px, so a glyph measuring 20px is
        // dropped and one measuring 38px is kept.
        float threshold = w1 * 0.8f;

        char[] chars = "".toCharArray();
        StringBuilder sb = new StringBuilder(chars.length);
        for (char c : chars) {
            String s = String.valueOf(c);
            if (ps.measureText(s) > threshold) {
                sb.append(s);
            }
        }
        // Read by isOpeningPunctuation and therefore by isLineStartForbidden and
        // isLinePunctuation.
        openingPunctuation = sb.toString().toCharArray();

        chars = "".toCharArray();
        sb = new StringBuilder(chars.length);
        for (char c : chars) {
            String s = String.valueOf(c);
            if (ps.measureText(s) > threshold) {
                sb.append(s);
            }
        }
        // Read by isClosingPunctuation, which isLineEndForbidden also falls back to.
        closingPunctuation = sb.toString().toCharArray();

        chars = "".toCharArray();
        sb = new StringBuilder(chars.length);
        for (char c : chars) {
            String s = String.valueOf(c);
            if (ps.measureText(s) > threshold) {
                sb.append(s);
            }
        }
        // Read only through isLineEndForbidden.
        narrowPunctuation = sb.toString().toCharArray();
    }

    // ============================== 核心排版引擎 ==============================

    /**
     * 文本排版引擎（核心）
     * <p>
     * 先排标题，再逐行读取正文并断行。
     * 横屏模式下所有行写入一个 ChapterLayout，
     * 否则按页高分成多个 Paragraph，Paragraph 之间建立双向链表。
     *
     * @param textContent 原始文本字节数组
     * @param bean        章节数据（写入 bean.paragraphs 或 bean.extra）
     * @param encoding    文本编码
     * @param autoWidth   传给 ChapterLayout 的标志
     */
    public static void layoutBookText(byte[] textContent, Bean bean, TextEncoding encoding,
            boolean autoWidth) {
        // Missing input is logged and ignored, and the bean is left untouched in that case.
        if (textContent == null || bean == null || encoding == null) {
            ReaderUtil.logError("");
            return;
        }
        JNIUtil.b(textContent);
        // This runs before the page size check, so the early return below still happens after the
        // old content was cleared.
        bean.clearContent();
        try {
            // The usable text box is the content height less the header, and the content width
            // less the top inset.
            int pageHeight = PageLayout.getContentHeight() - PageLayout.getHeaderHeight();
            int pageWidth = PageLayout.getContentWidth() - PageLayout.getTopInset();
            // A box of zero or negative size would leave breakText nothing to fit, so layout stops
            // here.
            if (pageHeight <= 0 || pageWidth <= 0) {
                ReaderUtil.logError("" + pageWidth + "" + pageHeight);
                return;
            }
            // The punctuation arrays must exist before splitTextToWidth runs, because all of its
            // helpers read them.
            initCharSets();
            final ByteArrayInputStream bais = new ByteArrayInputStream(textContent);
            // readLine splits the decoded text at line terminators, so each source line becomes
            // one natural paragraph.
            final BufferedReader br = new BufferedReader(new InputStreamReader(bais, encoding.getCharset()));
            List<Paragraph> paragraphList = new ArrayList<>();
            // 正文行占用高度（非段末行 / 段末行）
            float checkHeightPerLine = PageLayout.lineHeight + PageLayout.indentSize;
            float checkHeightForLastLine = PageLayout.lineHeight + PageLayout.paragraphSpacing;
            // 行的上下留白（非段末 / 段末）
            float filledY = PageLayout.indentSize >> 1;
            float filledHeight = PageLayout.paragraphSpacing >> 1;
            // Half the width of a reference string drawn in each Paint. This is the amount each
            // punctuation mark on a line may be squeezed when the breaking helpers test whether
            // more text fits.
            float textLineFullLimit = PageLayout.bodyPaint.measureText("") / 2F;
            float titleLineFullLimit = PageLayout.titlePaint.measureText("") / 2F;
            // A null title produces no title lines, so body layout starts on the first page.
            String cacheTitle = bean.title == null ? "" : normalizeLine(bean.title);
            // The title uses number 1. Because the counter is incremented before each non-blank
            // body line, body paragraphs are numbered 2, 3 and so on.
            int paragraphIndex = 1;
            // 标题行占用高度（非末行 / 末行）
            float titleHeightPerLine = PageLayout.titleLineHeight + PageLayout.indentSize;
            float titleHeightForLastLine = PageLayout.titleLineHeight + PageLayout.paragraphSpacing;
            // In this mode every line goes into one ChapterLayout with a continuously growing y,
            // and no page splitting takes place.
            boolean landscape = PageLayout.isVerticalScrollMode();
            List<TextLine> lineList;
            float y;
            ChapterLayout mChapterLayout;
            if (landscape) {
                mChapterLayout = new ChapterLayout(bean.chapterId, autoWidth);
                lineList = new ArrayList<>();
                y = PageLayout.titleBaseline;
            } else {
                mChapterLayout = null;
                lineList = null;
                y = 0;
            }
            // Only paged mode uses this counter, to track how much height is left on the current
            // page.
            int remainingHeight = pageHeight;
            Paragraph paragraph = null;
            Paragraph lastParagraph = null;
            // A running character offset into the chapter. It is stored on each line and becomes
            // the startOffset of each new page.
            int startIndex = 0;
            float filledStartY = 0;
            boolean isFirstLine = true;
            // A long title wraps over several lines, and each pass cuts one line from the front of
            // cacheTitle.
            while (cacheTitle.length() > 0) {
                // Pages are created lazily, so a page is opened only when a line is about to be
                // placed on it, and an empty page is never added.
                if (!landscape && paragraph == null) {
                    paragraph = new Paragraph(bean.chapterId, paragraphList.size(), startIndex);
                    // A title page that would begin past offset 10 is logged, and title layout
                    // ends there; body layout still runs.
                    if (paragraph.startOffset > 10) {
                        ReaderUtil.logError("" + paragraph.chapterId + "" + bean.title);
                        break;
                    }
                    if (lastParagraph != null) {
                        lastParagraph.next = paragraph;
                        paragraph.previous = lastParagraph;
                    }
                    lineList = new ArrayList<>();
                    y = PageLayout.titleBaseline;
                    lastParagraph = paragraph;
                    // The first line on a page gets no top padding.
                    filledStartY = 0;
                }
                Pair<String, Boolean> serialLine = splitTextToWidth(PageLayout.titlePaint, cacheTitle, pageWidth,
                        titleLineFullLimit);
                String titleLine = serialLine.first;
                boolean hyphenated = serialLine.second;
                int lineLength = titleLine.length();
                cacheTitle = cacheTitle.substring(lineLength);
                // The last title line gets half the paragraph gap below it, and the other title
                // lines get half the line gap.
                float filledEndY = cacheTitle.length() == 0 ? filledHeight : filledY;
                lineList.add(new TextLine(true, titleLine, y, filledStartY, filledEndY, isFirstLine,
                        cacheTitle.length() == 0, startIndex, 1, hyphenated));
                startIndex += lineLength;
                // For example, a titleLineHeight of 60, indentSize of 10 and paragraphSpacing of
                // 30 give an advance of 70 for inner lines and 90 for the last line.
                float lineAdvance = cacheTitle.length() == 0 ? titleHeightForLastLine : titleHeightPerLine;
                y += lineAdvance;
                if (!landscape) {
                    // The cast drops the fraction after every line, so fractional advances add up
                    // to slightly less remaining height than exact arithmetic would give.
                    remainingHeight = (int) (remainingHeight - lineAdvance);
                    // The page closes when less than one title line height is left. For example,
                    // with a page height of 1000 and advances of 70, 14 lines leave 20, which is
                    // under 60, so the page closes and the next pass opens a new one.
                    if (remainingHeight < PageLayout.titleLineHeight) {
                        paragraph.lines = lineList.toArray(new TextLine[0]);
                        JNIUtil.a(paragraph.lines);
                        paragraphList.add(paragraph);
                        lineList.clear();
                        remainingHeight = pageHeight;
                        paragraph = null;
                    }
                }
                // Every title line after the first gets half the line gap above it.
                filledStartY = filledY;
                isFirstLine = false;
            }
            String lineText;
            while ((lineText = br.readLine()) != null) {
                final String normalizedLine = normalizeLine(lineText);
                // Blank lines are skipped. They use no paragraph number and no offset, so offsets
                // count only characters that were laid out.
                if (normalizedLine.equals("")) {
                    continue;
                }
                paragraphIndex++;
                lineText = normalizedLine;
                // The do-while loop appends exactly indentCharCount ideographic spaces. Because
                // normalizeLine has already turned every such space in the text into an ASCII
                // space, a leading one on a line can only be this prefix.
                if (PageLayout.indentCharCount > 0) {
                    StringBuilder builder = new StringBuilder();
                    int progress = PageLayout.indentCharCount;
                    do {
                        builder.append("\u3000");
                    } while (--progress > 0);
                    lineText = builder + normalizedLine;
                }
                // The first line of a paragraph gets half the paragraph gap above it, unless it
                // opens a new page, where the padding is reset to 0.
                filledStartY = filledHeight;
                isFirstLine = true;
                while (lineText.length() > 0) {
                    if (!landscape && paragraph == null) {
                        paragraph = new Paragraph(bean.chapterId, paragraphList.size(), startIndex);
                        // A page past offset 100000 is logged and this source line is abandoned.
                        // Because paragraph stays null, every later line hits the same check.
                        if (paragraph.startOffset > 100000) {
                            ReaderUtil.logError("" + paragraph.chapterId);
                            break;
                        }
                        if (lastParagraph != null) {
                            lastParagraph.next = paragraph;
                            paragraph.previous = lastParagraph;
                        }
                        lineList = new ArrayList<>();
                        // Body pages start at the body baseline rather than the title baseline.
                        y = PageLayout.lineBaseline;
                        lastParagraph = paragraph;
                        filledStartY = 0;
                    }
                    Pair<String, Boolean> serialLine = splitTextToWidth(PageLayout.bodyPaint, lineText,
                        pageWidth, textLineFullLimit);
                    String bodyLine = serialLine.first;
                    boolean hyphenated = serialLine.second;
                    int lineLength = bodyLine.length();
                    lineText = lineText.substring(lineLength);
                    // The padding below works the same way as for title lines, using the body
                    // gaps.
                    float filledEndY = lineText.length() == 0 ? filledHeight : filledY;
                    lineList.add(new TextLine(false, bodyLine, y, filledStartY, filledEndY, isFirstLine,
                            lineText.length() == 0, startIndex, paragraphIndex, hyphenated));
                    // 段首补入的前缀不计入原文偏移
                    startIndex += lineLength - (bodyLine.startsWith("\u3000")
                        ? PageLayout.indentCharCount
                        : 0);
                    // For example, a lineHeight of 40, indentSize of 10 and paragraphSpacing of 20
                    // give an advance of 50 for inner lines and 60 for the last line of a
                    // paragraph.
                    float lineAdvance = lineText.length() == 0 ? checkHeightForLastLine : checkHeightPerLine;
                    y += lineAdvance;
                    if (!landscape) {
                        remainingHeight = (int) (remainingHeight - lineAdvance);
                        // The page closes when less than one body line height is left.
                        if (remainingHeight < PageLayout.lineHeight) {
                            paragraph.lines = lineList.toArray(new TextLine[0]);
                            JNIUtil.a(paragraph.lines);
                            paragraphList.add(paragraph);
                            lineList.clear();
                            remainingHeight = pageHeight;
                            paragraph = null;
                        }
                    }
                    filledStartY = filledY;
                    isFirstLine = false;
                }
            }
            // In scroll mode the title and body lines together become one ChapterLayout stored in
            // bean.extra, and bean.paragraphs is not assigned.
            if (landscape) {
                mChapterLayout.setLines(lineList.toArray(new TextLine[0]));
                bean.extra = mChapterLayout;
            } else {
                // This flushes the last, partly filled page. paragraph is non-null here only if a
                // line was added since the last page closed.
                if (paragraph != null && lineList != null && lineList.size() > 0) {
                    paragraph.lines = lineList.toArray(new TextLine[0]);
                    JNIUtil.a(paragraph.lines);
                    paragraphList.add(paragraph);
                    lineList.clear();
                }
                // When no page was produced, bean.paragraphs is left as clearContent left it.
                if (paragraphList.size() > 0) {
                    bean.paragraphs = paragraphList.toArray(new Paragraph[0]);
                }
            }
        } catch (Exception e) {
            // Any exception, whether from reading or from layout, is only logged. Because pages
            // are assigned to the bean only at the end, pages built before the exception are not
            // stored.
            ReaderUtil.logInfo("" + e.getMessage());
        }
    }

    /**
     * 行规范化处理
     * <p>
     * 经 ReaderUtil.trimFullWidth 处理后，将全角空格替换为半角空格。
     *
     * @param line 原始行文本
     * @return 规范化后的文本
     */
    public static String normalizeLine(String line) {
        // null is returned as it is.
        if (line != null) {
            line = ReaderUtil.trimFullWidth(line);
            if (!TextUtils.isEmpty(line)) {
                // This replacement is what lets layoutBookText treat a leading U+3000 as its own
                // indent prefix.
                line = line.replaceAll(String.valueOf('　'), " "); // 全角空格替换成半角
            }
        }
        return line;
    }

    /**
     * 断行核心方法
     * <p>
     * 1. 先按宽度粗略截断，再做标点避头尾调整
     * 2. 再按字母串调整断点，未调整时按数字串调整
     *
     * @param textPaint     排版用 Paint
     * @param text          待切割文本
     * @param longestWidth  最大宽度限制
     * @param lineFullLimit 每个标点可压缩的宽度
     * @return Pair(切割结果, 是否需要加连字符)
     */
    public static Pair<String, Boolean> splitTextToWidth(
            Paint textPaint,
            String text, int longestWidth, float lineFullLimit) {
        // With measureForwards set to true, breakText returns how many leading characters fit
        // within longestWidth.
        int length = textPaint.breakText(text, true, longestWidth, null);
        String cuttedText = text.substring(0, length);
        // The punctuation step may add one or two characters to the line, or remove one or two
        // from its end.
        cuttedText = adjustLineEnd(text, cuttedText, textPaint, longestWidth, lineFullLimit);
        Pair<String, Boolean> result;
        result = splitAtBoundaryForward(text, cuttedText, textPaint, longestWidth, lineFullLimit);
        // The letter pass wins if it asks for a hyphen or changes the length. Otherwise the digit
        // pass runs on the same line, and its hyphen flag is always dropped.
        if (result.second || result.first.length() != cuttedText.length()) {
            return result;
        }
        // 字母串未做调整时按数字串重新处理
        result = splitAtBoundaryBackward(text, cuttedText, textPaint, longestWidth, lineFullLimit);
        return Pair.create(result.first, false);
    }

    /**
     * 按字母串调整断点
     *
     * @param text          原始文本
     * @param curText       当前行的结果
     * @param textPaint     textPaint
     * @param longestWidth  最大宽度
     * @param lineFullLimit 每个标点可压缩的宽度
     * @return Pair(断词结果, 是否需要连字符)
     */
    public static Pair<String, Boolean> splitAtBoundaryForward(
            @NonNull String text, @NonNull String curText,
            @NonNull Paint textPaint, int longestWidth, float lineFullLimit) {
        // Letter runs can end with a hyphen flag set.
        return splitAtBoundary(true, text, curText, textPaint, longestWidth, lineFullLimit);
    }

    /**
     * 按数字串调整断点
     *
     * @param text          原始文本
     * @param curText       当前行的结果
     * @param textPaint     textPaint
     * @param longestWidth  最大宽度
     * @param lineFullLimit 每个标点可压缩的宽度
     * @return Pair(断词结果, 是否需要连字符)
     */
    public static Pair<String, Boolean> splitAtBoundaryBackward(
            @NonNull String text, @NonNull String curText,
            @NonNull Paint textPaint, int longestWidth, float lineFullLimit) {
        // In the digit path splitAtBoundary never leaves the hyphen flag set.
        return splitAtBoundary(false, text, curText, textPaint, longestWidth, lineFullLimit);
    }

    /**
     * 调整断点，避免拆开跨行的字母串或数字串
     * <p>
     * isForward=true 按 ReaderUtil.isLetterAt 判断，
     * isForward=false 按 ReaderUtil.isDigitAt 判断。
     * 整串放得下则整串留在本行，串较短则整串移到下一行，否则按规则截断。
     *
     * @param isForward     是否按字母串处理
     * @param text          原始文本
     * @param curText       当前行的结果
     * @param textPaint     textPaint
     * @param longestWidth  最大宽度
     * @param lineFullLimit 每个标点可压缩的宽度
     * @return Pair(断词结果, 是否需要连字符)
     */
    public static Pair<String, Boolean> splitAtBoundary(
            boolean isForward,
            @NonNull String text,
            @NonNull String curText,
            @NonNull Paint textPaint,
            int longestWidth,
            float lineFullLimit) {
        String result = curText;
        boolean needDash = false;
        final int textLen = text.length();
        final int curLen = curText.length();
        // Nothing is changed when the line already takes all of the remaining text.
        if (textLen > curLen) {
            // The scan begins at the last character on the line. If that character does not match,
            // end stays at curLen - 1, the test below fails, and the line is returned unchanged.
            int start = curLen - 1;
            int end = start;
            // end 为串中最后一个匹配字符的位置
            for (int i = start; isForward ? ReaderUtil.isLetterAt(text, i) : ReaderUtil.isDigitAt(text, i); i++) {
                end = i;
            }
            // The run continues past the cut only when end has reached curLen or beyond.
            if (end >= curLen) {
                // start 为串的第一个字符位置
                while (isForward ? ReaderUtil.isLetterAt(text, start - 1) : ReaderUtil.isDigitAt(text,
                        start - 1)) {
                    start--;
                }
                // A hyphen is assumed until one of the cases below clears it.
                needDash = true;
                int cutIndex = curLen;
                // This is the character just after the run, or null when the run reaches the end
                // of the text.
                String lastOneChar = end < textLen - 1 ? text.substring(end + 1, end + 2) : null;
                boolean fitsWholeWord = false;
                // The whole-run fit is tried only when the line is narrower than the limit and the
                // character after the run is not in the constant set tested here.
                if (lastOneChar == null || !"".contains(lastOneChar)) {
                    float curFullWidth = textPaint.measureText(curText);
                    if (curFullWidth < longestWidth) {
                        // Measures the part of the run from curLen through end, that is, the part
                        // that would move up onto this line.
                        float leftExtraWidth = textPaint.measureText(text, curLen, end + 1);
                        if (curFullWidth + leftExtraWidth <= longestWidth) {
                            fitsWholeWord = true;
                        } else {
                            // 压缩本行标点后能否放下整串
                            int extraChars = countPunctuation(curText);
                            // A worked case: a longestWidth of 600, a line width of 580, one
                            // punctuation mark and a limit of 5 give 600 - 580 - 5 = 15, so a run
                            // remainder of 15 or less is accepted.
                            fitsWholeWord = extraChars > 0 && (longestWidth
                                    - curFullWidth
                                    - extraChars
                                    * lineFullLimit >= leftExtraWidth);
                        }
                    }
                }
                if (fitsWholeWord) {
                    // 整串留在本行
                    cutIndex = end + 1;
                    needDash = false;
                } else {
                    // This is the character before the run, or null when the run starts the text.
                    String firstOneChar = start != 0 ? text.substring(start - 1, start) : null;
                    // The run moves down when that character is not in the constant set and the
                    // part already on the line is narrow: under four squeeze amounts for letters,
                    // or under half the line width for digits. For example, a limit of 10 moves
                    // any letter part narrower than 40px.
                    boolean moveWordToNextLine = (firstOneChar == null || !"".contains(firstOneChar))
                            && textPaint.measureText(text, start, curLen)
                            < (isForward ? 4.0F * lineFullLimit : longestWidth / 2.0F);
                    if (moveWordToNextLine) {
                        // 整串移到下一行
                        cutIndex = start;
                        needDash = false;
                    } else if (isForward) {
                        // 留出连字符的位置
                        cutIndex--;
                    } else {
                        // Digit runs are split at the original cut without a hyphen.
                        needDash = false;
                    }
                }
                result = text.substring(0, cutIndex);
            }
        }
        return Pair.create(result, needDash);
    }

    /**
     * 标点避头尾处理
     * <p>
     * 根据行尾字符和后续字符决定把后续字符挤进本行，或把行尾字符移到下一行。
     *
     * @param text      原始文本
     * @param curText   当前行结果
     * @param textPaint textPaint
     * @param longestWidth  最大宽度
     * @param lineFullLimit 每个标点可压缩的宽度
     * @return 调整后的文本
     */
    public static String adjustLineEnd(
            @NonNull String text,
            @NonNull String curText,
            @NonNull Paint textPaint,
            int longestWidth, float lineFullLimit) {
        String result = curText;
        final int len = curText.length();
        final int textLen = text.length();
        // Lines that already hold all of the remaining text are returned unchanged.
        if (textLen > len) {
            // These are the last character on the line and the first character after the cut. The
            // membership tests against the fixed constants below choose the case.
            String curLastWord = curText.substring(len - 1);
            String nextFirstWord = text.substring(len, len + 1);

            boolean isCurrentClosing = "".contains(curLastWord);
            boolean isFollowingOpening = !isCurrentClosing && "".contains(nextFirstWord);

            // In the plain case the line grows by at most one character. That happens only when
            // needsBreakAdjust finds punctuation pairs on the line and neither the next character
            // nor the one after it is in the tested constants.
            if (!isCurrentClosing && !isFollowingOpening) {
                if (!"".contains(nextFirstWord) && needsBreakAdjust(curText)) {
                    String followingTwoChars = textLen > len + 1 ? text.substring(len + 1,
                            len + 2) : null;
                    if (followingTwoChars == null || !"".contains(followingTwoChars)) {
                        result = curText + nextFirstWord;
                    }
                }
                return result;
            }
            boolean nextIsOpening = "".contains(nextFirstWord);
            String followingTwoChars = textLen > len + 1 ? text.substring(len + 1, len + 2) : null;
            boolean isFollowingLast3Opening =
                    followingTwoChars != null && "".contains(followingTwoChars);
            // 需要挤进本行的后续字符数，0 表示不挤
            int moveLevel;
            if (!nextIsOpening && !isFollowingLast3Opening) {
                moveLevel = 1;
            } else if (followingTwoChars == null || !"".contains(followingTwoChars)) {
                String followingThreeChars = textLen > len + 2 ? text.substring(len + 2,
                        len + 3) : null;
                moveLevel = followingThreeChars != null && "".contains(followingThreeChars) ? 0 : 2;
            } else {
                moveLevel = 0;
            }

            boolean isOverFlow = moveLevel == 0;
            if (moveLevel > 0) {
                // The characters to be pulled are measured, and a punctuation character counts as
                // half its width. For example, a 30px mark followed by a 30px ordinary character
                // needs 15 + 30 = 45px.
                float followingWidth = textPaint.measureText(nextFirstWord);
                if (isLinePunctuation(nextFirstWord.charAt(0))) {
                    followingWidth /= 2.0F;
                }
                if (moveLevel > 1 && followingTwoChars != null) {
                    float following2Width = textPaint.measureText(followingTwoChars);
                    followingWidth += isLinePunctuation(followingTwoChars.charAt(0))
                        ? following2Width / 2.0F
                        : following2Width;
                }
                // This is the space left on the line.
                float cleanWidth = longestWidth - textPaint.measureText(curText);
                if (cleanWidth < followingWidth) {
                    // 压缩本行标点后仍放不下则视为溢出
                    int extraChars = countPunctuation(curText);
                    // For example, 10px of free space, one punctuation mark and a limit of 10 give
                    // 20px, which is at least a need of 15, so the characters are pulled up. With
                    // no punctuation on the line the pull fails.
                    if (extraChars == 0 || cleanWidth + extraChars * lineFullLimit < followingWidth) {
                        isOverFlow = true;
                    }
                }
            }
            // On overflow the line is shortened instead of extended.
            if (isOverFlow) {
                // 放不下时把行尾字符移到下一行
                if ("".contains(curLastWord)) {
                    // The second-to-last character is read only when the line has more than two
                    // characters. Two characters are dropped only when it is not in the tested
                    // constant; otherwise the line is returned unchanged.
                    String prePreWord = curText.length() > 2
                        ? curText.substring(curText.length() - 2, curText.length() - 1)
                        : null;
                    if (prePreWord != null && !"".contains(prePreWord)) {
                        result = curText.substring(0, len - 2);
                    }
                } else {
                    // Only the last character moves to the next line.
                    result = curText.substring(0, len - 1);
                }
            } else {
                // The returned line can measure wider than longestWidth, but only by an amount the
                // squeeze allowance checked above covers.
                result = moveLevel > 1 && followingTwoChars != null
                    ? curText + nextFirstWord + followingTwoChars
                    : curText + nextFirstWord;
            }
        }
        return result;
    }

    // ============================== 标点判断工具方法 ==============================

    /**
     * 检查文本中是否有开标点紧跟标点，或闭标点后紧跟标点
     *
     * @param text 文本
     * @return 存在返回 true，否则返回 false
     */
    public static boolean needsBreakAdjust(String text) {
        // null or empty text gives false. All tests read the static arrays, so before initCharSets
        // has run every test fails.
        if (!TextUtils.isEmpty(text)) {
            char[] src = text.toCharArray();
            int len = src.length;
            for (int i = 0; i < len; i++) {
                // 开标点前一个字符是标点
                if (i > 0 && isOpeningPunctuation(src[i]) && isLinePunctuation(src[i - 1])) {
                    return true;
                }
                // 闭标点后一个字符是标点
                if (i < len - 1 && isClosingPunctuation(src[i]) && isLinePunctuation(src[i + 1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 统计文本中的标点个数
     *
     * @param text 文本
     * @return 标点个数
     */
    public static int countPunctuation(String text) {
        // Counts characters found in any of the three arrays. For example, a line with two such
        // marks returns 2, which callers multiply by lineFullLimit to get a squeeze allowance.
        int count = 0;
        if (!TextUtils.isEmpty(text)) {
            for (char c : text.toCharArray()) {
                if (isLinePunctuation(c)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 检查是否为开标点
     *
     * @param c 待检测字符
     * @return true 表示该字符在开标点字符集中
     */
    public static boolean isOpeningPunctuation(char c) {
        // This is a linear scan of the array, and a null array gives false.
        if (openingPunctuation != null) {
            for (char opening : openingPunctuation) {
                if (opening == c) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查是否为闭标点
     *
     * @param c 待检测字符
     * @return true 表示该字符在闭标点字符集中
     */
    public static boolean isClosingPunctuation(char c) {
        if (closingPunctuation != null) {
            for (char closing : closingPunctuation) {
                if (closing == c) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查是否为窄标点或闭标点
     *
     * @param word 待检测字符
     * @return true 表示为窄标点或闭标点
     */
    public static boolean isLineEndForbidden(char word) {
        // The narrow array is checked first, then the closing array.
        if (narrowPunctuation != null) {
            for (char narrow : narrowPunctuation) {
                if (narrow == word) {
                    return true;
                }
            }
        }
        return isClosingPunctuation(word);
    }

    /**
     * 检查是否为开标点
     *
     * @param word 待检测字符
     * @return true 表示为开标点
     */
    public static boolean isLineStartForbidden(char word) {
        return isOpeningPunctuation(word);
    }

    /**
     * 检查是否为任一类标点
     *
     * @param word 待检测字符
     * @return true 表示为标点
     */
    public static boolean isLinePunctuation(char word) {
        // True for any character in one of the three arrays.
        return isLineEndForbidden(word) || isLineStartForbidden(word);
    }

    // ============================== 页面文本提取 ==============================

    /**
     * 获取当前页面的文本内容（从起始行遍历到结束行，遇到新的段首行时停止）
     * <p>
     * 横屏模式遍历 ChapterLayout.lines，
     * 竖屏模式遍历 Paragraph.lines。
     *
     * @param readEngine2 阅读引擎
     * @return 当前页面文本
     */
    public static String getCurrentPageText(ReadEngine2 readEngine2) {
        StringBuilder sb = new StringBuilder();
        TextLine[] lines = null;
        int start = 0;
        int end = -1;
        // Scroll mode takes the range from startIndex to endIndex of the current ChapterLayout.
        // Paged mode takes every line of the current page.
        if (PageLayout.isVerticalScrollMode()) {
            final ChapterLayout chapter = readEngine2.pageHelper.getPageEngine()
                    .getCurrentPage();
            if (chapter != null) {
                lines = chapter.lines;
                start = chapter.startIndex;
                end = chapter.endIndex;
            }
        } else {
            // 竖屏
            final Paragraph para = readEngine2.pageHelper.getCurrentPage();
            if (para != null) {
                lines = para.lines;
                // 最后一行的索引
                end = lines != null ? lines.length - 1 : 0;
            }
        }
        // The bounds check means an out-of-range or null set of lines returns an empty result
        // rather than throwing.
        if (lines != null && start >= 0 && start <= end && end < lines.length) {
            for (int i = start; i <= end; i++) {
                TextLine tl = lines[i];
                // The first line is always taken, even when it is flagged indented. Collection
                // stops at the next flagged line, so the text runs up to that line.
                if (tl.indented && sb.length() > 0) {
                    // 遇到下一段起点停止遍历
                    break;
                }
                sb.append(tl.getDisplayText());
            }
        }
        return sb.toString();
    }

    /**
     * 从当前页面提取指定长度的文本内容
     * <p>
     * 横屏模式从 ChapterLayout.lines 提取，
     * 竖屏模式从 Paragraph.lines 提取。
     *
     * @param engine      阅读引擎
     * @param maxLength   文本最大长度
     * @return 提取的文本
     */
    public static String getPageTextAt(ReadEngine2 engine, int maxLength) {
        // Only one of the two sources is fetched, and the other stays null. Passing false skips
        // lines flagged vertical.
        boolean landscape = PageLayout.isVerticalScrollMode();
        ChapterLayout chapter = null;
        Paragraph para = null;
        if (landscape) {
            chapter = engine.pageHelper.getPageEngine().getCurrentPage();
        } else {
            para = engine.pageHelper.getCurrentPage();
        }
        return extractText(para, chapter, maxLength, false);
    }

    /**
     * 通用文本提取（拼接 TextLine 的显示文本）
     * <p>
     * 文本被截断或后面还有内容时追加结尾标记。
     *
     * @param para            自然段（竖屏模式使用）
     * @param chapter         章节排版（横屏模式使用，优先处理）
     * @param maxLength       文本最大长度
     * @param includeVertical 是否包含 vertical 行
     * @return 提取的文本
     */
    public static String extractText(
            Paragraph para, ChapterLayout chapter,
            int maxLength, boolean includeVertical) {
        // A zero or negative maxLength still allows one character.
        int visibleSize = Math.max(1, maxLength);
        StringBuilder sb = new StringBuilder(visibleSize);

        TextLine[] lines = null;
        int start, end;
        // If both sources are given, the chapter wins.
        if (chapter != null) {
            lines = chapter.lines;
            start = chapter.startIndex;
            end = chapter.endIndex;
        } else {
            // 竖屏
            if (para != null) {
                lines = para.lines;
                // 最后一行的索引
                end = lines == null ? 0 : lines.length - 1;
                start = 0;
            } else {
                end = -1;
                start = 0;
            }
        }
        // An empty result is returned when there are no lines or the range is invalid.
        if (lines == null || start < 0 || start > end || end >= lines.length) {
            return sb.toString();
        }
        boolean isTruncated = false;
        for (int i = start; i <= end; i++) {
            TextLine tl = lines[i];
            if (visibleSize < 1) {
                break;
            }
            if (includeVertical || !tl.vertical) {
                String text = tl.getDisplayText();
                if (!TextUtils.isEmpty(text)) {
                    // For example, with a budget of 10 and lines of 6 and 8 characters, the first
                    // line is appended whole, leaving 4, and the second is cut to 4 characters and
                    // marked truncated.
                    if (text.length() > visibleSize) {
                        sb.append(text.substring(0, visibleSize));
                        isTruncated = true;
                        break;
                    }
                    sb.append(text);
                    visibleSize -= text.length();
                }
            }
        }
        if (!isTruncated) {
            // Even without a cut, the text is treated as truncated when more chapter lines follow
            // end, or when the next page has lines.
            if (chapter != null && end < lines.length - 1) {
                isTruncated = true;
            } else if (para != null && para.next != null && para.next.hasLines()) {
                isTruncated = true;
            }
        }
        if (isTruncated) {
            // A fixed end marker is appended whenever the text was cut or more content follows.
            sb.append("");
        }
        return sb.toString();
    }

    // ============================== 分页位置计算 ==============================

    /**
     * 查找自然段首行或末行所在 Paragraph 的 startOffset
     *
     * @param bean            章节数据
     * @param finalStartIndex 自然段序号
     * @param endsParagraph   true 查找段首行，false 查找段末行
     * @return 对应的 startOffset，未找到返回 Integer.MAX_VALUE
     */
    public static int findLineOfPosition(Bean bean, int finalStartIndex, boolean endsParagraph) {
        // Integer.MAX_VALUE doubles as the not-found result.
        if ((bean == null || !bean.hasContent())) {
            return Integer.MAX_VALUE;
        }
        for (Paragraph paragraph : bean.paragraphs) {
            for (TextLine line : paragraph.lines) {
                // When the flag is true the indented flag is matched, and when it is false the
                // paragraph-end flag is matched. For example, paragraph 5 spread over pages 3 and
                // 4 gives page 3's offset for true and page 4's offset for false.
                if (line.paragraphIndex == finalStartIndex
                        && ((endsParagraph && line.indented)
                        || (!endsParagraph && line.endsParagraph))) {
                    return paragraph.startOffset;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 查找章节位置所在的 Paragraph
     * <p>
     * 0 返回第一个，Integer.MAX_VALUE 返回最后一个之后的 Paragraph（没有则返回最后一个）。
     *
     * @param bean          章节数据
     * @param start         章节位置
     * @param endsParagraph 取末尾时是否再向后多取一个
     * @return 匹配的 Paragraph，未找到返回 null
     */
    public static Paragraph findLineForOffset(Bean bean, int start, boolean endsParagraph) {
        // A null bean, a bean without content, or a negative offset gives null.
        if (bean == null || !bean.hasContent() || start < 0) {
            return null;
        }
        // Offset 0 returns the first page without checking any range.
        if (start == 0) {
            return bean.paragraphs[0];
        }
        final Paragraph result;
        if (start == Integer.MAX_VALUE) { // 取最后的目标
            result = bean.paragraphs[bean.paragraphs.length - 1];
            if (endsParagraph) {
                // The code leaves the array only by following next links. With endsParagraph true
                // it tries to go two pages ahead, and otherwise one, falling back to the last
                // page.
                if (result.next != null && result.next.next != null) {
                    return result.next.next;
                }
            }
            return result.next != null ? result.next : result;
        }
        // A linear scan over inclusive ranges, where the first matching page wins.
        for (Paragraph curParagraph : bean.paragraphs) {
            if (start >= curParagraph.startOffset && start <= curParagraph.getEndOffset()) {
                return curParagraph;
            }
        }
        return null;
    }

    /**
     * 判断章节位置是否位于指定 Paragraph 内
     *
     * @param sourceLine      Paragraph
     * @param finalStartIndex 章节位置
     * @return true 表示位置在该 Paragraph 范围内
     */
    public static boolean isOffsetInLine(Paragraph sourceLine, int finalStartIndex) {
        // The range end comes from getLineEndOffset, not Paragraph.getEndOffset.
        return sourceLine != null
            && finalStartIndex >= 0
            && finalStartIndex >= sourceLine.startOffset
            && finalStartIndex <= getLineEndOffset(sourceLine);
    }

    /**
     * 获取 Paragraph 的结束字符偏移
     * <p>
     * 有 next 时返回 next.startOffset - 1，
     * next 为 null 时返回 MAX_VALUE（表示到章节末尾）。
     *
     * @param paragraph Paragraph
     * @return 结束字符偏移，null 返回 -1
     */
    public static int getLineEndOffset(Paragraph paragraph) {
        // For example, a page starting at 100 whose next page starts at 250 ends at 249.
        return paragraph != null
            ? (paragraph.next != null ? (paragraph.next.startOffset - 1)
                : Integer.MAX_VALUE)
                : -1;
    }

    /**
     * 取分隔后的第三个数字字段
     *
     * @param log 待解析的字符串
     * @return 第三个字段值，解析失败返回 0
     */
    public static int parseThirdField(String log) {
        // parseDigitFields guarantees at least four fields, so index 2 always exists. For example,
        // "3#7#12#40" gives 12, and null input gives 0.
        int[] split = parseDigitFields(log);
        return split != null ? split[2] : 0;
    }

    /**
     * 取分隔后的第二个数字字段
     *
     * @param log 待解析的字符串
     * @return 第二个字段值，解析失败返回 -1
     */
    public static int parseSecondField(String log) {
        // For example, "3#7#12#40" gives 7, and a failed parse gives -1.
        int[] split = parseDigitFields(log);
        return split != null ? split[1] : -1;
    }

    /**
     * 分隔字符串并把每段解析为整数
     *
     * @param log 待解析的字符串
     * @return 各字段的整数值，为空或字段少于 4 个时返回 null
     */
    public static int[] parseDigitFields(String log) {
        if (TextUtils.isEmpty(log)) {
            return null;
        }
        // String.split drops trailing empty fields, so "1#2#3#" yields three fields and returns
        // null.
        String[] split = log.split("#");
        try {
            if (split.length >= 4) {
                int[] res = new int[split.length];
                for (int i = 0, length = split.length; i < length; i++) {
                    // A field that does not parse becomes 0. For example, "1#x#3#4" gives [1, 0,
                    // 3, 4].
                    res[i] = ReaderUtil.parseIntOrDefault(split[i], 0);
                }
                return res;
            }
        } catch (Exception e) {
        }
        return null;
    }

    // ============================== 工具方法 ==============================

    /**
     * 按类型取对应的标记字符串
     *
     * @param type 类型
     * @return 标记字符串
     */
    public static String getIndentLabel(int type) {
        // Type codes 1 to 5, 11 and 12 each map to a fixed constant, and any other code gets the
        // default.
        switch (type) {
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            case 4:
                return "";
            case 5:
                return "";
            case 11:
                return "";
            case 12:
                return "";
            default:
                return "";
        }
    }

    /**
     * 构建位置 key 字符串
     * <p>
     * 依次拼接各字段，lineIndex 大于 0 时才追加。
     *
     * @param index          第一个字段
     * @param pageIndex      第二个字段
     * @param scrollInPage   第三个字段
     * @param offsetInScroll 第四个字段
     * @param lineIndex      可选的第五个字段
     * @return 位置 key 字符串
     */
    public static String buildPositionKey(
            int index,
            int pageIndex, int scrollInPage, int offsetInScroll, int lineIndex) {
        // For example, (3, 7, 12, 40, 0) gives "3#7#12#40", and a lineIndex of 5 adds "#5". Either
        // form parses back through parseDigitFields.
        return new StringBuilder().append(index).append("#").append(pageIndex).append("#").append(scrollInPage)
                .append("#").append(offsetInScroll)
                .append(lineIndex > 0 ? "#" + lineIndex : "").toString();
    }
}
