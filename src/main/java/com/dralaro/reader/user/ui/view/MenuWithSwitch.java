/*
 * Menu row with a switch at its right end, starting unchecked. isChecked and setChecked read and
 * write the switch directly, so the row holds no checked state of its own.
 */
package com.dralaro.reader.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.SwitchView;

@SuppressLint("ViewConstructor")
public class MenuWithSwitch extends MenuAbstractView {

    public final SwitchView switchView; // 开关

    public MenuWithSwitch(@NonNull Context context, String text, boolean roundedTop, boolean roundedBottom) {
        super(context, text, roundedTop, roundedBottom);

        // 开关
        switchView = new SwitchView(context);
        switchView.setChecked(false);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Inset by the same horizontalPadding as the title, so both ends of the row share one
        // margin.
        params.rightMargin = horizontalPadding;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        addView(switchView, params);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }
}
