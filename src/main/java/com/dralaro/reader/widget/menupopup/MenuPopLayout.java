/*
 * Vertical LinearLayout that paints its own popup background before its children: a rounded,
 * shadowed rectangle with a nearly square upper-right corner. onLayout stores the inset drawing
 * area in bounds, and dispatchDraw paints from it before the children draw on top.
 */
package com.dralaro.reader.widget.menupopup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class MenuPopLayout extends LinearLayout {

    public int shadowRadius;
    public int cornerRadius;
    public RectF bounds;

    public Paint bgPaint;
    public Paint fillPaint;

    public MenuPopLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Software layer so the shadow layer set on fillPaint is rendered for the rectangles drawn
        // in dispatchDraw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shadowRadius = ResourceUtil.getDimen(R.dimen.dp_2);
        cornerRadius = ResourceUtil.getDimen(R.dimen.dp_16);
        bounds = new RectF();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ResourceUtil.getColor(R.color.Bg_PopUp));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShadowLayer(shadowRadius, 0, 0, ResourceUtil.getColor(R.color.color_0A000000));

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ResourceUtil.getColor(R.color.Bg_PopUp));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // 右上区域用小圆角矩形覆盖，使右上角近似直角
        canvas.drawRoundRect((bounds.left + bounds.right) / 2, bounds.top, bounds.right, bounds.bottom / 2, ResourceUtil.getDimen(R.dimen.dp_1), ResourceUtil.getDimen(R.dimen.dp_1), fillPaint);
        // The quarter drawn just above carries the shadow so the square corner casts one, this
        // full shape follows, and the last pass repeats the quarter with shadow-free bgPaint to
        // hide the large rounded corner.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        // With bounds (2, 2, 198, 98) the quarter spans x 100 to 198 and y 2 to 49, since bottom /
        // 2 is 49.
        canvas.drawRoundRect((bounds.left + bounds.right) / 2, bounds.top, bounds.right, bounds.bottom / 2, ResourceUtil.getDimen(R.dimen.dp_1), ResourceUtil.getDimen(R.dimen.dp_1), bgPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Inset by shadowRadius on every side in local coordinates so the shadow fits inside the
        // view; a 200x100 view with radius 2 gives (2, 2, 198, 98).
        bounds.set(shadowRadius, shadowRadius, (r - l) - shadowRadius, (b - t) - shadowRadius);
    }

}
