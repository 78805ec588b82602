package touch;

import android.view.MotionEvent;
import android.view.View;

import com.dralaro.framework.ui.fragment.base.model.FragmentManagerWrapper;

/**
 * Keeps the page's swipe-back gesture from taking over a touch that a scrollable view can use:
 * while a touch on the view lasts, swiping the page is switched off in each direction the view
 * can still scroll horizontally, and switched on again when the touch ends.
 */
public class TouchEventHelper {

    public final View view;

    public TouchEventHelper(View view) {
        this.view = view;
    }

    /** Called with every event before the view handles it. */
    public void preHandleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                FragmentManagerWrapper.setEnableScrollToLeft(!view.canScrollHorizontally(-1));
                FragmentManagerWrapper.setEnableScrollToRight(!view.canScrollHorizontally(1));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
    }

    /** Called with the events that reach the view's onTouchEvent. */
    public void handleTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release();
        }
    }

    public void release() {
        FragmentManagerWrapper.setEnableScrollToLeft(true);
        FragmentManagerWrapper.setEnableScrollToRight(true);
    }
}
