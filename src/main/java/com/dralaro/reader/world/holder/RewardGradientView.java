/*
 * Draws a filled circle painted with a two-colour radial gradient that runs from its centre to its
 * edge. The constructor sizes the circle from a square size and uses default resource colours.
 * setColors swaps the colours on the same geometry, and setGradient replaces both colours and
 * geometry. Both invalidate, so onDraw repaints with the new shader.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class RewardGradientView extends View {
    public Shader shader;
    public Paint paint;
    public int radius;
    public int centerX;
    public int centerY;

    public RewardGradientView(Context context, int size) {
        super(context);
        initGradient(size);
    }

    private void initGradient(int size) {
        // The radius is three eighths of size, computed as 3 * size before dividing so it does not
        // truncate to zero: size 80 gives radius 30 centred at (40, 40). RadialGradient requires a
        // positive radius, so size must be at least 3.
        radius = 3 * size / 8;
        centerX = size / 2;
        centerY = size / 2;
        // With null positions the two colours spread evenly from the centre to the radius; REPEAT
        // affects only pixels past the radius, which a circle of that same radius does not cover.
        shader = new RadialGradient(centerX, centerY, radius, new int[]{ResourceUtil.getColor(R.color.Bg_RanCard1_start_1), ResourceUtil.getColor(R.color.Bg_RanCard1_end)}, null, Shader.TileMode.REPEAT);
        paint = new Paint();
    }


    public void setColors(int startColor, int endColor) {
        shader = new RadialGradient(centerX, centerY, radius, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        invalidate();
    }

    /**
     * @param startColor 起始色值
     * @param endColor   最终色值
     * @param radius     渐变半径
     * @param centerX    渐变中心:x
     * @param centerY    渐变中心:y
     */
    public void setGradient(int startColor, int endColor, int radius, int centerX, int centerY) {
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        shader = new RadialGradient(centerX, centerY, radius, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setShader(shader);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
