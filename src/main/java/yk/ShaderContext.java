package yk;

/**
 * Where a named gradient (GradientConfig.name) finds its colour stops when its shader is built.
 */
public interface ShaderContext {

    /** Colours of the gradient with this name, or null when none is known. */
    int[] getColors(String name);

    /** Relative stop positions (0..1) for getColors, or null for evenly spaced stops. */
    float[] getPositions(String name);
}
