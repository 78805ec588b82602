package yk;

import android.graphics.Color;
import android.graphics.LinearGradient;

/**
 * The shader of a named gradient (GradientConfig): a linear gradient from (startX, startY) to
 * (endX, endY) whose colour stops come from the {@link ShaderContext}. A name the context does not
 * know (or a context that is null) gives a transparent gradient, so drawing with it shows nothing.
 */
public class TaskResult extends LinearGradient {

    public final String name;

    public TaskResult(ShaderContext context, String name, float startX, float startY, float endX, float endY) {
        super(startX, startY, endX, endY, colorsOf(context, name), positionsOf(context, name), TileMode.CLAMP);
        this.name = name;
    }

    private static int[] colorsOf(ShaderContext context, String name) {
        int[] colors = context == null ? null : context.getColors(name);
        if (colors == null || colors.length < 2) {
            // LinearGradient needs at least two colours; one colour is drawn flat.
            int color = colors != null && colors.length == 1 ? colors[0] : Color.TRANSPARENT;
            return new int[]{color, color};
        }
        return colors;
    }

    private static float[] positionsOf(ShaderContext context, String name) {
        int[] colors = context == null ? null : context.getColors(name);
        float[] positions = context == null ? null : context.getPositions(name);
        // Positions must match the colours one to one; otherwise the stops are evenly spaced.
        if (colors == null || positions == null || positions.length != colors.length || colors.length < 2) {
            return null;
        }
        return positions;
    }
}
