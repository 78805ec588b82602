/*
 * Shows a progress dialog holding a text line and a loading animation. The dialog is built on the
 * first show and kept; later shows reuse it and only change the text, and a visible dialog just
 * has its text replaced. Cancelling runs the stored cancelAction once under the lock and then
 * clears it, while a plain dismissal discards it unrun. firstShow is applied to the content
 * layout's night mode on the next show and then reset.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.widget.view.LoadingView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.util.concurrent.locks.ReentrantLock;

import app.permission.ToastUtil;
import ui.dialog.BaseDialog;

/**
 * 对话框类
 *
 */
public class LoadingDialog {

    public ThemeLinearLayout contentLayout;
    public TextView descView;
    public LoadingView loadingView;

    public Context context;
    public BaseDialog dialog;
    /**
     * Applied to the dialog when it is built, and checked again by the back-key handler.
     */
    public boolean cancelable;
    /**
     * Run at most once, on cancel; cleared by cancel, dismiss and releaseDialog.
     */
    public Runnable cancelAction;
    public Object tag;
    /**
     * Consumed by the next show: passed to the layout's setNightMode, then reset to false.
     */
    public boolean firstShow;
    public boolean pendingShow;
    /**
     * Shared by the cancel listener and releaseDialog around their use of cancelAction.
     */
    public ReentrantLock lock = null;

    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        this.context = context;
        this.lock = new ReentrantLock();
        this.cancelable = cancelable;
    }

    /**
     * Returns the existing dialog when one was already built, so content and gravity only apply to
     * the first build.
     */
    private BaseDialog createDialog(String content, int gravity) {
        if (dialog != null) {
            return dialog;
        }

        dialog = BaseDialog.builder(context)
                .setThemeRes(R.style.DialogFullScreen)
                .setGravity(Gravity.CENTER)
                .setGravity(gravity)
                .setHeaderText("")
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackgroundRes(R.color.transparent)
                .setCanceledOnTouchOutside(false)
                .setCancelable(cancelable)
                .setContentView(createProgressView(content))
                .create();

        try {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Runs the action and clears it, so repeated cancels do not run it again; any
                    // exception is swallowed.
                    try {
                        lock.lock();
                        if (cancelAction != null) {
                            cancelAction.run();
                            cancelAction = null;
                        }
                        lock.unlock();
                    } catch (Exception err) {
                    }

                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    // A back key-down cancels only when cancelable and consumes the event; other
                    // keys fall through to default handling.
                    if (LoadingDialog.this.dialog != null && cancelable
                            && keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        LoadingDialog.this.dialog.cancel();
                        return true;
                    }
                    return false;
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal drops the pending action, so a dismiss without a cancel never
                    // runs it.
                    cancelAction = null;
                    ToastUtil.postEvent(1);
                }
            });

        } catch (Exception err) {
        }
        return dialog;
    }

    private ViewGroup createProgressView(String content) {
        // Inflated from the application context with no parent; fills the three view fields that
        // later text updates reuse.
        contentLayout = (ThemeLinearLayout) LayoutInflater.from(Util.getApp()).inflate(R.layout.dialog_progress, null);
        descView = (TextView) contentLayout.findViewById(R.id.dialog_progess_desc);
        descView.setText(content);

        loadingView = (LoadingView)contentLayout.findViewById(R.id.dialog_progess_loading);
        int dayColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        int nightColor = ResourceUtil.getColor(R.color.Text_FloatWhite_night);
        // The loading view gets separate day and night tint colors.
        loadingView.setFilterColors(dayColor, nightColor);
        return contentLayout;
    }

    private void showOrUpdateMessage(String info, int gravity) {
        // A visible dialog only gets its text replaced; gravity is ignored here.
        if (dialog != null && dialog.isShowing()) {
            descView.setText(info);
        } else {
            showProgressDialog(info, gravity);
        }
    }

    private void showProgressDialog(String content, int gravity) {
        // A built but hidden dialog is reused with the new text, so it keeps its original gravity.
        if (dialog != null) {
            descView.setText(content);
        } else {
            dialog = createDialog(content, gravity);
        }
        // firstShow is applied as the night-mode flag and then reset, so only this show uses it.
        contentLayout.setNightMode(firstShow);
        dialog.show();
        firstShow = false;
    }

    /**
     * 取消Dialog
     */
    public void cancelDialog() {
        if (dialog == null) {
            return;
        }

        // cancel fires the cancel listener and so runs cancelAction, unlike dismissDialog.
        dialog.cancel();
    }

    public Object getTag() {
        return tag;
    }

    public Runnable getCancelRunnable() {
        return cancelAction;
    }

    /**
     * 销毁Dialog
     */
    public void dismissDialog() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * 判断对话框是否显示
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Clears action and tag under the same lock the cancel listener takes, then dismisses; the
     * dialog object is kept and reused by the next show.
     */
    public void releaseDialog() {
        if (dialog == null) {
            return;
        }
        lock.lock();
        try {
            cancelAction = null;
            tag = null;
            dialog.dismiss();
        } catch (Exception err) {
        } finally {
            lock.unlock();
        }
    }

    public void setCancelAndTag(Runnable action, Object tag) {
        cancelAction = action;
        this.tag = tag;
    }

    public void setFirstShow(boolean first) {
        firstShow = first;
    }

    public void showProgress(String info) {
        // Passes gravity 0, which only matters if this call builds the dialog.
        showProgressSafe(info, 0);
    }

    public void showProgressSafe(String info, int gravity) {
        try {
            // Null or empty text falls back to the common_handing string; any exception while
            // showing is swallowed.
            if (TextUtils.isEmpty(info)) {
                showOrUpdateMessage(ResourceUtil.getString(R.string.common_handing), gravity);
            } else {
                showOrUpdateMessage(info, gravity);
            }
        } catch (Exception err) {
        }
    }
}
