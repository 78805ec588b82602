/*
 * Shows one modal dialog at a time: a body view, an optional header and up to three buttons. The
 * public show*Dialog methods fetch the current activity from AbsAppHelper and do nothing when
 * there is none. They then pass through helper overloads that fill in default button texts or turn
 * text into a body view, and every path ends in showDialog. showDialog replaces any visible dialog
 * and wires button clicks, cancel, dismiss and key events to the callback, dismissListener and
 * keyListener fields, which persist across calls. nightMode only affects the next dialog, because
 * showDialog resets it after showing.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;
import ui.dialog.BaseDialog;
import ui.dialog.DialogCallback;
import ui.dialog.DialogViews;
import ui.dialog.DismissListener;

/**
 * Dialog管理类
 *
 */
public final class DialogManager {

    /**
     * The dialog last built by showDialog; replaced on each show and cleared by dismissDialog.
     */
    public BaseDialog dialog;
    /**
     * Gets the button result and tag after a button dismisses the dialog, and result 1 when the
     * dialog is cancelled by the back key or an outside touch.
     */
    public DialogCallback callback;
    public DismissListener dismissListener;
    /**
     * Read when the next dialog is built, then reset to false once it is shown, so it must be set
     * again before each night-styled dialog.
     */
    public boolean nightMode;
    public DialogInterface.OnKeyListener keyListener;
    /**
     * Handed to the button layout when a dialog is built, and read again by the dismiss and cancel
     * listeners when they fire, so a later setTag changes what those listeners report.
     */
    public Object tag;

    /**
     * The second argument only picks the view type. When it is empty, the first argument becomes a
     * title-style view; otherwise it becomes a plain text view. The second argument's text is
     * never put into the view.
     */
    private View createContentView(String info, String title) {
        View content = null;
        if (TextUtils.isEmpty(title)) {
            content = DialogViews.createTitleView(info, nightMode);
        } else {
            content = DialogViews.createTextView(info, null, nightMode);
        }
        return content;
    }

    /**
     * 显示提示信息
     */
    public void showTextDialog(final Context activity, final String title,
                              String info, String leftText, String rightText,
                              boolean cancelable, boolean cancelTouchOutside) {
        // Passes title as the view text and info as the selector, then uses info as the header.
        // E.g. title "Saved" with info "" yields a title view reading Saved and an empty header.
        View content = createContentView(title, info);
        showDialogTwoButtons(activity, content, info, leftText, rightText, cancelable, cancelTouchOutside);
    }

    /**
     * 显示确认的对话框
     */
    public void showConfirmDialog(View view, String title) {
        // Guard shared by every show*Dialog method: with no current activity nothing is shown and
        // no callback or listener fires.
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        showConfirm(context, view, title);
    }

    /**
     * 显示选项的对话框
     *
     */
    public void showOptionsDialog(View view, String title, int id, boolean cancelable) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        showOptionsDefault(context, view, title, id, cancelable);
    }

    /**
     * 显示选项的对话框
     *
     */
    public void showOptionsDialogWithCancel(View view, String title, int id,
                                           boolean cancelable, boolean cancelTouchOutside) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        showOptionsFromArray(context, view, title, id, cancelable, cancelTouchOutside);
    }

    /**
     * 显示选择框
     *
     */
    public void showButtonsDialog(View view, String title, String left, String mid, String right,
                                 boolean cancelable, boolean cancelTouchOutside) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        showDialog(context, view, title, left, mid, right, cancelable, cancelTouchOutside);
    }

    /**
     * 显示选择框
     */
    public void showTwoButtonDialog(View view, String title, String left, String right,
                                    boolean cancelable) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        showDialogCancelable(context, view, title, left, right, cancelable);
    }

    /**
     * 显示确认框
     *
     */
    public void showDialogWithCancel(View view, String title, String left,
                                    String right, boolean cancelable, boolean cancelTouchOutside) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        showDialogTwoButtons(context, view, title, left, right, cancelable, cancelTouchOutside);
    }

    /**
     * 显示默认按钮对话框
     */
    public void showDefaultButtonsDialog(View view, String title,
                                        boolean cancelable, boolean cancelTouchOutside) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        showDefaultDialog(context, view, title, cancelable, cancelTouchOutside);
    }

    /**
     * 显示文本对话框
     */
    public void showMessageDialog(String info, String title) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        // showMessage names its parameters title and message, so info travels as its title.
        // Through showButtons and showTextDialog, info ends up as the body text and title as the
        // header, with touch-outside cancel off.
        showMessage(context, info, title);
    }

    /**
     * 显示带有选项的对话框
     */
    public void showItemsDialog(String info, String title, int id) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        // Through showItems and showItemsWithCancel, info becomes the body view and title the
        // header. The dialog is cancelable, touch-outside cancel is off, and the button labels
        // come from the text array id.
        showItems(context, info, title, id);
    }

    /**
     * 显示带有选项的对话框
     */
    public void showItemsDialogWithFlag(String info, String title, int id, boolean cancelable) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        // The flag reaches showOptionsDefault as cancelable; touch-outside cancel is always off on
        // this path.
        showItemsWithCancel(context, info, title, id, cancelable);
    }

    /**
     * 显示左中右按钮对话框
     */
    public void showContentDialog(String info, String title,
                                 final String left, String middle, final String right,
                                 boolean cancelable, boolean cancelTouchOutside) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        // showContent builds the body from info and uses title as the header.
        showContent(context, info, title, left, middle, right, cancelable, cancelTouchOutside);
    }

    /**
     * 显示tip的对话框
     */
    public void showTwoButtonMessage(String title, String info,
                                     String left, String right, boolean cancelable) {
        Context context = AbsAppHelper.getCurActivity();
        if (context == null) {
            return;
        }
        // Via showButtons and showTextDialog, title becomes the body text and info the header,
        // with touch-outside cancel off.
        showButtons(context, title, info, left, right, cancelable);
    }

    /**
     * 显示tip的对话框
     */
    public void showMessageDialogWithCancel(String info, final String title,
                                           final String left, final String right,
                                           boolean cancelable, boolean cancelTouchOutside) {
        Context activity = AbsAppHelper.getCurActivity();
        if (activity == null) {
            return;
        }
        // info is passed as showTextDialog's title, so it becomes the body text and title becomes
        // the header.
        showTextDialog(activity, info, title, left, right, cancelable, cancelTouchOutside);
    }

    /**
     * 销毁对话框
     */
    public synchronized void dismissDialog() {
        // Dismiss errors are printed and ignored. dialog and tag are cleared even when nothing was
        // showing, so the next show starts without a stale tag.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        dialog = null;
        tag = null;
    }

    /**
     * 获取当前对话框
     */
    public BaseDialog getCurrentDialog() {
        return dialog;
    }

    /**
     * 判断对话框是否显示
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 设置销毁监听
     *
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * 设置回调
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置是否夜间模式
     */
    public void setNightMode(boolean value) {
        this.nightMode = value;
    }

    /**
     * 设置键盘监听
     */
    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
    }

    /**
     * Synchronized like dismissDialog, which also writes tag.
     */
    public synchronized void setTag(Object tag) {
        this.tag = tag;
    }

    /***
     * 显示确认的对话框
     */
    public void showConfirm(final Context activity, View view, String title) {
        String left = ResourceUtil.getString(R.string.btn_cancel);
        String right = ResourceUtil.getString(R.string.btn_ok);
        // Cancel and OK buttons, cancelable, and cancelled by an outside touch through
        // showDialogCancelable.
        showDialogCancelable(activity, view, title, left, right, true);
    }

    /**
     * 显示选项的对话框（默认取消和确认按钮）
     */
    public void showOptionsDefault(final Context activity, View view, String title, int id,
                                   boolean cancelable) {
        // Touch-outside cancel is fixed to false here.
        showOptionsFromArray(activity, view, title, id, cancelable, false);
    }

    /**
     * 显示带按钮对话框
     */
    public void showOptionsFromArray(final Context activity, View view, String title,
                                     int id, boolean cancelable, boolean cancelTouchOutside) {
        String left = "";
        String middle = "";
        String right = "";
        // Button labels come from a text-array resource; a null or empty array shows nothing.
        CharSequence[] charSequences = ResourceUtil.getTextArray(id);
        if (charSequences == null || charSequences.length < 1) {
            return;
        }

        // Entries map from right to left. One entry fills right only; two give right=[0] and
        // left=[1]; three or more give right, middle and left from [0], [1] and [2], ignoring the
        // rest. E.g. {OK, Cancel} puts Cancel on the left and OK on the right.
        if (charSequences.length == 1) {
            right = charSequences[0].toString();
        } else if (charSequences.length == 2) {
            right = charSequences[0].toString();
            left = charSequences[1].toString();
        } else {
            right = charSequences[0].toString();
            middle = charSequences[1].toString();
            left = charSequences[2].toString();
        }
        showDialog(activity, view, title, left, middle, right, cancelable, cancelTouchOutside);
    }

    /**
     * 显示左中右按钮对话框,左中右按钮可以为空，其中左可以为取消和确认，中可以是第三个按钮，右为确认按钮
     */
    public void showDialog(final Context activity, View view,
                                   String title, final String left, String middle,
                               final String right, boolean cancelable, boolean cancelTouchOutside) {
        // Returns silently, leaving any current dialog in place, when the context or body view is
        // null or the activity is finishing.
        if (activity == null
                || view == null
                || (activity instanceof Activity) && ((Activity) activity).isFinishing()) {
            return;
        }

        // Only one dialog is kept: a visible one is dismissed first, with any error ignored,
        // before the field is replaced.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
            dialog = null;
        }

        // A button click dismisses whichever dialog is in the field, then forwards the button's
        // result and tag to callback. The dismiss also fires the dismiss listener set below.
        DialogCallback dialogCallback = new DialogCallback() {
            @Override
            public void onClick(int result, Object tag) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (callback != null) {
                    callback.onClick(result, tag);
                }
            }
        };

        int margin = ResourceUtil.getDimen(R.dimen.dialog_margin_hor);
        // Empty labels are passed through as they are; the current tag is handed to the buttons at
        // build time.
        ViewGroup buttonLayout = DialogViews.createThreeButtonLayout(left, middle, right, dialogCallback, tag, nightMode);

        // Background and dim follow nightMode: night uses the night drawable and a 0.5 dim, day
        // uses a 0.16 dim.
        int resId = R.drawable.shape_bg_contentcard_radius_24;
        if (nightMode) {
            resId = R.drawable.shape_bg_contentcard_radius_24_night;
        }

        dialog = BaseDialog.builder(activity)
                .setFormat(PixelFormat.TRANSPARENT)
                .setGravity(Gravity.CENTER)
                .setHeaderText(title, nightMode)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setMargins(margin, 0, margin, 0)
                .setFooterView(buttonLayout)
                .setBodyView(view)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(cancelTouchOutside)
                .setBackgroundRes(resId)
                .create();

        // Sets window attributes directly after create: the dim amount, plus the format and
        // gravity again.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.format = PixelFormat.TRANSPARENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = nightMode ? 0.5f : 0.16f;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(cancelTouchOutside);
        dialog.setCancelable(cancelable);

        // Fires on every dismissal, whether from a button, a cancel or dismissDialog, and reads
        // the tag field as it stands when the callback runs.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface, tag);
                }
                ToastUtil.postEvent(1);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // With no keyListener this returns false, so the dialog's default key handling,
                // including back-to-cancel when cancelable, still runs.
                return keyListener != null && keyListener.onKey(dialogInterface, keyCode, event);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    // A cancel reports result 1 with the current tag; the dialog is then
                    // dismissed, so dismissListener also fires.
                    callback.onClick(1, tag);
                }

            }
        });
        dialog.show();
        // Night mode is one-shot: it is cleared after each show.
        nightMode = false;
    }

    /**
     * 显示取消和确认对话框
     */
    public void showDialogCancelable(final Context activity, View view,
                                     String title, String left, final String right,
                                     boolean cancelable) {
        // Touch-outside cancel is always on here.
        showDialogTwoButtons(activity, view, title, left, right, cancelable, true);
    }

    /**
     * 显示取消和确认对话框
     */
    public void showDialogTwoButtons(final Context activity, View view,
                                     String title, String left, final String right,
                                     boolean cancelable, boolean cancelTouchOutside) {
        String middle = "";
        // The middle label is always empty, leaving two buttons.
        showDialog(activity, view, title, left, middle, right, cancelable, cancelTouchOutside);
    }

    /**
     * 显示默认按钮样式的对话框
     */
    public void showDefaultDialog(final Context activity, View view, String title, boolean cancelable,
                                  boolean cancelTouchOutside) {
        String left = ResourceUtil.getString(R.string.btn_cancel);
        String right = ResourceUtil.getString(R.string.btn_ok);
        showDialogTwoButtons(activity, view, title, left, right, cancelable, cancelTouchOutside);
    }

    /**
     * 显示文本对话框
     */
    public void showMessage(final Context activity, String title, String message) {
        String left = ResourceUtil.getString(R.string.btn_cancel);
        String right = ResourceUtil.getString(R.string.btn_ok);
        // Cancel and OK buttons, cancelable, with touch-outside cancel off through showButtons.
        showButtons(activity, title, message, left, right, true);
    }

    /**
     * 显示带有选项的对话框
     */
    public void showItems(Context activity, String title, String message, int id) {
        showItemsWithCancel(activity, title, message, id, true);
    }

    /**
     * 显示带有选项的对话框
     */
    public void showItemsWithCancel(Context activity, String title,
                                    String message, int id, boolean cancelTouch) {
        View view = createContentView(title, message);
        // message serves as both the view selector and the header. cancelTouch is passed on as
        // cancelable, and touch-outside cancel stays off.
        showOptionsDefault(activity, view, message, id, cancelTouch);
    }

    /**
     * 显示左中右按钮对话框,左中右按钮可以为空，其中左可以为取消和确认，中可以是第三个按钮，右为确认按钮
     */
    public void showContent(Context activity, String title, String message,
                            String left, String middle, String right,
                            boolean cancelable, boolean cancelTouchOutside) {
        View view = createContentView(title, message);
        // The first text argument becomes the body view and the second becomes the header.
        showDialog(activity, view, message, left, middle, right, cancelable, cancelTouchOutside);
    }

    /**
     * 显示取消和确认按钮对话框
     */
    public void showButtons(Context activity, String title, String message,
                            String left, String right, boolean cancelable) {
        // Touch-outside cancel is always off on this path.
        showTextDialog(activity, title, message, left, right, cancelable, false);
    }
}
