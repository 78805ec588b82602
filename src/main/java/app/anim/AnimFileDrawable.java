/*
 * Wraps the AnimFile's own drawable, so starting it here also plays it in any other wrapper of the
 * same AnimFile.
 */
package app.anim;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Shows an AnimFile at a fixed size, playing it when it is animated.
 */
public class AnimFileDrawable extends DrawableWrapper {
    private final int width;
    private final int height;

    public AnimFileDrawable(AnimFile file, int width, int height) {
        super(file.drawable);
        this.width = width;
        this.height = height;
        // Setting bounds here lets the wrapped drawable draw at this size before any layout sets
        // them.
        setBounds(0, 0, width, height);
        if (file.drawable instanceof Animatable) {
            ((Animatable) file.drawable).start();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
