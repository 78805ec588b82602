/*
 * Button handler for the settings dialog raised by PermissionResultHandler. Index 1 does nothing,
 * the index equal to ToastUtil.RESULT_CONFIRM runs the handler's onSettingsConfirm, and any other
 * index runs onSettingsCancel.
 */
package app.permission;

import ui.dialog.DialogCallback;

public class SettingDialogListener implements DialogCallback {
    public final PermissionResultHandler handler;

    public SettingDialogListener(PermissionResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(int index, Object action) {
        if (index == 1) {
            return ;
        }

        // handler is dereferenced here for every index other than 1, so it must not be null.
        if (Boolean.valueOf(index == ToastUtil.RESULT_CONFIRM)) {
            if (handler.onSettingsConfirm != null) {
                handler.onSettingsConfirm.run();
            }
        }else {
            if (handler.onSettingsCancel != null) {
                handler.onSettingsCancel.run();
            }
        }
    }
}
