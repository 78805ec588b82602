package ui.dialog;

/**
 * Told when a dialog's window gains or loses focus.
 */
public interface ChapterHelper {
    void onWindowFocusChanged(boolean hasFocus);
}
