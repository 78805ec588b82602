package helper;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Paints shared by the card views.
 */
public class PaintFactory {

    /** Grey, darkened paint for the face of a card the user does not own. */
    public static Paint createMaskPaint() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        ColorMatrix dim = new ColorMatrix();
        dim.setScale(0.6f, 0.6f, 0.6f, 1f);
        matrix.postConcat(dim);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        return paint;
    }
}
