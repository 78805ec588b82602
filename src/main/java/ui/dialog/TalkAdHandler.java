package ui.dialog;

/**
 * Told before and after a dialog is shown.
 */
public interface TalkAdHandler {
    void onBeforeShow(BaseDialog dialog);

    void onAfterShow(BaseDialog dialog);
}
