package ui.dialog;

/**
 * Result of a dialog button: 11 confirm (right button), 12 cancel (left button), 13 the third
 * button; other codes come from the dialog manager (1 on dismiss). data is the dialog's tag.
 */
public interface DialogCallback {
    void onClick(int which, Object data);
}
