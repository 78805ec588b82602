/*
 * Base set of reader layout and color settings, with night-mode variants kept beside the day
 * values. The fixed spacings are multiples of one base unit that the subclass supplies through
 * computeBaseUnit.
 */
package layout;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public abstract class ReaderStyle {
    /**
     * Field initializers run in declaration order during construction, before any subclass field
     * is initialized, so computeBaseUnit runs while subclass fields still hold defaults. The final
     * fields below derive from it in order: base unit 3 gives lineSpacing 12, margin 24, indent 54
     * and titleSpacing 63.
     */
    public final int baseUnit = computeBaseUnit();
    public int titleBarTextSize;
    public final int lineSpacing = baseUnit * 4;
    public final int margin = baseUnit * 8;
    public final int indent = baseUnit * 18;
    public final int titleSpacing = baseUnit * 21;
    public final int chapterMargin = margin;
    public final int paragraphSpacing = lineSpacing;
    public boolean loggingEnabled = false;
    public boolean nightMode = false;
    public int highlightColor;
    public int nightHighlightColor;
    public int rowSpacing;
    public int lineHeight;
    public int titleBarHeight;
    public int landscapeTitleBarHeight;
    public int floatMargin;
    public int bottomInset;
    public int ttsHighlightColor;
    public int nightTtsHighlightColor;
    public int titleBarTextColor;
    public int nightTitleBarTextColor;
    public boolean paragraphMarksEnabled;
    public String bookDirectory;
    public Typeface typeface;
    public Drawable bookmarkIcon;
    public Drawable nightBookmarkIcon;
    public int textColor = Color.BLACK;
    public int nightTextColor = Color.GRAY;
    /**
     * Text size starts at indent, which is 18 base units; noteMarkWidth and noteMarkHeight
     * likewise reuse indent and titleSpacing.
     */
    public int textSize = indent;
    public int backgroundColor = Color.WHITE;
    public int nightBackgroundColor = Color.BLACK;
    public int horizontalPadding = 0;
    public int statusBarHeight = 0;
    public int selectionEnd = 0;
    public int pageTurnMode = 2;
    public int indentCharCount = 2;
    public boolean gotoNextPageByClickLeft = false;
    public int noteMarkWidth = indent;
    public int noteMarkHeight = titleSpacing;
    public int adParagraphInterval = 4;
    public int adCharInterval = 1000;

    public abstract int computeBaseUnit();

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public int getBaseUnit() {
        return baseUnit;
    }

    public int getChapterMargin() {
        return chapterMargin;
    }

}
