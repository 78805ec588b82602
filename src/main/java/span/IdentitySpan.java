/*
 * Draws a drawable inside a line of text as a replacement for its characters. The width it
 * reserves is the drawable's bound width plus marginLeft, and draw centres it between the line's
 * top and bottom. When alignEnd is set and layoutWidth is known, the icon is pushed toward the
 * layout's right edge.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import app.api.AppConstants;

/**
 * An icon (identity badge, or the "more" arrow) drawn in a line of text, vertically centred.
 * With alignEnd the icon is drawn at the right end of the layout (layoutWidth, when known).
 */
public class IdentitySpan extends ImageSpan {

    public Drawable drawable;
    public boolean alignEnd;
    public int layoutWidth;
    public int marginLeft = AppConstants.DP_2;

    public IdentitySpan(Drawable drawable) {
        this(drawable, false);
    }

    public IdentitySpan(Drawable drawable, boolean alignEnd) {
        super(drawable);
        this.drawable = drawable;
        this.alignEnd = alignEnd;
        // Bounds that were already set are kept. Only empty bounds take the intrinsic size.
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public int getWidth() {
        // A null drawable still reserves marginLeft.
        return (drawable == null ? 0 : drawable.getBounds().width()) + marginLeft;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return getWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        if (drawable == null) {
            return;
        }
        float left = x + marginLeft;
        if (alignEnd && layoutWidth > 0) {
            // For example, with x 100, marginLeft 4, layoutWidth 300 and an icon 24 wide: left =
            // max(104, 276) = 276. An icon that would overlap the preceding text stays at x +
            // marginLeft.
            left = Math.max(left, layoutWidth - drawable.getBounds().width());
        }
        // For example, top 0, bottom 40 and an icon 24 high give dy = 8.
        float dy = (top + bottom - drawable.getBounds().height()) / 2.0F;
        canvas.save();
        canvas.translate(left, dy);
        drawable.draw(canvas);
        canvas.restore();
    }
}
