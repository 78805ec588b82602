/*
 * Menu row with a dim secondary text at its right end. The shorter constructor passes no text,
 * leaving the text empty until setText is called.
 */
package com.dralaro.reader.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.card.ContentCardUtil;

import app.api.AppConstants;

@SuppressLint("ViewConstructor")
public class MenuWithText extends MenuAbstractView {

    public final TextView textView; // 文字说明

    public MenuWithText(@NonNull Context context, String title, boolean roundedTop, boolean roundedBottom) {
        this(context, title, null, roundedTop, roundedBottom);
    }

    public MenuWithText(@NonNull Context context, String title, String text, boolean roundedTop, boolean roundedBottom) {
        super(context, title, roundedTop, roundedBottom);

        // 文字说明
        textView = ContentCardUtil.createTextView(context);
        textView.setTextColor(AppConstants.COLOR_TEXT_40);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text aligns to the row's right padding, since this row has no right icon to clear.
        params.rightMargin = horizontalPadding;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        addView(textView, params);

        // A null text is skipped, so the TextView keeps its empty default.
        if (text != null) {
            setText(text);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
