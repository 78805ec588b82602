/*
 * A FrameLayout kept square by measuring with the width spec in both directions, so the parent's
 * height constraint is ignored.
 */
package com.dralaro.reader.matisse.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 宽高相等的FrameLayout，高度取宽度
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a cell offered 120px of width is measured 120px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
