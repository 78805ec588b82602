/*
 * Holds the position and height of one inserted block inside a chapter and draws it through a
 * shared PageCanvas. Drawing translates the canvas to the block's offset so the renderer works in
 * block-local coordinates, then restores the canvas.
 */
package layout;

import android.graphics.Canvas;

import config2.PageLayout;

import engine.PageCanvas;

public class ChapterLineView {
    public PageCanvas renderer;
    public int bookId;
    public int adIndex;
    public int top;
    public int height;
    public int afterRow;
    public boolean isVisible;

    /**
     * top, afterRow and isVisible keep their defaults (0, 0, false) until set by the caller.
     */
    public ChapterLineView(int bookId, int adIndex, int height, PageCanvas renderer) {
        this.bookId = bookId;
        this.adIndex = adIndex;
        this.height = height;
        this.renderer = renderer;
    }

    /**
     * Bottom edge is top plus height; for example, top 100 and height 40 give 140.
     */
    public int getBottom() {
        return top + height;
    }

    public void draw(Canvas canvas) {
        drawAt(canvas, top);
    }

    public void drawAt(Canvas canvas, int offset) {
        if (renderer != null) {
            canvas.save();
            canvas.translate(0, offset);
            renderer.drawInsertAd(canvas, bookId, adIndex, PageLayout.topInset, height);
            canvas.restore();
        }
    }

    public int getHeight() {
        return height;
    }
}
