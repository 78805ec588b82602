/*
 * Shows or hides the soft keyboard for a given view through InputMethodManager, doing nothing for
 * a null view or a missing service.
 */
package com.dralaro.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示与隐藏
 */
public class KeyboardUtil {

    private static InputMethodManager getImm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * @param requestFocus 是否先让 view 获取焦点（不改变 view 的可获焦性：按钮不因此吃掉第一次点击）
     */
    public static void showSoftKeyboard(final View view, boolean requestFocus) {
        if (view == null) {
            return;
        }
        if (requestFocus) {
            view.requestFocus();
        }
        InputMethodManager imm = getImm(view);
        if (imm != null) {
            // SHOW_IMPLICIT is a request the system may decline, and it needs the view to have
            // focus, which is why focus can be requested first.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = getImm(view);
        if (imm != null) {
            // Uses the view's window token, so any view in the same window can close the keyboard;
            // flags 0 hide it however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
