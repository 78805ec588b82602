/*
 * Carries one row's chapter id, index range and bold flag. Drawing translates the canvas by
 * offsetY, hands the row to the renderer's chapter drawing, then restores the canvas; with a null
 * renderer nothing is drawn.
 */
package layout;

import android.graphics.Canvas;

import engine.PageCanvas;

public class TextRowView {
    public PageCanvas renderer;
    public int offsetY;
    public int chapterId;
    public boolean isContinuation;
    public int startIndex;
    public int endIndex;
    public boolean isBold;
    public int height;

    public void draw(Canvas canvas) {
        drawAt(canvas, offsetY);
    }

    public void drawAt(Canvas canvas, int offset) {
        if (renderer != null) {
            canvas.save();
            canvas.translate(0, offset);
            renderer.drawChapterUgc(canvas, chapterId, isContinuation, startIndex, endIndex, isBold);
            canvas.restore();
        }
    }
}
