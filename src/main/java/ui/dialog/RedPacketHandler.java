package ui.dialog;

import android.view.KeyEvent;

/**
 * Key handler that sees a dialog's key events first; true consumes the event.
 */
public interface RedPacketHandler {
    boolean onKey(BaseDialog dialog, int keyCode, KeyEvent event);
}
