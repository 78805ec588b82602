/*
 * Holds one paragraph tag marker, which a shared ParagraphTagDrawer places and paints. create sets
 * the type and the index, style and highlight, and layout must run before draw so that bounds, x
 * and y are set. Whether the drawer accepts the style as a tag type decides if draw paints an icon
 * or the index number.
 */
package app.reader.chapter;

import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import reader.ad.ParagraphTagDrawer;

/**
 * 段落标签项
 */
public class TextLineItem {
    public int type;
    public int style;
    public int index;
    public float y;
    public float x;
    public Rect bounds;// 背景区域
    public Rect secondBounds;// 图标区域
    public boolean highlighted;// 是否高亮样式
    public boolean visible = true;
    public final ParagraphTagDrawer renderer;

    public TextLineItem(@NonNull ParagraphTagDrawer renderer) {
        this.renderer = renderer;
    }

    public static TextLineItem create(ParagraphTagDrawer renderer, int type, int index, int style, boolean highlighted) {
        TextLineItem item = new TextLineItem(renderer);
        item.type = type;

        item.update(index, style, highlighted);
        return item;
    }

    public void draw(@NonNull Canvas canvas) {
        renderer.drawBackground(canvas, highlighted, bounds);
        // A null secondBounds means layout found the style invalid, so the index number is drawn
        // at x,y in place of an icon.
        if (secondBounds == null) {
            renderer.drawCount(canvas, index, x, y, highlighted);
        } else {
            renderer.drawIcon(canvas, secondBounds, style, highlighted);
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * secondBounds is rebuilt on each call, so after a style change, layout must run again before
     * draw switches between icon and number. layoutTag fills the rectangles and returns the text
     * position as x, y.
     */
    public void layout(float cx, int width, float y) {
        if (bounds == null) {
            bounds = new Rect();
        }
        secondBounds = renderer.isValidTagType(style) ? new Rect() : null;

        float[] result = renderer.layoutTag(bounds, secondBounds, cx, width, y, index);
        x = result[0];
        this.y = result[1];
    }

    /**
     * Changes only the number; bounds keep their last layout until layout is called again.
     */
    public void update(int index) {
        this.index = index;
    }

    public void update(int index, int style, boolean highlighted) {
        this.index = index;
        this.style = style;
        this.highlighted = highlighted;
    }
}
