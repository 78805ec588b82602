/*
 * Static runtime-permission helpers. Below API 23 the checks treat everything as granted. A
 * request keeps only the denied permissions, stores the callback in pendingCallbacks under a code
 * from an incrementing counter, and hands off to PermissionActivity. onRequestPermissionsResult
 * later removes that code and reports whether every result was granted. The higher-level
 * requesters wrap the caller's runnables in a PermissionResultHandler, whose refusal path uses the
 * one shared DialogManager. Overlay and write-settings checks open the matching system screens.
 */
package app.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import app.dialog.DialogManager;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.app.ui.activity.PermissionActivity;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import ui.dialog.DialogCallback;
import ui.dialog.DismissListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具类
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {
    public static final String TAG = "PermissionUtils";

    public static final String CAMERA_PERMISSION           = Manifest.permission.CAMERA;
    public static final String READ_STORAGE_PERMISSION     = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_STORAGE_PERMISSION    = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static final String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    /**
     * Shared by every showDialog call; created on demand and set back to null on dismiss, so each
     * showing starts with a new manager.
     */
    public static DialogManager dialog;

    /**
     * Returned instead of null so callers can read length without a null check.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    public interface PermissionCallback {
        void onResult(boolean success);
    }

    /**
     * Stands in for a missing callback so later code can call onResult without checking for null.
     */
    public static PermissionCallback EMPTY_CALLBACK = new PermissionCallback() {
        @Override
        public void onResult(boolean success) {

        }
    };

    /**
     * Request code to the callback awaiting its result; requestPermissionsInternal adds each entry
     * and onRequestPermissionsResult removes it.
     */
    public static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();

    public static boolean isPermissionSupported() {
        return true;
    }

    /**
     * Post-incremented per request, so codes run 0, 1, 2 and so on.
     */
    public static int requestCodeCounter = 0;

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Null counts as not granted, but an empty array passes because the loop never finds a
     * refusal.
     */
    public static boolean allGranted(final int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for null, an empty array, or entries that are all null or empty; {null, "", CAMERA}
     * gives false.
     */
    public static boolean isEmptyPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String perm : permissions) {
            if (perm != null && !"".equals(perm)) {
                return false;
            }
        }
        return true;
    }

    public static void notifyCallback(final PermissionCallback callback, final boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    public static DialogManager setDialog(DialogManager dialog) {
        PermissionUtils.dialog = dialog;
        return dialog;
    }

    public static void showDialog(String title,
                            String content,
                            int resID,
                            DialogCallback callback) {

        // Without a current activity nothing is shown, and the dialog callback never fires.
        if (AbsAppHelper.getCurActivity() == null) {
            return ;
        }

        if (dialog == null) {
            setDialog(new DialogManager());
        }

        dialog.setCallback(callback);
        dialog.setDismissListener(new DismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog, Object action) {
                // Clearing the shared manager on dismiss lets isDialogShowing report false and
                // makes the next showDialog build a fresh one.
                setDialog(null);
            }
        });
        dialog.showItems(AbsAppHelper.getCurActivity(),
                         content,
                         title,
                         resID);
    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 没有悬浮窗权限时弹框引导用户去设置
     * @param onSuccess 用户选择去设置后执行
     * @param onDenied  用户取消或关闭对话框时执行
     */
    public static boolean checkOverlayPermission(Context context, final Runnable onSuccess, final Runnable onDenied) {
        if (context == null) {
            return false;
        }

        // Returns true at once when overlays are already allowed; otherwise it returns false after
        // raising the dialog, and the outcome comes only through the runnables.
        if (!PermissionUtils.canDrawOverlays()) {

            showDialog(ResourceUtil.getString(R.string.permission_setting),
                       ResourceUtil.getString(R.string.permission_request_overlay),
                       R.array.btn_setting_cancel,
                      new DialogCallback() {
                @Override
                public void onClick(int index, Object action) {
                    // Index 1 is handled as the cancel button; other indexes run onSuccess only
                    // when they equal ToastUtil.RESULT_CONFIRM.
                    if (index == 1) {
                        if (onDenied != null) {
                            onDenied.run();
                        }
                    }else {

                        if (Boolean.valueOf(index == ToastUtil.RESULT_CONFIRM)) {
                            // Settings open before onSuccess runs, so onSuccess marks the choice
                            // to go to settings, not a granted permission.
                            openOverlaySettings();

                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                        }else {
                            if (onDenied != null) {
                                onDenied.run();
                            }
                        }
                    }
                }
            });

            return false;
        }

        return true;
    }

    public static void openOverlaySettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + ToastUtil.getPackageName()));
            // A null current activity or a missing settings screen ends up in the catch and is
            // only printed.
            AbsAppHelper.getCurActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有写系统设置权限
     */
    public static boolean canWriteSettings(Context context) {
        // Below API 23 the permission is treated as held.
        if(!isMarshmallowOrLater()) {
            return true;
        }

        if (context == null) {
            return false;
        }

        return Settings.System.canWrite(context);
    }

    public static void openWriteSettings() {

        if (AbsAppHelper.getCurActivity() == null) {
            return ;
        }

        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + ToastUtil.getPackageName()));
            AbsAppHelper.getCurActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有悬浮窗权限
     */
    public static boolean canDrawOverlays() {
        if(!isMarshmallowOrLater()) {
            return true;
        }

        Activity activity = AbsAppHelper.getCurActivity();
        if (activity == null) {
            return false;
        }

        return android.provider.Settings.canDrawOverlays(activity);
    }

    /**
     * 权限列表不为空时发起系统权限申请
     * @return 是否发起了申请
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions, int requestId, int rationaleRequestId) {
        // Returns whether a request went out: false for a null activity or a list that
        // isEmptyPermissions treats as empty.
        if (activity == null) {
            return false;
        }
        boolean shouldRequestPermission = !isEmptyPermissions(permissions);
        if (shouldRequestPermission) {
            checkRationaleShown(activity, permissions, rationaleRequestId);
            activity.requestPermissions(permissions, requestId);
        }
        return shouldRequestPermission;

    }

    public static void checkRationaleShown(Activity activity, String[] permissions, int rationaleRequestId) {
        if (rationaleRequestId == 0) {
            return;
        }

        for (String perm : permissions) {
            if (activity.shouldShowRequestPermissionRationale(perm)) {
                return;
            }
        }
    }

    public static String[] getPermissionsNeedingRationale(final Activity activity, final String[] permissions) {
        if (!isMarshmallowOrLater() || isEmptyPermissions(permissions) || activity == null) {
            return EMPTY_ARRAY;
        }
        List<String> needed = new ArrayList<>();
        for (String perm : permissions) {
            // Keeps only permissions that are both not granted and flagged for a rationale by the
            // system.
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED && activity.shouldShowRequestPermissionRationale(perm)) {
                needed.add(perm);
            }
        }
        return needed.toArray(new String[needed.size()]);
    }

    public static boolean requestCameraPermission(Runnable success) {
        return requestCameraPermissionWithTag("", success);
    }

    /**
     * 请求 camera 权限
     */
    public static boolean requestCameraPermissionWithTag(String owner, Runnable success) {
        return requestPermissionWithRationale(owner, CAMERA_PERMISSION,ResourceUtil.getString(R.string.permission_request_camera), success);
    }

    /**
     * Below API 23, or for a null or empty name, the permission is treated as granted.
     */
    public static boolean isPermissionGranted(String permission) {
        if (!isMarshmallowOrLater()) {
            return true;
        }
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        return ToastUtil.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String[] getDeniedPermissions(String[] permissions) {
        // Never returns null; example: {CAMERA granted, READ_EXTERNAL_STORAGE not} gives
        // {READ_EXTERNAL_STORAGE}.
        if (!isMarshmallowOrLater() || isEmptyPermissions(permissions)) {
            return EMPTY_ARRAY;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    public static boolean requestPermission(String permission, String message, Runnable success) {
        return requestPermissionWithRationale("", permission, message, success);
    }

    /**
     * 请求单个权限
     */
    public static boolean requestPermissionWithRationale(String owner, String permission, String message, Runnable success) {
        // No failure runnable is passed; the rationale slot becomes the handler's
        // onSettingsConfirm, so confirming the refusal dialog opens this app's system settings
        // page.
        return requestSinglePermission(owner,
                                       permission,
                                       message,
                                       success,
                                       null,
                                       new Runnable() {
                                           @Override
                                           public void run() {
                                               // 弹出系统权限设置界面引导用户手动开启权限
                                               PermissionUtils.openAppSettings(AbsAppHelper.getCurActivity(), ToastUtil.getPackageName());
                                           }

                                       }, null);
    }

    /**
     * When already granted, success runs synchronously and true is returned; otherwise the result
     * comes later and false is returned.
     */
    public static boolean requestSinglePermission(String owner, String permission, String message, Runnable success, Runnable failure, Runnable rationaleCallback, Runnable permissionDenied) {
        if (!isPermissionGranted(permission)) {
            return requestWithCallback(new String[]{permission}, message, success, failure, rationaleCallback, permissionDenied);
        }
        if (success != null) {
            success.run();
        }
        return true;
    }

    /**
     * 请求一组权限
     */
    public static boolean requestPermissions(String[] permissions, String message,
                                                  Runnable success,
                                                  Runnable failure,
                                                  Runnable askRationaleCallback,
                                                  Runnable permissionsDeniedCallback) {
        // Only the denied subset is requested, so permissions already held are not asked for
        // again.
        String[] denied = getDeniedPermissions(permissions);
        if (denied != null && denied.length > 0) {
            return requestWithCallback(denied, message, success, failure, askRationaleCallback, permissionsDeniedCallback);
        }
        if (success != null) {
            success.run();
        }
        return true;
    }

    /**
     * 请求读写存储权限
     */
    public static boolean requestStoragePermissions(String message, Runnable success, Runnable failure) {
        // Both storage permissions are asked for together; the empty runnable fills the
        // settings-cancel slot, so cancelling the refusal dialog does nothing more.
        return requestPermissions(new String[]{
                                          PermissionUtils.READ_STORAGE_PERMISSION,
                                          PermissionUtils.WRITE_STORAGE_PERMISSION
                                  }, message, success, failure, null, new Runnable() {
                                      @Override
                                      public void run() {
                                      }
                                  });
    }

    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        // From API 9 the app details screen is opened by action with a package URI, and NEW_TASK
        // lets a non-activity context start it. Older versions address the settings component
        // directly, and Froyo uses a different extra key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", packageName, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * True as soon as any one permission needs a rationale; false for an empty list.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String perm : permissions) {
            if (activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public static boolean requestWithCallback(String[] denied,
                                                   String message,
                                                   Runnable success,
                                                   Runnable failure,
                                                   Runnable askRationaleCallback,
                                                   Runnable permissionsDeniedCallback) {
        // Argument order maps message to the rationale, askRationaleCallback to onSettingsConfirm,
        // permissionsDeniedCallback to onSettingsCancel and failure to onDenied. Returning false
        // means the result is delivered later through the handler, or has already been delivered
        // synchronously when nothing was denied.
        requestPermissionsInternal(denied, 0, new PermissionResultHandler(success,
                                                                          message,
                                                                          askRationaleCallback,
                                                                          permissionsDeniedCallback,
                                                                          failure));
        return false;
    }

    /**
     * Synchronized with requestPermissionsInternal so storing and taking callbacks cannot
     * interleave.
     */
    public synchronized static void onRequestPermissionsResult(int requestCode, final int[] grantResults) {
        boolean granted = allGranted(grantResults);
        final PermissionCallback callback = pendingCallbacks.get(requestCode);
        // Removing the entry means each callback fires at most once; an unknown code gives a null
        // callback, which notifyCallback ignores.
        pendingCallbacks.remove(requestCode);
        notifyCallback(callback, granted);
    }

    public synchronized static void requestPermissionsInternal(String[] permissions, int askRationaleResult, PermissionCallback callback) {
        if (callback == null) {
            callback = EMPTY_CALLBACK;
        }
        // Below API 23 or with nothing to ask, success is reported at once without starting any
        // activity.
        if (!isMarshmallowOrLater() || isEmptyPermissions(permissions)) {
            notifyCallback(callback, true);
            return;
        }
        // Filters again so permissions granted in the meantime are not requested.
        String[] denied = getDeniedPermissions(permissions);
        // If getDeniedPermissions returns null return true since nothing is denied
        if (isEmptyPermissions(denied)) {
            notifyCallback(callback, true);
            return;
        }
        int currentCounter = requestCodeCounter;
        requestCodeCounter++;
        // The callback is stored before the activity starts so the result can find it under this
        // code.
        pendingCallbacks.put(currentCounter, callback);
        PermissionActivity.startPermissionRequest(currentCounter, askRationaleResult, denied);
    }

}
