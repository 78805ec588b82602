package ui.dialog;

import android.view.View;

/**
 * Click listener for the views a dialog marks as buttons (BaseDialog wires it to every view
 * tagged TAG_BUTTON_LISTENER).
 */
public interface TaskResult {
    void onButtonClick(BaseDialog dialog, View button);
}
