/*
 * Turns the boolean permission result into calls to the caller's runnables. On a grant it runs
 * onGranted. On a refusal it shows a settings dialog with the rationale text, whose buttons
 * SettingDialogListener routes to onSettingsConfirm or onSettingsCancel, then runs onDenied at
 * once without waiting for a button.
 */
package app.permission;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public final class PermissionResultHandler implements PermissionUtils.PermissionCallback {
    public final Runnable onGranted;
    /**
     * Used as the settings dialog body; it is the message passed by the requester.
     */
    public final String rationale;
    public final Runnable onSettingsConfirm;
    public final Runnable onSettingsCancel;
    public final Runnable onDenied;

    public PermissionResultHandler(Runnable onGranted, String rationale, Runnable onSettingsConfirm, Runnable onSettingsCancel, Runnable onDenied) {
        this.onGranted = onGranted;
        this.rationale = rationale;
        this.onSettingsConfirm = onSettingsConfirm;
        this.onSettingsCancel = onSettingsCancel;
        this.onDenied = onDenied;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            if (onGranted != null) {
                onGranted.run();
            }
        }else {
            // 需要弹出自定义框，引导用户手动开启权限
            PermissionUtils.showDialog(ResourceUtil.getString(R.string.permission_setting),
                                       rationale,
                                       R.array.btn_setting_cancel,
                                       new SettingDialogListener(this));

            // Runs right after showDialog returns, whether or not a dialog could be shown, since
            // showDialog quietly returns when there is no current activity.
            if (onDenied != null) {
                onDenied.run();
            }
        }
    }
}
