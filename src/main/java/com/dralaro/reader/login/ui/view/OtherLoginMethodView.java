/*
 * Builds a vertical, horizontally centered LinearLayout in code, with a square icon above a small
 * caption, both created during construction. Callers fill it through setIconAndText or through the
 * public iconView and textView fields.
 */
package com.dralaro.reader.login.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;

/**
 * 登录页其他登录方式：上方图标，下方文字
 */
public class OtherLoginMethodView extends LinearLayout {
    public BKNImageView iconView;
    public TextView textView;

    public OtherLoginMethodView(Context context) {
        this(context, null);
    }

    public OtherLoginMethodView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the children exist before any caller can reach setIconAndText.
     */
    public OtherLoginMethodView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Converts 44dp to pixels for the current screen, truncating toward zero; e.g. at density
        // 2.75 this gives 121 px.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        iconView = new BKNImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An 8dp gap separates the caption from the icon; at density 3.0 that is 24 px.
        textParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        addView(textView, textParams);
    }

    public void setIconAndText(int iconResId, String text) {
        iconView.setImageResource(iconResId);
        textView.setText(text);
    }
}
