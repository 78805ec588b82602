/*
 * Turns raw touch events on a bound view into higher-level callbacks: taps, one- and two-finger
 * scrolls, pinch scales, flings and long presses. bind installs a touch listener that feeds each
 * event into a shared VelocityTracker and keeps the last known positions of the first two pointers
 * in downPoint and secondPoint, so scroll and scale values are deltas since the previous event. A
 * long press is detected by posting LongPressRunnable on DOWN and removing it when the finger
 * leaves the slop, a second finger arrives or the gesture ends. An attach-state listener drops the
 * pending check and recycles the tracker when the view leaves its window.
 */
package gesture;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.ToastUtil;

/**
 * All gesture state lives in instance fields shared by the listeners installed in bind, so one
 * instance tracks one stream of touch events at a time.
 */
public class TouchDetector {

    /**
     * Receiver of the recognised gestures; every method is called on the thread that delivers the
     * touch events.
     */
    public interface GestureCallback {

        /**
         * Polled at the start of each event; returning true makes the listener return false so the
         * view handles the event itself.
         */
        boolean isGestureLocked();

        /**
         * Distance moved since the last reported position, in view pixels; for two fingers it is
         * the average of both fingers' movement.
         */
        void onScroll(float dx, float dy);

        /**
         * Called on UP when the gesture was not a tap, with velocities in pixels per second.
         */
        void onFling(float velocityX, float velocityY);

        /**
         * ratio is twice the relative change in finger distance since the previous move, and (px,
         * py) is the midpoint of the two fingers.
         */
        void onScale(float ratio, float px, float py);

        /**
         * Called on UP only if the finger never left the touch-slop square around the DOWN point
         * and no second finger moved.
         */
        void onClick();

        /**
         * Called on every DOWN, before the long-press check is posted.
         */
        void onDown();
    }

    /**
     * Obtained lazily on the first event after bind or after a detach, cleared on each DOWN and
     * recycled on detach.
     */
    public @Nullable VelocityTracker velocityTracker; //速度追踪器
    /**
     * Non-null only while a check has been created and not yet cancelled; cancelling removes it
     * from the view's queue and nulls it, so the next DOWN builds a new one.
     */
    public @Nullable LongPressRunnable longPressRunnable;
    /**
     * Scaled slop read from ViewConfiguration in bind; a single finger must move further than this
     * on either axis before the gesture stops being a tap.
     */
    public int touchSlop;
    /**
     * longPressed is set by the runnable when the view consumes the long click, and then makes
     * every event up to the next DOWN go unhandled; tapping starts true on DOWN and only ever
     * turns false within a gesture.
     */
    public boolean longPressed, tapping;
    /**
     * Despite the name, after the first movement this holds the last position of the first
     * pointer, not the DOWN position, so each callback reports an incremental delta.
     */
    public PointF downPoint;
    /**
     * Last position of pointer index 1; null until the first two-finger move, and reset to null on
     * DOWN and when the second-to-last finger is lifted.
     */
    public PointF secondPoint;

    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View view) {
            // intentional blank
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Removes a still-pending long-press check so it cannot fire on a view that is no
            // longer attached.
            cancelLongPressCheck(view);
            if (velocityTracker != null) {
                // The field is cleared before recycling so no later event can reach the recycled
                // tracker; the next touch obtains a fresh one.
                VelocityTracker toRecycle = velocityTracker;
                velocityTracker = null;
                toRecycle.recycle();
            }
        }
    };

    private void postLongPressCheck(@NonNull View view) {
        longPressed = false;
        // On API levels before R there is no hasOnLongClickListeners, so any long-clickable view
        // gets the check; from R on it is also skipped when no listener is registered.
        if (view.isLongClickable() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || view.hasOnLongClickListeners())) {
            if (longPressRunnable == null) {
                longPressRunnable = new LongPressRunnable(view);
            }
            // Fires after the system long-press timeout unless cancelLongPressCheck removes it
            // first.
            view.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        }
    }

    private void cancelLongPressCheck(@NonNull View view) {
        if (longPressRunnable != null) {
            view.removeCallbacks(longPressRunnable);
            longPressRunnable = null;
        }
    }

    public void bind(View view, GestureCallback callback) {
        if (view == null || callback == null) {
            return;
        }

        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        downPoint = new PointF();
        // Removing before adding keeps a repeated bind on the same view from registering the
        // detach listener twice.
        view.removeOnAttachStateChangeListener(attachListener);
        view.addOnAttachStateChangeListener(attachListener);

        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (callback.isGestureLocked()) {
                    return false;
                }
                // After a consumed long press, the move, up and cancel events of that gesture are
                // not handled here; only the release flag is still updated so it does not stay
                // false.
                if (longPressed && e.getAction() != MotionEvent.ACTION_DOWN) {
                    if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        ToastUtil.setTouchReleased(true);
                    }
                    return false;
                }
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(e);
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        cancelLongPressCheck(view);
                        ToastUtil.setTouchReleased(true);
                        if (tapping) {
                            callback.onClick();
                        } else {
                            // Units of 1000 make the tracker report pixels per second.
                            velocityTracker.computeCurrentVelocity(1000);
                            callback.onFling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Falls through into ACTION_OUTSIDE so a cancelled gesture also drops its
                        // pending long-press check.
                        ToastUtil.setTouchReleased(true);
                    case MotionEvent.ACTION_OUTSIDE:
                        cancelLongPressCheck(view);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Paired with the true set on UP or CANCEL, so the flag is false for the whole
                        // gesture.
                        ToastUtil.setTouchReleased(false);
                        downPoint.set(e.getX(), e.getY());
                        secondPoint = null;
                        tapping = true;
                        callback.onDown();
                        postLongPressCheck(view);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Only when going from two pointers to one: the remaining finger becomes
                        // the single tracked pointer. If the lifted pointer has index 0, index 1
                        // is the one left; otherwise index 0 is. With three or more fingers
                        // nothing is reset.
                        if (e.getPointerCount() < 3) {
                            int index = e.getActionIndex() > 0 ? 0 : 1;
                            downPoint.set(e.getX(index), e.getY(index));
                            secondPoint = null;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int count = e.getPointerCount();
                        float x = e.getX();
                        float y = e.getY();
                        if (count > 1) {
                            cancelLongPressCheck(view);
                            tapping = false;
                            float x2 = e.getX(1);
                            float y2 = e.getY(1);
                            // The first two-finger move only records the second pointer's
                            // position; deltas are computed from the next move on.
                            if (secondPoint != null) {
                                float dx1 = x - downPoint.x;
                                float dy1 = y - downPoint.y;
                                float delta = x2 - secondPoint.x;
                                float deltaY = y2 - secondPoint.y;
                                boolean sameDirectionX = (dx1 > 0 && delta > 0) || (dx1 < 0 && delta < 0);
                                boolean sameDirectionY = (dy1 > 0 && deltaY > 0) || (dy1 < 0 && deltaY < 0);

                                boolean isMove;
                                // Both fingers moving the same way on both axes is a scroll. If
                                // they agree on one axis only, it is a scroll when that axis has
                                // the larger combined movement: dx1 = 4, delta = 6, dy1 = 1,
                                // deltaY = -2 gives sumDx = 10 against sumDy = 3, so it scrolls by
                                // (5, -0.5). Opposite directions on both axes are a scale.
                                if (sameDirectionX && sameDirectionY) {
                                    isMove = true;
                                } else if (sameDirectionX || sameDirectionY) {
                                    float sumDx = Math.abs(dx1) + Math.abs(delta);
                                    float sumDy = Math.abs(dy1) + Math.abs(deltaY);
                                    isMove = sameDirectionX ? sumDx > sumDy : sumDx < sumDy;
                                } else {
                                    isMove = false;
                                }

                                if (isMove) {
                                    float dx = (dx1 + delta) / 2;
                                    float dy = (dy1 + deltaY) / 2;
                                    if (dx != 0 || dy != 0) {
                                        callback.onScroll(dx, dy);
                                    }
                                } else {
                                    // Compares the current finger distance with the distance
                                    // between the previous positions still held in downPoint and
                                    // secondPoint. Going from 100 to 110 pixels gives (110 - 100)
                                    // / 100 * 2 = 0.2.
                                    float dx = x - x2;
                                    float dy = y - y2;
                                    float length = (float)Math.sqrt(dx * dx + dy * dy);

                                    float dx2 = downPoint.x - secondPoint.x;
                                    float dy2 = downPoint.y - secondPoint.y;
                                    float length2 = (float)Math.sqrt(dx2 * dx2 + dy2 * dy2);

                                    if (length != length2) {
                                        callback.onScale((length - length2) / length2 * 2, (x + x2) / 2, (y + y2) / 2);
                                    }
                                }
                                // Both stored positions are updated after every two-finger move,
                                // so the next move measures from here.
                                secondPoint.set(x2, y2);
                            } else {
                                secondPoint = new PointF(x2, y2);
                            }
                            downPoint.set(x, y);
                        } else if (x != downPoint.x || y != downPoint.y) {
                            if (tapping) {
                                // Once tapping is false it stays false for the rest of the
                                // gesture, so returning inside the slop does not turn it back into
                                // a click.
                                tapping = Math.abs(x - downPoint.x) <= touchSlop && Math.abs(y - downPoint.y) <= touchSlop;
                            }
                            if (!tapping) {
                                cancelLongPressCheck(view);
                                // The first scroll after leaving the slop carries the whole
                                // distance from DOWN; afterwards downPoint follows the finger and
                                // each scroll is the step since the last move.
                                callback.onScroll(x - downPoint.x, y - downPoint.y);
                                downPoint.set(x, y);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 假如长按的话则不会进入 onTouchEvent 里的各种 action,所以在长按的时候要防止再触发点击
     */
    public final class LongPressRunnable implements Runnable {

        /**
         * The view whose performLongClick is triggered; the same view the check was posted to.
         */
        public final View view;

        public LongPressRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            // longPressed is only set when a listener consumed the long click, so an unconsumed
            // long press leaves the gesture running normally.
            if (view != null && view.performLongClick()) {
                longPressed = true;
            }
        }
    }
}
