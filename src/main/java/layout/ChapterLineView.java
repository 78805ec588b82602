package layout;

import android.graphics.Canvas;

import config2.PageLayout;

import engine.PageCanvas;

public class ChapterLineView {
    public PageCanvas renderer;
    public int startIndex;
    public int lineCount;
    public int top;
    public int width;
    public int margin;
    public boolean isVisible;

    /**
     * top, margin and isVisible keep their defaults (0, 0, false) until set by the caller.
     */
    public ChapterLineView(int startIndex, int lineCount, int width, PageCanvas renderer) {
        this.startIndex = startIndex;
        this.lineCount = lineCount;
        this.width = width;
        this.renderer = renderer;
    }

    public int getBottom() {
        return top + width;
    }

    public void draw(Canvas canvas) {
        drawAt(canvas, top);
    }

    /**
     * The translate by offset is undone by restore. Nothing is drawn when renderer is null.
     */
    public void drawAt(Canvas canvas, int offset) {
        if (renderer != null) {
            canvas.save();
            canvas.translate(0, offset);
            renderer.drawInsertAd(canvas, startIndex, lineCount, PageLayout.topInset, width);
            canvas.restore();
        }
    }

    public int getWidth() {
        return width;
    }
}
