/*
 * Plays a one-off scale pulse on a view and keeps a flag that tells whether the pulse is still
 * running.
 */
package effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The highlight played on a card when it is revealed: a short scale pulse of the card view.
 */
public class CardAnimHelper {

    public final View view;
    public AnimatorSet animator;
    public boolean running;

    public CardAnimHelper(View view) {
        this.view = view;
    }

    public void start() {
        if (animator != null) {
            // Cancelling the previous set fires its listener, which clears running before the new
            // set sets it again below.
            animator.cancel();
        }
        animator = new AnimatorSet();
        // Both axes go from 1 to 1.08 and back over 400 ms, so the view peaks 8% larger halfway
        // through.
        animator.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.08f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.08f, 1f));
        animator.setDuration(400);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                running = false;
            }
        });
        running = true;
        animator.start();
    }

    public boolean isRunning() {
        return running;
    }
}
