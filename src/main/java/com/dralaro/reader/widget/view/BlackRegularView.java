/*
 * Paints the general background colour into a path rebuilt on each layout. The path is a strip
 * DP_2 tall between heights DP_24 and DP_24 + DP_2, whose ends flare through quarter circles of
 * radius DP_24 up to the top corners and down to 2 × DP_24 + DP_2 along both side edges.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConstants;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * @description: 圆角背景视图
 */
public class BlackRegularView extends View {
    public Paint maskPaint; // 外围遮罩画笔
    public Paint bgPaint; // 背景画笔

    public Path path;
    /**
     * Sized in onLayout to the whole view and painted first with a fully transparent colour.
     */
    public final RectF rect = new RectF(0, 0, 0, 0); // 遮罩矩形

    public BlackRegularView(@NonNull Context context) {
        super(context);
        initPaints();
    }

    public BlackRegularView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 遮罩，设置为透明
        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);

        // bg
        bgPaint = new Paint();
        bgPaint.setColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // draw mask
        canvas.drawRect(rect, maskPaint);
        // draw bg
        canvas.drawPath(path, bgPaint);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        rect.right = right - left;
        rect.bottom = bottom - top;

        // Rebuilt on every layout because the right-hand arcs depend on the width.
        path.reset();
        path.lineTo(0, 0);
        // Oval centred on (DP_24, 0): the arc runs from the top-left corner down to (DP_24,
        // DP_24), where the strip's top edge begins.
        path.arcTo(0, -AppConstants.DP_24, AppConstants.DP_24 * 2, AppConstants.DP_24, 180, -90, false);
        path.lineTo(getWidth() - AppConstants.DP_24, AppConstants.DP_24);
        path.arcTo(getWidth() - AppConstants.DP_24 * 2, -AppConstants.DP_24, getWidth(), AppConstants.DP_24, 90, -90, false);
        path.lineTo(getWidth(), AppConstants.DP_24 * 2 + AppConstants.DP_2);
        // Oval centred on (width − DP_24, 2 × DP_24 + DP_2); the arc curves from the right edge up
        // to the strip's lower edge at height DP_24 + DP_2.
        path.arcTo(getWidth() - AppConstants.DP_24 * 2, AppConstants.DP_24 + AppConstants.DP_2, getWidth(), AppConstants.DP_24 * 3 + AppConstants.DP_2, 0, -90, false);
        path.lineTo(AppConstants.DP_24, AppConstants.DP_24 + AppConstants.DP_2);
        path.arcTo(0, AppConstants.DP_24 + AppConstants.DP_2, AppConstants.DP_24 * 2, AppConstants.DP_24 * 3 + AppConstants.DP_2, -90, -90, false);
        // Closing draws the left edge from (0, 2 × DP_24 + DP_2) back up to the origin.
        path.close();
    }
}
