package app.drawing;

import android.graphics.Paint;

public class TextFitter {
    // Shrinks the text size in steps of 0.5 until the text fits the width.
    public static float fitTextSize(float width, float size, String text) {
        Paint p = new Paint();
        p.setTextSize(size);
        // Example: starting at 14 and fitting after three steps returns 12.5.
        while (p.measureText(text) > width) {
            size -= 0.5f;
            p.setTextSize(size);
        }
        return size;
    }
}
