/*
 * Describes one laid-out line and draws it by translating the canvas to its top, then delegating
 * to the renderer. Geometry is kept as top, bottom and height, and setTop and layoutAt both keep
 * height equal to bottom minus top.
 */
package layout;

import android.graphics.Canvas;

import config2.PageLayout;

import engine.PageCanvas;

public class TextLineView {
    public PageCanvas renderer;
    public int x;
    public int type;
    public String text;
    public int top, bottom, height;
    public int lineIndex;
    public int lineNo;
    public boolean isFirstLine, isLastLine, hasImage, isEnd;
    public int spacing;
    public boolean selected;

    public void setTop(int top) {
        this.top = top;
        this.height = this.bottom - top;
    }

    public void draw(Canvas canvas) {
        drawAt(canvas, top);
    }

    public void drawAt(Canvas canvas, int offset) {
        if (renderer != null) {
            canvas.save();
            canvas.translate(0, offset);
            renderer.drawAdLayer(canvas, x, text, PageLayout.topInset, height);
            canvas.restore();
        }
    }

    public boolean isInvalid() {
        return type == 1 || (lineNo < 1 && type != 4) || (type == 2 && lineNo == 1);
    }

    public void resetTop() {
        setTop(hasImage ? 0 : PageLayout.getHeaderHeight());
    }

    /**
     * Bit 1 is first line, 2 is last line, 4 is has image and 8 is end; for example, flags 5 set
     * isFirstLine and hasImage.
     */
    public void setFlags(int flags) {
        this.isFirstLine = (flags & 1) != 0;
        this.isLastLine = (flags & 2) != 0;
        this.hasImage = (flags & 4) != 0;
        this.isEnd = (flags & 8) != 0;
    }

    public void layoutAt(int yTop) {
        top = yTop;
        bottom = top + spacing;
        height = spacing;
    }

    public void reset() {
        // Bottom is set before resetTop because setTop recomputes height from it. An end line
        // reaches the full view height; other lines reach the content height.
        bottom = isEnd ? PageLayout.viewHeight : PageLayout.getContentHeight();
        resetTop();
    }

    public boolean isOverflow(int lineCount) {
        return type == 4 || (type == 3 && lineNo >= lineCount);
    }
}
