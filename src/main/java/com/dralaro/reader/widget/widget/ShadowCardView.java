/*
 * Draws a rounded rectangle in the content-card color with a soft shadow around it. The rectangle
 * is inset on every side by the shadow radius, so the blur fits inside the view's bounds.
 * setShadowStyle chooses the radius and shadow color, and onLayout recomputes the inset rectangle
 * from the current size.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class ShadowCardView extends View {
    public int shadowRadius;
    public float cornerRadius;
    public Paint paint;
    public RectF rect;
    public boolean large;

    public ShadowCardView(Context context) {
        super(context);

        init();
    }

    public ShadowCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ShadowCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public ShadowCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // A software layer makes the paint's shadow layer render for the rounded rectangle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        setShadowStyle(true, AppConstants.DP_12);
    }

    /**
     * large picks the bigger radius and a stronger shadow color. The inset rectangle picks up the
     * new radius only at the next onLayout.
     */
    public void setShadowStyle(boolean large, float cornerRadius) {
        this.large = large;
        this.cornerRadius = cornerRadius;
        this.shadowRadius = large ? ResourceUtil.getDimen(R.dimen.dp_20) : ResourceUtil.getDimen(R.dimen.dp_10);
        int color = large ? Color.parseColor("#0F000000") : Color.parseColor("#0A000000");
        paint.setShadowLayer(shadowRadius, 0, 0, color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: a 300 x 200 view with shadowRadius 20 gets the rectangle (20, 20, 280, 180).
        rect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
    }
}
