/*
 * Delegates background painting to a fixed PageCanvas; with a null renderer, draw does nothing.
 */
package layout;

import android.graphics.Canvas;

import engine.PageCanvas;

/**
 * Draws a page through its renderer.
 */
public class PageDrawer {
    public final PageCanvas renderer;

    public PageDrawer(PageCanvas renderer) {
        this.renderer = renderer;
    }

    public void draw(Canvas canvas) {
        if (renderer != null) {
            renderer.drawBackground(canvas);
        }
    }
}
