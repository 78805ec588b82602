package text;

import app.bookinfo.TextMeasureUtil;

/**
 * Width of a text at a text size (px), bold or not.
 */
public class TextMeasure {

    public static int measureWidth(String text, int textSize, boolean bold) {
        return TextMeasureUtil.measureTextWidth(text, textSize, bold);
    }

    public static int measureWidth(String text, float textSize, boolean bold) {
        return TextMeasureUtil.measureTextWidth(text, (int) textSize, bold);
    }
}
