/*
 * Measures strings with a Paint and shares a fixed width among several strings, trimming only
 * those wider than an equal share. distributeTextWidths computes each string's allowed width, and
 * truncateToWidths cuts the strings to those widths with breakText.
 */
package app.bookinfo;

import android.graphics.Paint;

import org.jetbrains.annotations.NotNull;

public class TextMeasureUtil {

    /**
     * Strings narrower than width/n keep their width. The slack they leave is split among the
     * wider strings in proportion to how far each one overshoots, so the results add up to width.
     * Example: width 300 and measured widths 50, 100, 250 give an average of 100, slack 50 and
     * overshoot 150, so the third string gets 100 + 150·50/150 = 150, and the results are 50, 100,
     * 150.
     */
    public static float[] distributeTextWidths(@NotNull String[] strArray, float width, Paint paint) {
        if (strArray.length == 0) return new float[0];
        float originalWidth = 0;
        float averageSpace = width / strArray.length;
        float extraSpace = 0;
        float extraWidth = 0;
        float[] textWidthArray = new float[strArray.length];

        // 记录超出和未超出平均宽度的部分。未超出的部分可以完整显示。
        for (int i = 0; i < strArray.length; i++) {
            originalWidth = paint.measureText(strArray[i]);
            if (originalWidth <= averageSpace) {
                extraSpace += (averageSpace - originalWidth);
            } else {
                extraWidth += (originalWidth - averageSpace);
            }
            textWidthArray[i] = originalWidth;
        }

        // 超过平均值的，按比例分摊未使用的空间；未超出的，保持原宽度
        for (int i = 0; i < strArray.length; i++) {
            if (textWidthArray[i] <= averageSpace) {
                // 不需要裁剪
            } else {
                // 需要裁剪
                textWidthArray[i] = averageSpace + (textWidthArray[i] - averageSpace) * extraSpace / extraWidth;
            }
        }
        return textWidthArray;
    }

    /**
     * Overwrites the entries of the passed array and returns that same array.
     */
    public static String[] truncateToWidths(@NotNull String[] originalArray, float width, Paint paint) {
        if (originalArray.length == 0) return new String[0];
        float[] widths = distributeTextWidths(originalArray, width, paint);
        for (int i = 0; i < originalArray.length; i++) {
            int breakCount = paint.breakText(originalArray[i], true, widths[i], null);
            if (breakCount < originalArray[i].length()) {
                originalArray[i] = originalArray[i].substring(0, breakCount);
            } else {
                originalArray[i] = originalArray[i];
            }
        }
        return originalArray;
    }

    /**
     * Uses a fresh default Paint with only size and fake bold set, and casts the width toward
     * zero.
     */
    public static int measureTextWidth(String text, int textSize, boolean bold) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setFakeBoldText(bold);
        float textWidth = paint.measureText(text);
        return (int) textWidth;
    }

    /**
     * Baseline that centres the paint's text vertically in a box of this height, measured from
     * the box's top: half the height, moved down by half of the text's ascent-to-descent span.
     */
    public static float getTextBaseline(Paint paint, int height) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return height / 2f - (fm.ascent + fm.descent) / 2f;
    }
}
