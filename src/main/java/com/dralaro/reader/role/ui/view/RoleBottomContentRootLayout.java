/*
 * A FrameLayout whose height, after a normal measure pass, can be clamped between minHeight and
 * maxHeight. reset puts the view back to no vertical offset and full opacity.
 */
package com.dralaro.reader.role.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * 角色底部弹窗的内容容器：可限制高度范围（含标题栏），reset 恢复弹出前的位置
 */
public class RoleBottomContentRootLayout extends FrameLayout {

    public int minHeight;
    public int maxHeight;

    public RoleBottomContentRootLayout(@NonNull Context context) {
        super(context);
    }

    public void setSizeLimit(int minHeight, int maxHeight) {
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void reset() {
        setTranslationY(0);
        setAlpha(1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A maxHeight of 0 or less turns clamping off; that is the state until setSizeLimit is
        // called with a positive maximum.
        if (maxHeight <= 0) {
            return;
        }
        int height = getMeasuredHeight();
        // With min 300 and max 800, a natural height of 1000 becomes 800 and 200 becomes 300,
        // while 500 stays as it is and needs no second pass.
        int limited = Math.max(minHeight, Math.min(maxHeight, height));
        if (limited != height) {
            // Measures again with an exact height so the children are measured for the clamped
            // size.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(limited, View.MeasureSpec.EXACTLY));
        }
    }
}
