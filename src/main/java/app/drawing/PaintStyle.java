/*
 * A plain mutable holder of paint settings: color stops, shadow offsets and radius, stroke width,
 * letter spacing, matrix, typeface name, label, shader, outline flag and a bounding rectangle,
 * with no logic beyond the bounds setter.
 */
package app.drawing;

import android.graphics.Matrix;
import android.graphics.Shader;

import java.util.ArrayList;

public class PaintStyle {
    public ArrayList<ColorStop> colorStops = new ArrayList<>();
    public float shadowDx;
    public float shadowDy;
    public float strokeWidth;
    public float letterSpacing;
    public float shadowRadius;
    public Matrix matrix;
    public String typeface;
    public String label = null;

    public Shader shader;
    public boolean outlined = false;
    public float boundsLeft, boundsTop, boundsRight, boundsBottom;

    public void setBounds(float left, float top, float right, float bottom) {
        boundsLeft = left;
        boundsTop = top;
        boundsRight = right;
        boundsBottom = bottom;
    }

    /**
     * Pairs a color int with its position. The colorStops list keeps insertion order, and nothing
     * here sorts or checks the positions.
     */
    public static class ColorStop {
        public int color;
        public float position;

        public ColorStop(int color, float position) {
            this.color = color;
            this.position = position;
        }
    }
}
