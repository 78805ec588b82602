/*
 * View that fills, in a background color, only the corner regions left outside rounded corners, so
 * it masks the content beneath it. It draws one of three shapes: rounded top corners, rounded
 * bottom corners lifted by a small strip along the bottom edge, or rounded bottom corners flush
 * with the edge. The setters change topRounded, bottomRounded and radius. onLayout turns those
 * values into the path that onDraw fills.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class CommonRadiusMaskView2 extends View {
    public Paint paint;
    public Path path;
    public int radius;
    /**
     * When true, onLayout builds the top shape and ignores bottomRounded.
     */
    public boolean topRounded;
    public boolean bottomRounded = false;

    public CommonRadiusMaskView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CommonRadiusMaskView2(Context context) {
        super(context);
        initPaint();
    }


    public CommonRadiusMaskView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * All three constructors run this, so every instance starts with top rounding and the
     * Bg_GeneralBg color.
     */
    private void initPaint() {
        radius = AppConstants.DP_24;
        topRounded = true;

        paint = new Paint();
        paint.setColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
    }

    /**
     * 底部圆角, 底边预留间距
     */
    public void roundBottomOnly() {
        topRounded = false;
        bottomRounded = true;
        requestLayout();
        invalidate(); // 重新绘制视图
    }

    /**
     * 仅顶部圆角
     */
    public void roundTopOnly() {
        topRounded = true;
        bottomRounded = false;
        requestLayout();
        invalidate(); // 重新绘制视图
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Changing the radius also drops the bottom strip, so a view set by roundBottomOnly falls
        // back to the flush bottom shape.
        this.bottomRounded = false;
        requestLayout();
        invalidate(); // 重新绘制视图
    }

    public void setPaintColor(int color) {
        if (this.paint != null) {
            this.paint.setColor(color);
            // Clears bottomRounded without requesting a layout, so the path only reflects that on
            // the next layout pass.
            this.bottomRounded = false;
            invalidate(); // 重新绘制视图
        }
    }

    /**
     * 底部圆角, 底边不预留间距
     */
    public void clearRounding() {
        topRounded = false;
        bottomRounded = false;
        requestLayout();
        invalidate(); // 重新绘制视图
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is built in onLayout, so the rounding setters and setRadius also request a layout
        // pass. invalidate alone repaints the old path.
        canvas.drawPath(path, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // After reset the current point is the origin, so each shape starts from the top-left
        // corner.
        path.reset();

        if (topRounded) {
            // 绘制顶部圆角
            path.lineTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width, radius);
            // Example with width 300 and radius 24: the right edge runs to (300,24). The arc in
            // oval (252,0,300,48) sweeps from 0 to -90 degrees and ends at (276,0). After the line
            // to (24,0), the second arc ends at (0,24). Closing to (0,0) fills just the two pieces
            // outside the quarter circles.
            path.arcTo(width - 2 * radius, 0, width, 2 * radius, 0, -90, false);
            path.lineTo(radius, 0);
            path.arcTo(0, 0, 2 * radius, 2 * radius, -90, -90, false);
        } else {
            if (bottomRounded) {
                // 绘制底部圆角
                path.lineTo(0, height - radius - AppConstants.DP_2);
                path.arcTo(0, height - 2 * radius - AppConstants.DP_2, 2 * radius, height - AppConstants.DP_2, -180, -90, false);
                path.lineTo(width - radius, height - AppConstants.DP_2);
                path.arcTo(width - 2 * radius, height - 2 * radius - AppConstants.DP_2, width, height - AppConstants.DP_2, 90, -90, false);
            } else {
                // 绘制底部圆角, 不预留间距
                path.lineTo(0, height - radius);
                path.arcTo(0, height - 2 * radius, 2 * radius, height, -180, -90, false);
                path.lineTo(width - radius, height);
                path.arcTo(width - 2 * radius, height - 2 * radius, width, height, 90, -90, false);
            }
            // Drops from where the right arc ends to the bottom edge and runs back along it. close
            // then goes up the left edge, so the enclosed area is everything below the curve.
            path.lineTo(width, height);
            path.lineTo(0, height);
        }
        path.close();
    }
}
