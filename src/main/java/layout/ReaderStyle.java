package layout;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Instance fields are initialized in declaration order while the superclass constructor runs.
 * computeBaseUnit is therefore called before any subclass field is set, and must not read subclass
 * state.
 */
public abstract class ReaderStyle {
    public final int baseUnit = computeBaseUnit();
    public int fontSize;
    /**
     * These derived fields must stay declared after baseUnit. With baseUnit 3: lineSpacing 12,
     * margin 24, indent 54, titleSpacing 63.
     */
    public final int lineSpacing = baseUnit * 4;
    public final int margin = baseUnit * 8;
    public final int indent = baseUnit * 18;
    public final int titleSpacing = baseUnit * 21;
    public final int chapterMargin = margin;
    public final int paragraphSpacing = lineSpacing;
    public boolean underline = false;
    public boolean strike = false;
    public int pageWidth;
    public int pageHeight;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingCenter;
    public int paddingEnd;
    public int textSize;
    public int lineCount;
    public int alignment;
    public int gravity;
    public boolean bold;
    public String fontName;
    public Typeface typeface;
    public Drawable background;
    public Drawable foreground;
    public int textColor = Color.BLACK;
    public int hintColor = Color.GRAY;
    /**
     * These take copies of indent and titleSpacing at construction time.
     */
    public int indentWidth = indent;
    public int selectedColor = Color.WHITE;
    public int shadowColor = Color.BLACK;
    public int scrollOffset = 0;
    public int selectionStart = 0;
    public int selectionEnd = 0;
    public int minLines = 2;
    public int maxLines = 2;
    public boolean wrapped = false;
    public int columnWidth = indent;
    public int columnHeight = titleSpacing;
    public int columnCount = 4;
    public int animationDuration = 1000;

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
