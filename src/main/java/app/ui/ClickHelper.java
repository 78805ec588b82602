package app.ui;

import android.view.View;

import com.dralaro.utils.ClickUtil;

/**
 * Binds an action to a view's click (throttled like ClickUtil.OnAvoidQuickClickListener) or long
 * press.
 */
public class ClickHelper {

    /**
     * @param globalThrottle as in ClickUtil.OnAvoidQuickClickListener: throttle against all views
     * @param longClick      run the action on a long press instead of a click
     */
    public static void bindClickListener(View view, final Runnable action, boolean globalThrottle, boolean longClick) {
        if (view == null || action == null) {
            return;
        }
        if (longClick) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    action.run();
                    return true;
                }
            });
        } else {
            view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener(globalThrottle) {
                @Override
                public void onAvoidQuickClick(View v) {
                    action.run();
                }
            });
        }
    }
}
