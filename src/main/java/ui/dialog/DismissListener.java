package ui.dialog;

import android.content.DialogInterface;

/**
 * Told when a DialogManager dialog is dismissed, with the tag the manager holds.
 */
public interface DismissListener {
    void onDismiss(DialogInterface dialog, Object tag);
}
