/*
 * Each helper builds an ObjectAnimator on one View property, sets its duration, starts it at once
 * and returns it so the caller can cancel it or attach listeners.
 */
package viewutil;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view animations: fade, rotate and vertical slide.
 */
public class RotateAnimUtil {

    public static ObjectAnimator fadeIn(View view, long duration, float from, float to) {
        // The view is made visible before the fade starts, since a gone or invisible view would
        // show no fade; afterwards it keeps the alpha given as to.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    public static ObjectAnimator rotate(View view, long duration, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    public static ObjectAnimator startTranslate(View view, long duration, Animator.AnimatorListener listener, float fromY, float toY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);
        animator.setDuration(duration);
        // The listener is added before start, so it also receives the start callback.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }
}
