/*
 * Holds the reader's page geometry, colors and text paints as process-wide static state, filled
 * from a ReaderStyle by applyConfig and then adjusted by the setters. Each setter compares against
 * the current value and returns false when nothing changed. Otherwise it refreshes only what
 * depends on that value: paint colors, the edge drawables' bounds, or the font metrics and
 * baselines computed in updateMetrics. markLayoutDirty makes updateMetrics do nothing until
 * finishLayout clears the flag, so a batch of setter calls can be followed by one recomputation.
 * Drawing code reads the paints and derived values such as lineBaseline and lineHeight directly.
 */
package config2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.io.File;

import layout.ReaderStyle;

public class PageLayout {
    public static int bottomInset = 0;
    public static String bookDirectory = null;
    public static int baseFontSize = 0;
    public static boolean paragraphMarksEnabled = false;
    public static int textColorDay = 0;
    public static int textColorNight = 0;
    /**
     * isSinglePageMode, isScrollMode and isVerticalScrollMode test for the values 1, 2 and 3, and
     * mode 3 also selects paddingLandscape as the page padding.
     */
    public static int pageMode = 0;
    public static boolean loggingEnabled = false;
    /** 是否显示页眉（章节标题栏） */
    public static boolean showHeader = true;
    public static int headerOffset = 0;
    public static float hyphenWidthTitle = 0.0f;
    public static float hyphenWidth = 0.0f;
    public static int halfSpacing = 0;
    public static final Paint titlePaint = new Paint();
    public static float emptyTextWidth = 0.0f;
    public static int titleTextSizeExtra = 0;
    public static int chapterMargin = 0;
    public static int charSpacing = 0;
    public static int paragraphSpacing = 0;
    public static int floatMargin = 0;
    public static Typeface typeface = null;
    public static int topInset = 0;
    public static float titleLineHeight = 0.0f;
    public static float headerTextBaseline = 0.0f;
    public static float titleBaseline = 0.0f;
    public static int titleBarTextColorNight = 0;
    public static int titleBarTextColorDay = 0;
    public static final Paint titleBarPaint = new Paint();
    /**
     * Body-text metrics written by updateMetrics: lineHeight is descent minus ascent, lineAscent
     * is the font's negative ascent, and lineBaseline is the header height minus that ascent.
     */
    public static float lineHeight = 0.0f;
    public static float lineAscent = 0.0f;
    public static float lineBaseline = 0.0f;
    /**
     * While true, updateMetrics returns at once; markLayoutDirty sets it and finishLayout clears
     * it.
     */
    public static boolean layoutPending = false;
    public static boolean nightMode = false;
    public static boolean gotoNextPageByClickLeft = false;
    public static int unusedSpacing = 0;
    public static Drawable nightBackgroundDrawable = null;
    public static Drawable dayBackgroundDrawable = null;
    public static final Paint bodyPaint = new Paint();
    public static int ttsHighlightColorNight = 0;
    public static int ttsHighlightColorDay = 0;
    public static int indentCharCount = 0;
    public static int rightInset = 0;
    public static final Paint ttsHighlightPaint = new Paint();
    public static int adParagraphInterval = 0;
    public static int adCharInterval = 0;
    public static int backgroundColorDay = 0;
    public static int backgroundColorNight = 0;
    public static int leftInset = 0;
    public static int highlightColorNight = 0;
    public static int highlightColorDay = 0;
    public static int noteMarkWidth = 0;
    public static int noteMarkHeight = 0;
    public static final Paint highlightPaint = new Paint();
    public static int unusedInset = 0;
    public static float titleAscent = 0.0f;
    public static int indentSize = 0;
    public static int unusedOffset = 0;
    /**
     * Page padding added to headerOffset in getHeaderHeight: paddingLandscape when pageMode is 3,
     * otherwise paddingPortrait.
     */
    public static int paddingPortrait = 0;
    public static int paddingLandscape = 0;
    public static int viewHeight = 0;
    public static int viewWidth = 0;

    static {
        // Anti-aliasing is set once for every shared paint, and the title paint also gets fake
        // bold; sizes, typefaces and colors come later from updateMetrics and updatePaintColors.
        titleBarPaint.setAntiAlias(true);
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);
        bodyPaint.setAntiAlias(true);
        highlightPaint.setAntiAlias(true);
        ttsHighlightPaint.setAntiAlias(true);
    }

    /**
     * Copies the style's values into the static fields, and a null style changes nothing. Several
     * fields take a differently named source, so check the mapping before reusing one. The three
     * update calls run last because they read the fields just assigned: colors first, then
     * drawable bounds (which also need viewWidth), then metrics, which are skipped while a layout
     * is pending.
     */
    public static void applyConfig(ReaderStyle readerStyle) {
        if (readerStyle == null) {
            return;
        }
        chapterMargin = readerStyle.getChapterMargin();
        titleTextSizeExtra = readerStyle.getParagraphSpacing();
        gotoNextPageByClickLeft = readerStyle.gotoNextPageByClickLeft;
        nightMode = readerStyle.nightMode;
        textColorDay = readerStyle.textColor;
        textColorNight = readerStyle.nightTextColor;
        backgroundColorDay = readerStyle.backgroundColor;
        backgroundColorNight = readerStyle.nightBackgroundColor;
        titleBarTextColorDay = readerStyle.titleBarTextColor;
        titleBarTextColorNight = readerStyle.nightTitleBarTextColor;
        paddingPortrait = readerStyle.titleBarHeight;
        paddingLandscape = readerStyle.landscapeTitleBarHeight;
        floatMargin = readerStyle.floatMargin;
        bottomInset = readerStyle.bottomInset;
        topInset = readerStyle.horizontalPadding;
        // Here the right inset mirrors the top inset; setInsets can later set them apart.
        rightInset = topInset;
        headerOffset = readerStyle.statusBarHeight;
        leftInset = readerStyle.selectionEnd;
        baseFontSize = readerStyle.textSize;
        typeface = readerStyle.typeface;
        indentSize = readerStyle.rowSpacing;
        setParagraphSpacing(readerStyle.lineHeight);
        indentCharCount = readerStyle.indentCharCount;
        dayBackgroundDrawable = readerStyle.bookmarkIcon;
        nightBackgroundDrawable = readerStyle.nightBookmarkIcon;
        bookDirectory = readerStyle.bookDirectory;
        // Lets getChapterPath append a chapter id directly, e.g. "books" becomes "books/", so
        // chapter 5 maps to "books/5/".
        if (bookDirectory != null && !bookDirectory.endsWith(File.separator)) {
            bookDirectory += File.separator;
        }
        loggingEnabled = readerStyle.loggingEnabled;
        paragraphMarksEnabled = readerStyle.paragraphMarksEnabled;
        pageMode = readerStyle.pageTurnMode;
        highlightColorDay = readerStyle.highlightColor;
        highlightColorNight = readerStyle.nightHighlightColor;
        ttsHighlightColorDay = readerStyle.ttsHighlightColor;
        ttsHighlightColorNight = readerStyle.nightTtsHighlightColor;
        noteMarkWidth = readerStyle.noteMarkWidth;
        noteMarkHeight = readerStyle.noteMarkHeight;
        adParagraphInterval = readerStyle.adParagraphInterval;
        adCharInterval = readerStyle.adCharInterval;
        titleBarPaint.setTextSize(readerStyle.titleBarTextSize);
        updatePaintColors();
        updateEdgeDrawableBounds();
        updateMetrics();
    }

    /** Baseline offset that vertically centers the paint's text in a box of the given height. */
    public static float computeBaselineOffset(Paint paint, int height) {
        float textHeight;
        Paint.FontMetrics fontMetrics = paint == null ? null : paint.getFontMetrics();
        if (fontMetrics == null) {
            textHeight = 0.0f;
        } else {
            textHeight = fontMetrics.descent - fontMetrics.ascent;
        }
        // Example: ascent -20 and descent 5 give a text height of 25, and in a box of 45 the
        // result is (45 - 25) / 2 + 20 = 30. When the text is as tall as the box or taller, the
        // baseline sits at -ascent below the top. A null paint or a font with zero height yields
        // 0.
        return textHeight == 0.0f ? 0.0f
                : textHeight < ((float) height) ? (height - textHeight) / 2.0f - fontMetrics.ascent
                : -fontMetrics.ascent;
    }

    /**
     * Turns a baseline y into the middle of its line. Because the ascent is negative, y plus the
     * ascent is the line's top, and half the line height is added to that. Example: baseline 100,
     * ascent -20 and height 25 give 92.5.
     */
    public static float computeCenteredY(float y, boolean title) {
        float ascent;
        float height;
        if (title) {
            ascent = titleAscent;
            height = titleLineHeight;
        } else {
            ascent = lineAscent;
            height = lineHeight;
        }
        return y + (ascent + (height / 2.0f));
    }

    /**
     * Draws only the drawable for the current mode, at the bounds last set by
     * updateEdgeDrawableBounds; if that mode has no drawable, nothing is drawn.
     */
    public static void drawEdgeDrawable(Canvas canvas) {
        if (canvas != null) {
            if (!nightMode && dayBackgroundDrawable != null) {
                dayBackgroundDrawable.draw(canvas);
                return;
            }
            if (nightMode && nightBackgroundDrawable != null) {
                nightBackgroundDrawable.draw(canvas);
            }
        }
    }

    /**
     * Runs the deferred updateMetrics only when a layout was pending and remeasure is true; with
     * no layout pending, even remeasure true does nothing.
     */
    public static void finishLayout(boolean remeasure) {
        if (layoutPending) {
            layoutPending = false;
            if (remeasure) {
                updateMetrics();
            }
        }
    }

    public static int getBodyHeight() {
        // Example: a view height of 1000, headerOffset 40 and page padding 60 give 900.
        return viewHeight - getHeaderHeight();
    }

    public static String getChapterPath(int chapterId) {
        return bookDirectory + chapterId + File.separator;
    }

    public static int getContentHeight() {
        int height = viewHeight;
        // Subtracts leftInset and bottomInset from the view height, e.g. 1000 - 30 - 20 = 950;
        // returns 0 until a positive height is set.
        return height > 0 ? (height - leftInset) - bottomInset : 0;
    }

    public static int getContentWidth() {
        int width = viewWidth;
        // Only the right inset is subtracted; returns 0 until setViewSize gives a positive width.
        return width > 0 ? width - rightInset : 0;
    }

    public static int getHeaderHeight() {
        return headerOffset + getPagePadding();
    }

    public static float getHyphenWidth(boolean title) {
        return title ? hyphenWidthTitle : hyphenWidth;
    }

    public static int getPagePadding() {
        return isVerticalScrollMode() ? paddingLandscape : paddingPortrait;
    }

    public static int getTopInset() {
        return topInset;
    }

    public static boolean isVerticalScrollMode() {
        return pageMode == 3;
    }

    public static boolean isScrollMode() {
        return pageMode == 2;
    }

    public static boolean isSinglePageMode() {
        return pageMode == 1;
    }

    public static void markLayoutDirty() {
        layoutPending = true;
    }

    public static float offsetByAscent(float y, boolean title) {
        // Adding the negative ascent moves a baseline up to the top of its line's glyphs.
        return y + (title ? titleAscent : lineAscent);
    }

    /**
     * Returns whether the size changed; a change recomputes the metrics unless a layout is
     * pending.
     */
    public static boolean setBaseFontSize(int size) {
        if (baseFontSize == size) {
            return false;
        }
        baseFontSize = size;
        updateMetrics();
        return true;
    }

    /**
     * Parameters come in the order top, header, right, left. Any difference stores all four,
     * re-aligns the edge drawables and recomputes the metrics, since the header height feeds every
     * baseline.
     */
    public static boolean setInsets(int top, int header, int right, int left) {
        if (top == topInset && header == headerOffset && right == rightInset && left == leftInset) {
            return false;
        }
        topInset = top;
        headerOffset = header;
        rightInset = right;
        leftInset = left;
        updateEdgeDrawableBounds();
        updateMetrics();
        return true;
    }

    public static boolean setNightMode(boolean night) {
        if (night == nightMode) {
            return false;
        }
        // Only the paint colors depend on the mode, so the metrics are left alone.
        nightMode = night;
        updatePaintColors();
        return true;
    }

    /**
     * Returns (changed, metricsUnaffected). Entering or leaving mode 3 changes the page padding,
     * so the text metrics are recomputed in that case.
     */
    public static Pair<Boolean, Boolean> setPageMode(int mode) {
        int oldMode = pageMode;
        if (oldMode == mode) {
            Boolean unchanged = Boolean.FALSE;
            return Pair.create(unchanged, unchanged);
        }
        boolean metricsUnaffected;
        // Example: switching from 1 to 2 returns (true, true) without recomputing; switching from
        // 2 to 3 or from 3 to 1 returns (true, false) after updateMetrics.
        if (oldMode != 3 && mode != 3) {
            metricsUnaffected = true;
        } else {
            metricsUnaffected = false;
        }
        pageMode = mode;
        if (!metricsUnaffected) {
            updateMetrics();
        }
        return Pair.create(Boolean.TRUE, metricsUnaffected);
    }

    /**
     * One value feeds three fields; halfSpacing uses integer division, so 5 gives 2.
     */
    public static void setParagraphSpacing(int spacing) {
        charSpacing = spacing;
        paragraphSpacing = spacing;
        halfSpacing = spacing / 2;
    }

    /**
     * Stores only the day colors, but repaints both highlight paints at once for the current mode.
     */
    public static void setThemeColors(int dayBackground, int dayHighlight, int dayTtsHighlight) {
        backgroundColorDay = dayBackground;
        highlightColorDay = dayHighlight;
        ttsHighlightColorDay = dayTtsHighlight;
        highlightPaint.setColor(nightMode ? highlightColorNight : dayHighlight);
        ttsHighlightPaint.setColor(nightMode ? ttsHighlightColorNight : ttsHighlightColorDay);
    }

    /**
     * Compares by reference, so an equal but distinct Typeface object still counts as a change and
     * triggers updateMetrics.
     */
    public static boolean setTypeface(Typeface newTypeface) {
        if (newTypeface == typeface) {
            return false;
        }
        typeface = newTypeface;
        updateMetrics();
        return true;
    }

    /**
     * A size change refreshes only the drawable bounds; the metrics depend on font size, typeface
     * and header height, not on the view size.
     */
    public static boolean setViewSize(int width, int height) {
        if (viewWidth == width && viewHeight == height) {
            return false;
        }
        viewWidth = width;
        viewHeight = height;
        updateEdgeDrawableBounds();
        return true;
    }

    /** Aligns both edge drawables to the top right corner, inside the right inset. */
    public static void updateEdgeDrawableBounds() {
        // Without a width the right edge is unknown, so the bounds stay as they were until a later
        // call after setViewSize.
        if (viewWidth <= 0) {
            return;
        }
        if (dayBackgroundDrawable != null) {
            int intrinsicWidth = dayBackgroundDrawable.getIntrinsicWidth();
            int intrinsicHeight = dayBackgroundDrawable.getIntrinsicHeight();
            // Example: width 1080, rightInset 40 and a 48x48 drawable give the bounds (992, 0,
            // 1040, 48).
            int right = viewWidth - rightInset;
            dayBackgroundDrawable.setBounds(right - intrinsicWidth, 0, right, intrinsicHeight);
        }
        if (nightBackgroundDrawable != null) {
            int intrinsicWidth = nightBackgroundDrawable.getIntrinsicWidth();
            int intrinsicHeight = nightBackgroundDrawable.getIntrinsicHeight();
            int right = viewWidth - rightInset;
            nightBackgroundDrawable.setBounds(right - intrinsicWidth, 0, right, intrinsicHeight);
        }
    }

    /**
     * The title and body lines both start at the header height, so their baselines differ only by
     * their ascents. Example: a header of 100 with body ascent -30 and descent 8 gives
     * lineBaseline 130 and lineHeight 38. The title size is baseFontSize plus titleTextSizeExtra.
     */
    public static void updateMetrics() {
        if (layoutPending) {
            return;
        }
        titlePaint.setTextSize(baseFontSize + titleTextSizeExtra);
        titlePaint.setTypeface(typeface);
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        float titleTop = getHeaderHeight();
        float titleAscentValue = titleMetrics.ascent;
        titleBaseline = titleTop - titleAscentValue;
        titleLineHeight = titleMetrics.descent - titleAscentValue;
        titleAscent = titleAscentValue;
        bodyPaint.setTextSize(baseFontSize);
        bodyPaint.setTypeface(typeface);
        Paint.FontMetrics lineMetrics = bodyPaint.getFontMetrics();
        float lineTop = getHeaderHeight();
        float lineAscentValue = lineMetrics.ascent;
        lineBaseline = lineTop - lineAscentValue;
        lineHeight = lineMetrics.descent - lineAscentValue;
        lineAscent = lineAscentValue;
        // Centers the header text inside the page-padding band, which begins below headerOffset.
        headerTextBaseline = headerOffset + computeBaselineOffset(titleBarPaint, getPagePadding());
        emptyTextWidth = bodyPaint.measureText("");
        hyphenWidthTitle = titlePaint.measureText("-");
        hyphenWidth = bodyPaint.measureText("-");
    }

    /**
     * Title and body share one text color, and every paint follows nightMode, so call this after
     * changing any color field or the mode.
     */
    public static void updatePaintColors() {
        titleBarPaint.setColor(nightMode ? titleBarTextColorNight : titleBarTextColorDay);
        int color = nightMode ? textColorNight : textColorDay;
        titlePaint.setColor(color);
        bodyPaint.setColor(color);
        highlightPaint.setColor(nightMode ? highlightColorNight : highlightColorDay);
        ttsHighlightPaint.setColor(nightMode ? ttsHighlightColorNight : ttsHighlightColorDay);
    }
}
