/*
 * Fills the area between one corner of the view and a quarter-ellipse arc spanning its full width
 * and height, in a single solid color. setCorner picks the corner and requests a layout, onLayout
 * rebuilds the path from the current size, and onDraw fills the rect and path with the color from
 * setColor.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class QuarterBlackRadiusView extends View {

    /**
     * Corner selectors for setCorner; onLayout tests three of them explicitly and treats any other
     * value, TYPE_BOTTOM_LEFT included, as bottom-left.
     */
    public static int TYPE_TOP_LEFT = 11;
    public static int TYPE_BOTTOM_LEFT = 22;
    public static int TYPE_TOP_RIGHT = 33;
    public static int TYPE_BOTTOM_RIGHT = 44;

    public Paint paint;
    public Path path;
    public RectF rect = new RectF(0, 0, 0, 0);
    public int corner = TYPE_TOP_LEFT;
    public int color = ResourceUtil.getColor(R.color.Bg_GeneralBg);

    public QuarterBlackRadiusView(@NonNull Context context) {
        super(context);
        init();
    }

    public QuarterBlackRadiusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        rect.right = getWidth();
        rect.bottom = getHeight();
        paint = new Paint();
        // onDraw sets the paint from the color field before drawing, so this starting value is
        // never what gets drawn.
        paint.setColor(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        path = new Path();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setCorner(int type) {
        this.corner = type;
        // The path is built in onLayout.
        requestLayout();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        paint.setColor(color);
        path.reset();
        // Each branch centers the oval on the corner opposite the filled one; for top-left the
        // oval spans (0,0) to (2w,2h), the arc runs from (0,h) to (w,0), and the path closes back
        // through (0,0).
        if (corner == TYPE_TOP_LEFT) {
            path.lineTo(0, getHeight());
            path.arcTo(0, 0, 2 * getWidth(), 2 * getHeight(), 180, 90, false);
            path.lineTo(0, 0);
        } else if (corner == TYPE_TOP_RIGHT) {
            path.arcTo(-getWidth(), 0, getWidth(), 2 * getHeight(), -90, 90, false);
            path.lineTo(getWidth(), 0);
            path.lineTo(0, 0);
        } else if (corner == TYPE_BOTTOM_RIGHT) {
            path.arcTo(-getWidth(), -getHeight(), getWidth(), getHeight(), 0, 90, false);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), 0);
        } else {
            // Bottom-left: the oval is centered on (w,0); the arc starts at (w,h), sweeps to
            // (0,0), and the lines return along the left and bottom edges.
            path.arcTo(0, -getHeight(), 2 * getWidth(), getHeight(), 90, 90, false);
            path.lineTo(0, getHeight());
            path.lineTo(getWidth(), getHeight());
        }
        path.close();
    }
}
