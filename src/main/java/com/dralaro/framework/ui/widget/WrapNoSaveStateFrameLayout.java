/*
 * FrameLayout that saves and restores only its own state and skips its children, so nothing below
 * it is saved or restored by view id through this layout. wrap() moves a view's layout params onto
 * a new wrapper and makes the view fill that wrapper.
 */
package com.dralaro.framework.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 不保存、不恢复子 View 状态的 FrameLayout。页面由 FragmentManagerWrapper 自行管理状态，
 * 用它包住页面根 View，避免系统按 id 恢复时多个页面的同 id 子 View 互相覆盖。
 */
public class WrapNoSaveStateFrameLayout extends FrameLayout {

    public WrapNoSaveStateFrameLayout(Context context) {
        super(context);
    }

    public WrapNoSaveStateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 用新的 WrapNoSaveStateFrameLayout 包住 view；新容器沿用 view 的布局参数，view 填满容器
     */
    public static WrapNoSaveStateFrameLayout wrap(View view) {
        WrapNoSaveStateFrameLayout wrapper = new WrapNoSaveStateFrameLayout(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // If the view has no params yet, the wrapper keeps its own default params.
        if (params != null) {
            wrapper.setLayoutParams(params);
        }
        // The view's old params now belong to the wrapper, so the view gets new FrameLayout params
        // that fill the wrapper.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // addView throws if the view already has a parent, so a view must be detached before it is
        // wrapped.
        wrapper.addView(view);
        return wrapper;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // dispatchFreezeSelfOnly saves only this layout's state and does not recurse into its
        // children.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save step: only this layout's own state is restored, and children are left
        // untouched.
        dispatchThawSelfOnly(container);
    }
}
