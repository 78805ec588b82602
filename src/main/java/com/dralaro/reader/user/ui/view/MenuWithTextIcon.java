/*
 * Menu row with the default right arrow and a dim text just to its left. The text's right margin
 * comes from getIconSpace with a DP_4 gap. setIconVisibility recomputes that margin, so the text
 * moves to the edge when the icon is GONE and keeps its place for INVISIBLE.
 */
package com.dralaro.reader.user.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.ui.card.ContentCardUtil;

import app.api.AppConstants;

public class MenuWithTextIcon extends MenuWithIcon {

    public final TextView textView; // 文字说明

    public MenuWithTextIcon(@NonNull Context context, String title, String text, boolean roundedTop, boolean roundedBottom) {
        super(context, title, roundedTop, roundedBottom);

        // 文字说明
        textView = ContentCardUtil.createTextView(context);
        textView.setTextColor(AppConstants.COLOR_TEXT_40);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = getIconSpace(VISIBLE, AppConstants.DP_4);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        addView(textView, params);

        setText(text);
    }

    public void setTintColor(@ColorInt int color) {
        textView.setTextColor(color);
        // mutate keeps the tint on this row's drawable instead of spreading it to other drawables
        // that share its state.
        iconView.getDrawable().mutate().setTint(color);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
        ((LayoutParams) textView.getLayoutParams()).rightMargin = getIconSpace(visibility, AppConstants.DP_4);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
