package layout;

import android.graphics.Canvas;

import engine.PageCanvas;

public class TextRowView {
    public PageCanvas renderer;
    public int offsetY;
    public int lineIndex;
    public boolean isHighlighted;
    public int paragraphIndex;
    public int charCount;
    public boolean isBold;
    public int lineWidth;

    public void draw(Canvas canvas) {
        drawAt(canvas, offsetY);
    }

    /**
     * The canvas shift lasts only for this row, and restore undoes it. Nothing is drawn when
     * renderer is null.
     */
    public void drawAt(Canvas canvas, int offset) {
        if (renderer != null) {
            canvas.save();
            canvas.translate(0, offset);
            renderer.drawChapterUgc(canvas, lineIndex, isHighlighted, paragraphIndex, charCount, isBold);
            canvas.restore();
        }
    }
}
