package scroll;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A draw-driven animation from 0 to 1. start() begins it; each time the owning view draws it calls
 * attachTo(view), which advances the animation to the current time and reports the interpolated
 * ratio through onProgress (subclasses invalidate there, which keeps frames coming). The listener
 * is told when it starts, updates, finishes or is aborted.
 */
public abstract class Scroller {

    public interface Listener {
        void onStarted(Scroller scroller);

        void onUpdated(Scroller scroller);

        void onFinished(Scroller scroller);

        void onCancelled(Scroller scroller);
    }

    public Interpolator interpolator;
    public Listener listener;
    public int duration = 250;
    public long startTime;
    public boolean finished = true;
    public float ratio;

    /**
     * @param ratio interpolated progress, 0 at the start and 1 at the end.
     */
    public abstract void onProgress(float ratio);

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        finished = false;
        ratio = 0;
        if (listener != null) {
            listener.onStarted(this);
        }
        onProgress(0);
    }

    /**
     * Advances the animation for a frame of the given view.
     */
    public void attachTo(View view) {
        if (finished) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float t = duration <= 0 ? 1f : Math.min(1f, elapsed / (float) duration);
        ratio = interpolator == null ? t : interpolator.getInterpolation(t);
        if (t >= 1f) {
            finished = true;
            onProgress(1f);
            if (listener != null) {
                listener.onFinished(this);
            }
            return;
        }
        onProgress(ratio);
        if (listener != null) {
            listener.onUpdated(this);
        }
        if (view != null) {
            view.postInvalidateOnAnimation();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Stops where it is; the listener is told it was cancelled.
     */
    public void abort() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onCancelled(this);
        }
    }
}
