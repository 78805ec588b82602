/*
 * Small geometry and easing helpers on android.graphics.Point.
 */
package com.dralaro.utils;

import android.graphics.Point;

public class MathUtil {

    /**
     * 两点间距离
     */
    public static int calculateA2B(Point a, Point b) {
        // The result is truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
        return (int) Math.sqrt(Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2));
    }

    /**
     * 水平位移与垂直位移之比的绝对值 |dx/dy|（越大越接近水平），dy 为 0 时返回 Float.MAX_VALUE
     */
    public static float calculateGradient(Point a, Point b) {
        int dx = b.x - a.x;
        int dy = b.y - a.y;
        if (dy == 0) {
            return Float.MAX_VALUE;
        }
        // dx 6 with dy -3 gives 2.0.
        return Math.abs((float) dx / dy);
    }

    /**
     * 距离对回弹时长的影响（正弦缓动）
     */
    public static float distanceInfluenceForSnapDuration(float f) {
        // Maps f from 0..1 to about -0.236..0.236 radians and takes the sine, so 0.5 gives 0 and 1
        // gives about 0.233.
        f -= 0.5f;
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }
}
