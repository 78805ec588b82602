/*
 * Lays out and draws a read-only block of text with optional tappable links, wrapping it by hand
 * into Line objects rather than using a text layout. setText turns the input into a Spanned, with
 * link tags parsed into LinkSpan ranges by LinkTagHandler. layoutLines then breaks each
 * newline-separated paragraph into lines, and each line holds Segments that carry an x offset,
 * their text and, for link runs, a span and an optional leading icon. Text, padding and
 * measured-width changes all re-run layout, and every pass ends in updateVisibleRange, which picks
 * the window of lines that onDraw and hitLink walk and the vertical shift that puts the first of
 * them at the top padding. setSelection only moves that window and does not re-wrap.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.permission.AppRouter;
import app.reading.helper.ReadingUiHelper;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

import app.theme.NightModeAware;

/**
 * 可展开的文本展示。
 * 默认显示全部文本，可通过{@link #setSelection(int, int)}设置可见文本的起始-末尾行。
 * 关键点：
 * 1、根据文本内容裁剪文本，确定每一行的起始结束索引。
 * 2、根据宽度和文本内容，动态计算文本段落(Line)中显示的文本片(Segment)。
 */
public class SpreadTextView extends View implements NightModeAware {

    /**
     * 不能出现在行尾的字符
     */
    public static final String OPEN_PUNCTUATION =
            "$([{￡￥·‘“〈《「『【〔〖〝﹙﹛﹝＄（．［｛￡￥";

    /**
     * 不能出现在行首的字符
     */
    public static final String CLOSE_PUNCTUATION =
            "!%),.:;>?]}¢¨°·ˇˉ―‖’”…‰′″›℃∶、。〃〉》」』】〕〗〞︶︺︾﹀﹄﹚﹜﹞！＂％＇），．：；？］｀｜｝～￠";

    /**
     * 文本内容
     */
    public Spanned text;

    /**
     * 普通字符绘制画笔
     */
    public Paint textPaint;

    /**
     * 链接字体绘制画笔
     */
    public Paint linkPaint;

    /**
     * Icon drawn before the first character of each link and tinted with the link color; it is
     * created on the first layout that meets a link, with linkIconSize used as both its width and
     * height.
     */
    public Drawable linkIcon;
    public int linkIconSize;

    /**
     * 当前可见范围，
     * 0:start 1:end 2:top
     */
    public int[] visibleRange;

    /**
     * 文本内容裁剪、布局完成后的单行集合
     */
    public Line[] lines;

    /**
     * 可见的起始行，如果不设置就显示全部文本
     */
    public int selStart;

    /**
     * 可见的末尾行，如果不设置就显示全部文本
     */
    public int selEnd;

    /**
     * Last width seen in onLayout; layoutLines subtracts the horizontal padding from it, and while
     * it is 0 no lines are produced.
     */
    public int width;

    /**
     * 行间距
     */
    public int lineSpacing;

    /**
     * 文本起始位置偏移
     */
    public float ascentOffset;

    /**
     * 精准的行高
     */
    public float lineHeight;

    /**
     * Selects the text and link colors, and setNightMode compares against it so that repeating the
     * same mode does nothing.
     */
    public boolean nightMode;

    public SpreadTextView(Context context) {
        super(context);
        initPaint();
    }

    public SpreadTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SpreadTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public SpreadTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * Shared by every constructor: a selection of -1 means all lines are shown, and the font
     * metrics give the first baseline's distance below the top (ascent is negative, so it is
     * negated) and the exact line height used by all layout and hit math.
     */
    private void initPaint() {
        selStart = -1;
        selEnd = -1;
        lineSpacing = AppConstants.DP_6;
        int fontSize = AppConstants.TEXT_SIZE_NORMAL_1;
        visibleRange = new int[3];
        nightMode = ReadingUiHelper.isNightMode();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(getTextColor());
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        ascentOffset = -fontMetrics.ascent;
        lineHeight = fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * Rebuilds lines from text and the padded width. Without any LinkSpan, each paragraph is cut
     * with Paint.breakText into one-segment lines; with links, every character is measured and
     * placed so a line can switch between plain and link paint. Either path leaves lines null when
     * a character cannot fit at all, and every exit calls updateVisibleRange so the window matches
     * the new lines.
     */
    private void layoutLines() {
        int width = this.width - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || text == null) {
            lines = null;
            updateVisibleRange();
            return;
        }
        List<Line> lines = new ArrayList<>();
        LinkSpan[] spans = text.getSpans(0, text.length(), LinkSpan.class);
        boolean hasLink = spans != null && spans.length > 0;
        // The link paint and icon are built once and reused; later color changes come from
        // setNightMode.
        if (hasLink && linkPaint == null) {
            int color = getLinkColor();
            linkPaint = new Paint();
            linkPaint.setAntiAlias(true);
            linkPaint.setTextSize(textPaint.getTextSize());
            linkPaint.setColor(color);
            linkIconSize = AppConstants.DP_18;
            linkIcon = ImageUtil.getVectorDrawable(R.drawable.ic_link).mutate();
            linkIcon.setTint(color);
        }
        // split drops trailing empty strings, and empty paragraphs are skipped without advancing
        // y, so blank lines add no vertical gap.
        String[] paragraphs = text.toString().split("\n");
        float y = 0;
        // Character offset of each paragraph in text. It advances by the paragraph length plus one
        // separator character. Empty paragraphs advance it by their separator only.
        int textStart = -2;
        for (String p : paragraphs) {
            if (p.length() == 0) {
                textStart++;
                continue;
            }
            if (hasLink) {
                // For "ab\n\ncd", "ab" starts at 0 (-2+2) and ends at 1, the empty paragraph moves
                // textStart to 2, and "cd" starts at 4, its real index in text.
                textStart = textStart + 2;
                int textEnd = textStart + p.length() - 1;
                y = nextLineTop(y);
                Line line = new Line(y);
                lines.add(line);
                char[] chars = p.toCharArray();
                LinkSpan[] charSpans = new LinkSpan[chars.length];
                float[] charWidths = new float[chars.length];
                // Each character's span is found by scanning all spans with an inclusive end; the
                // first character of a span is widened by linkIconSize so the icon gets room in
                // the wrap math.
                for (int i = 0, count = chars.length; i < count; i++) {
                    LinkSpan span = null;
                    for (LinkSpan s : spans) {
                        if (textStart + i >= s.start && textStart + i <= s.end) {
                            span = s;
                            break;
                        }
                    }
                    charSpans[i] = span;
                    boolean hasIcon = span != null && textStart + i == span.start;
                    charWidths[i] = textPaint.measureText(String.valueOf(chars[i])) + (hasIcon ? linkIconSize : 0);
                }
                // segmentW is the running width of the whole current line, not just of the
                // segment, so a segment's left and right are x offsets from the line start;
                // segmentChar is where the open segment's text begins in p.
                float segmentW = 0;
                int segmentChar = 0;
                Segment segment = null;
                for (int i = 0, count = chars.length; i < count; i++) {
                    LinkSpan span = charSpans[i];
                    boolean hasIcon = span != null && textStart + i == span.start;
                    if (segment == null) {
                        segment = new Segment(span, hasIcon, 0);
                        line.addSegment(segment);
                    }
                    //避免开启标点留在行尾、闭合标点出现在行首
                    boolean newLine = i < chars.length - 1 && (segmentW + charWidths[i]) <= width && (segmentW + charWidths[i] + charWidths[i + 1]) > width &&
                            ((OPEN_PUNCTUATION.contains(String.valueOf(chars[i])) ||
                                    CLOSE_PUNCTUATION.contains(String.valueOf(chars[i + 1]))));

                    if (!newLine) {
                        newLine = segmentW + charWidths[i] > width;
                    }
                    if (newLine) {
                        // A segmentW of 0 means the current line is still empty, so another break
                        // cannot help; layout is abandoned and onDraw then draws nothing.
                        if (segmentW == 0) {
                            //单个字符宽度超过了可用宽度
                            this.lines = null;
                            updateVisibleRange();
                            return;
                        } else {
                            // Closes the open segment just before character i, which becomes the
                            // first character of the new line, so the running width restarts at
                            // that character's own width.
                            segment.setText(p.substring(segmentChar, i), segmentW);
                            segmentW = charWidths[i];
                            segmentChar = i;
                        }
                        //新行从左边开始画
                        y = nextLineTop(y);
                        line = new Line(y);
                        lines.add(line);
                        // The new line's first segment takes the current character's span and icon
                        // flag and starts at x 0.
                        segment = new Segment(span, hasIcon, 0);
                        line.addSegment(segment);
                    } else if (!segment.matchesSpan(span)) {
                        segment.setText(p.substring(segmentChar, i), segmentW);
                        segment = new Segment(span, hasIcon, segmentW);
                        line.addSegment(segment);
                        segmentW += charWidths[i];
                        segmentChar = i;
                    } else {
                        segmentW += charWidths[i];
                    }
                    // The last character has no later step to close its segment, so it is closed
                    // here with the text up to the paragraph's end.
                    if (i == (chars.length - 1)) {
                        segment.setText(p.substring(segmentChar, i + 1), segmentW);
                    }
                }
                //加上换行符
                textStart = textEnd;

            } else {
                while (p.length() > 0) {
                    // breakText returns how many leading characters fit in width; 0 means even the
                    // first character is too wide, which ends layout with no lines.
                    int charCount = textPaint.breakText(p, true, width, null);
                    if (charCount < 1) {
                        this.lines = null;
                        updateVisibleRange();
                        return;
                    }
                    String lineText = p.substring(0, charCount);
                    // Pulls the break back one character when it would leave opening punctuation
                    // at a line end or put closing punctuation at the next line's start; charCount
                    // > 1 keeps at least one character, so the loop always advances.
                    if (p.length() > charCount && charCount > 1) {
                        String lastChar = lineText.substring(charCount - 1);
                        String nextChar = p.substring(charCount, charCount + 1);
                        //避免开启标点留在行尾、闭合标点出现在行首
                        if (OPEN_PUNCTUATION.contains(lastChar) || CLOSE_PUNCTUATION.contains(nextChar)) {
                            lineText = p.substring(0, charCount - 1);
                            charCount = charCount - 1;
                        }
                    }
                    y = nextLineTop(y);
                    Line line = new Line(y);
                    line.addSegment(new Segment(lineText));
                    lines.add(line);
                    p = p.substring(charCount);
                }
            }
        }
        this.lines = lines.toArray(new Line[0]);
        updateVisibleRange();
    }

    /**
     * A y of 0 marks the first line, whose baseline sits ascentOffset below the top; each later
     * baseline is lineHeight plus lineSpacing lower. With ascentOffset 30, lineHeight 38 and
     * lineSpacing 6, the baselines are 30, 74 and 118.
     */
    private float nextLineTop(float y) {
        return y == 0 ? ascentOffset : y + lineHeight + lineSpacing;
    }

    /**
     * 根据{@link #selStart} {@link #selEnd} 计算可见行范围，结果写入{@link #visibleRange}
     */
    private void updateVisibleRange() {
        // Falls back to all lines when no selection is set, the selection is reversed, or selEnd
        // is past the last line; with no lines the end is -1, so loops over 0..-1 draw and hit
        // nothing.
        if (selStart < 0 || selEnd < selStart || lines == null || lines.length <= selEnd) {
            visibleRange[0] = 0;
            visibleRange[1] = (lines == null || lines.length <= 0) ? -1 : lines.length - 1;
        } else {
            visibleRange[0] = selStart;
            visibleRange[1] = selEnd;
        }
        // The shift moves the content up by the height of the skipped lines so that selStart sits
        // at the top padding; selStart 3, lineHeight 40, lineSpacing 6 and paddingTop 10 give 10 -
        // 138 = -128.
        if (visibleRange[0] > 0) {
            visibleRange[2] = getPaddingTop() - (int) ((lineHeight + lineSpacing) * visibleRange[0]);
        } else {
            visibleRange[2] = getPaddingTop();
        }
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // An unchanged mode returns false and triggers no repaint.
        if (nightMode == isNightMode) {
            return false;
        }
        nightMode = isNightMode;
        textPaint.setColor(getTextColor());
        // The link paint and icon exist only after a layout has met a link; until then only the
        // text color changes, and they take their color from nightMode when created.
        if (linkPaint != null && linkIcon != null) {
            int color = getLinkColor();
            linkPaint.setColor(color);
            linkIcon.setTint(color);
        }
        invalidate();
        return true;
    }

    private int getLinkColor() {
        return ResourceUtil.getColor(nightMode ? R.color.Reading_Bg_HighLightD_night : R.color.Reading_Bg_HighLightD);
    }

    private int getTextColor() {
        return ResourceUtil.getColor(nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
    }

    /**
     * @return 可见行内容的高度（含上下内边距）
     */
    public int getContentHeight() {
        // For the empty range 0..-1 the count is 0 and only the padding remains; three lines with
        // lineHeight 40 and lineSpacing 6 give 3*40 + 2*6 = 132 plus padding.
        int lineCount = visibleRange[1] - visibleRange[0] + 1;
        int height = lineCount > 0 ? (int) (lineCount * lineHeight + (lineCount - 1) * lineSpacing) : 0;
        height += (getPaddingTop() + getPaddingBottom());
        return height;
    }

    public int getLineCount() {
        // Reports 1 even when there are no lines.
        return lines != null && lines.length > 0 ? lines.length : 1;
    }

    /**
     * @return 每一行累计到该行底部的高度（含上下内边距）
     */
    public int[] getLineTops() {
        // Both paddings are counted up front, so each entry is line i's running bottom plus the
        // bottom padding, with the line height truncated to int. Paddings of 20, lineHeight 40.5
        // and lineSpacing 6 give 60, 106, 152; with no lines a single padding-only entry is
        // returned.
        int top = getPaddingTop() + getPaddingBottom();
        if (lines == null || lines.length <= 0) {
            return new int[]{top};
        }

        int[] tops = new int[lines.length];
        int textHeight = (int) lineHeight;
        for (int i = 0, count = lines.length; i < count; i++) {
            tops[i] = top + textHeight;
            top = top + textHeight + lineSpacing;
        }
        return tops;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Only lines inside visibleRange are drawn, and each segment adds the shift in
        // visibleRange[2] itself.
        if (lines != null && lines.length > 0) {
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                lines[i].draw(canvas);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a width change triggers a re-wrap; text set before the first layout had width 0 and
        // gets its lines here.
        if (width != getWidth()) {
            width = getWidth();
            layoutLines();
        }
    }

    /**
     * 内容点击事件坐标分发，命中链接时打开链接
     *
     * @return 是否命中了链接
     */
    public boolean hitLink(int x, int y) {
        // Lines are tested in order and the first hit wins; the hit also opens the link inside
        // Segment.hitTest.
        if (lines != null && lines.length > 0) {
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                if (lines[i].hitTest(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置文本内容，包含&lt;/link&gt;标签时解析其中的链接
     */
    public void setText(String text) {
        // Empty input clears text, and layoutLines then sets lines to null.
        if (TextUtils.isEmpty(text)) {
            this.text = null;
        } else if (text.contains("</link>")) {
            text = text.replace("\n", "<br/>");
            this.text = Html.fromHtml(text, null, new LinkTagHandler());
        } else {
            this.text = new SpannedString(text);
        }
        layoutLines();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The usable width depends on the padding, so lines are wrapped again.
        layoutLines();
    }

    /**
     * Changes only which already-wrapped lines are shown and the vertical shift; out-of-range
     * values make updateVisibleRange show all lines.
     */
    public void setSelection(int selStart, int selEnd) {
        if (selStart == this.selStart && selEnd == this.selEnd) {
            //完全匹配的不重复刷新
            return;
        }
        this.selStart = selStart;
        this.selEnd = selEnd;
        updateVisibleRange();
        invalidate();
    }

    /**
     * 一行文本，由若干文本片段组成
     */
    public class Line {

        public final float x;
        public final int y;
        public final List<Segment> segments = new ArrayList<>();

        /**
         * x holds the baseline passed in, and y holds the top of a link icon centered on the line:
         * baseline minus ascentOffset is the line top, plus half the line height minus half the
         * icon size. Baseline 74, ascentOffset 30, lineHeight 38 and icon 18 give 44 + 19 - 9 =
         * 54. Before any link is seen, linkIconSize is 0 and y is the line's middle. Neither value
         * includes the visible-range shift.
         */
        public Line(float y) {
            this.x = y;
            this.y = (int) ((x - ascentOffset) + lineHeight / 2 - linkIconSize / 2.0F);
        }

        public void addSegment(Segment segment) {
            segments.add(segment);
        }

        public void draw(Canvas canvas) {
            for (Segment segment : segments) {
                segment.draw(canvas, x, y);
            }
        }

        public boolean hitTest(int x, int y) {
            for (Segment segment : segments) {
                // Passes the baseline so each segment can work out the line top.
                if (segment.hitTest(x, y, this.x)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A run of one line with a single span or none; left and right are x offsets from the line
     * start before padding, and right is set only when setText closes the segment.
     */
    public class Segment {

        public LinkSpan span;
        public boolean hasIcon;
        public final float left;
        public String text;
        public float right;

        /**
         * Used by the no-link path: the whole line as one segment at x 0 with no span, so it never
         * reports a hit.
         */
        public Segment(String text) {
            this.text = text == null ? "" : text;
            this.left = 0;
        }

        public Segment(LinkSpan span, boolean hasIcon, float left) {
            this.span = span;
            // The icon flag is dropped when there is no span.
            this.hasIcon = hasIcon && span != null;
            this.left = left;
        }

        public boolean matchesSpan(LinkSpan span) {
            return this.span == span;
        }

        public void draw(Canvas canvas, float x, int y) {
            // Adds the left padding and the visible-range shift; when the segment starts a link,
            // the icon is drawn at its left edge and the text follows it, matching the width
            // reserved in layoutLines.
            float left = this.left + getPaddingLeft();
            int top = visibleRange[2];
            if (hasIcon && linkIcon != null) {
                linkIcon.setBounds((int) left, y + top, (int) left + linkIconSize, y + top + linkIconSize);
                linkIcon.draw(canvas);
                left += linkIconSize;
            }
            Paint paint;
            if (span != null && linkPaint != null) {
                paint = linkPaint;
            } else {
                paint = textPaint;
            }
            // x is the line's baseline, passed in from Line.draw.
            canvas.drawText(text, left, x + top, paint);
        }

        /**
         * 单个文本片段的点击事件处理
         *
         * @param top 所在行的基线位置
         * @return 是否命中了链接
         */
        public boolean hitTest(int x, int y, float top) {
            if (span == null) {
                //此片段不是链接
                return false;
            }
            // Tests against the segment's padded x range, which includes the icon.
            if (x < getPaddingLeft() + left || x > getPaddingLeft() + right) {
                return false;
            }
            // expectTop is the on-screen line top, rebuilt from the baseline and the shift; the
            // band is widened by lineSpacing above and below, so a tap in the gap between two
            // lines falls in both bands.
            float expectTop = top + visibleRange[2] - ascentOffset;
            if (y < expectTop - lineSpacing || y > expectTop + lineHeight + lineSpacing) {
                return false;
            }
            // A hit opens the span's url right here, so hitTest both tests and acts.
            AppRouter.jump(span.url);
            return true;
        }

        public void setText(String text, float right) {
            this.text = text == null ? "" : text;
            this.right = right;
        }
    }

    /**
     * start and end are character indexes into text, both inclusive, and layoutLines compares them
     * directly with character positions.
     */
    public static class LinkSpan {

        public String url;
        public int start;
        public int end;

        public LinkSpan(String url, int start, int end) {
            this.url = url;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Lets Html.fromHtml handle the custom link tag: on its opening tag the content attribute is
     * inserted as text and covered by a LinkSpan that carries the url attribute.
     */
    public static class LinkTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Closing tags and other tags are ignored, and a link tag lacking content or url adds
            // nothing.
            if (opening) {
                if (tag.equalsIgnoreCase("link")) {
                    int start = output.length();
                    Map<String, String> map = readAttributes(xmlReader);
                    String url = map.get("url");
                    String content = map.get("content");
                    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)) {
                        output.insert(start, content);
                        // end is inclusive, hence the -1 here and the +1 when the span is set: 4
                        // characters inserted at 10 give start 10, end 13 and a span over 10..14.
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge
                        // outside the span.
                        int end = content.length() + start - 1;
                        output.setSpan(new LinkSpan(url, start, end), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        /**
         * handleTag receives no attribute object, so this reaches by reflection into the parser's
         * private fields: the element just opened, its attribute set, and that set's backing array
         * and count. Any failure is printed and the map gathered so far, often empty, is returned.
         */
        private Map<String, String> readAttributes(XMLReader xmlReader) {
            Map<String, String> map = new HashMap<>();
            try {
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                Field dataField = atts.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                String[] data = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int len = (Integer) lengthField.get(atts);

                for (int i = 0; i < len; i++) {
                    // The array holds five strings per attribute, and slots 1 and 4 are read as
                    // name and value; the third attribute's name is at 11 and its value at 14.
                    int realIndex = i * 5;
                    map.put(data[realIndex + 1], data[realIndex + 4]);
                }
                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }
    }

}
