/*
 * Replaces a span of text with a short label on a rounded rectangle. getSize reports the label's
 * measured width plus padding and right margin. draw fills the rectangle in bgColor and writes the
 * label in textColor, both centred on the line. setStyle sets the colours and the text. The size
 * and padding fields can be changed before the text is laid out.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import app.api.AppConstants;

/**
 * A small rounded label drawn in the text (channel or identity tag before a title or name): the
 * label text in textColor on a bgColor round rect, vertically centred on the line.
 */
public class SpanDrawable extends ReplacementSpan {

    public int bgColor;
    public int textColor;
    public String label = "";
    public int textSize = AppConstants.TEXT_SIZE_NORMAL_1;
    public int paddingHorizontal = AppConstants.DP_4;
    public int paddingVertical = AppConstants.DP_1;
    public int marginRight = AppConstants.DP_4;
    public int radius = AppConstants.DP_2;

    /**
     * One paint is shared for measuring and drawing. Its text size is set again before each use,
     * and its colour changes between the rectangle and the text.
     */
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public SpanDrawable() {
    }

    public void setStyle(int bgColor, int textColor, String label) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        // A null label becomes "", so measureText and drawText always get a string. The width is
        // then only the padding and the margin.
        this.label = label == null ? "" : label;
    }

    /** Width the label takes in the line, its right margin included. */
    public int getWidth() {
        labelPaint.setTextSize(textSize);
        // A label measuring 20.3 px counts as 21, plus twice paddingHorizontal plus marginRight.
        return (int) Math.ceil(labelPaint.measureText(label)) + paddingHorizontal * 2 + marginRight;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return getWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        labelPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float centerY = (top + bottom) / 2.0F;
        // The rectangle leaves out marginRight, so the margin stays blank after the label.
        float width = getWidth() - marginRight;
        rect.set(x, centerY - textHeight / 2.0F - paddingVertical, x + width, centerY + textHeight / 2.0F + paddingVertical);
        labelPaint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, labelPaint);
        labelPaint.setColor(textColor);
        // This baseline centres the glyphs. For example, ascent -12, descent 4 and centerY 20 give
        // a baseline of 24, so the text spans 12 to 28 around 20.
        canvas.drawText(label, x + paddingHorizontal, centerY - (metrics.ascent + metrics.descent) / 2.0F, labelPaint);
    }
}
