/*
 * Draws a face tag in place of the span's text as a rounded pill holding an icon and a label.
 * getSize and draw both measure the label with the shared labelPaint at textSize, so the pill that
 * is drawn fits the width that was reserved. setFace and setSelected only store state that these
 * two methods read on their next call.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import com.brinotro.reader.R;
import com.dralaro.utils.ResourceUtil;

import app.api.AppConstants;
import app.reading.helper.CommentFace;

/**
 * The attitude tag (槽 / 梗 / 赞) before a chapter comment: the face's icon and name in a round
 * pill, in the brand colours when selected.
 */
public class ChapterSpan extends ReplacementSpan {
    public int face;
    public boolean selected;

    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public int textSize = AppConstants.TEXT_SIZE_NORMAL_1;
    public int padding = AppConstants.DP_4;
    public int marginRight = AppConstants.DP_4;

    public void setFace(int face) {
        this.face = face;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String getLabel() {
        return CommentFace.getFaceName(face);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        labelPaint.setTextSize(textSize);
        // Reserves the label width rounded up, a textSize square for the icon, three paddings
        // (left, icon-to-label, right) and marginRight; e.g. label 30.2, textSize 14, padding 4,
        // margin 4 gives 31 + 14 + 12 + 4 = 61.
        return (int) Math.ceil(labelPaint.measureText(getLabel())) + textSize + padding * 3 + marginRight;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        labelPaint.setTextSize(textSize);
        String label = getLabel();
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float centerY = (top + bottom) / 2.0F;
        // Same sum as getSize but without marginRight, so the margin is left unpainted after the
        // pill.
        float width = labelPaint.measureText(label) + textSize + padding * 3;

        // The pill is the text height plus one padding split above and below, centred on the
        // middle of the line.
        rect.set(x, centerY - textHeight / 2 - padding / 2.0F, x + width, centerY + textHeight / 2 + padding / 2.0F);
        labelPaint.setColor(ResourceUtil.getColor(selected ? R.color.BranColor_Main_L3 : R.color.Bg_FloatContentCardLight));
        // A radius of half the height makes both ends full semicircles.
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, labelPaint);

        int iconRes = CommentFace.getFaceIcon(face);
        // A zero id means the face has no icon; its slot is still kept, since the width always
        // counts textSize.
        if (iconRes != 0) {
            Drawable icon = ResourceUtil.getDrawable(iconRes);
            if (icon != null) {
                int left = (int) (x + padding);
                int iconTop = (int) (centerY - textSize / 2.0F);
                icon.setBounds(left, iconTop, left + textSize, iconTop + textSize);
                icon.draw(canvas);
            }
        }

        labelPaint.setColor(ResourceUtil.getColor(selected ? R.color.BranColor_Main_D : R.color.Text_40));
        // The baseline is placed so the ascent-to-descent box centres on centerY; x skips the left
        // padding, the icon and the gap padding.
        canvas.drawText(label, x + padding * 2 + textSize, centerY - (metrics.ascent + metrics.descent) / 2, labelPaint);
    }
}
