/*
 * A FrameLayout that calls its optional Callback.onRefresh whenever a child is added or removed,
 * or when its layout bounds change. A layout pass that leaves the bounds unchanged does not call
 * it.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * 阅读页第三方广告视图的挂载容器：广告视图挂在窗口上由SDK渲染，内容画进阅读页；
 * 子视图增删或布局变化时通知阅读页重绘
 */
public class ThirdAdRootLayout extends FrameLayout {

    public interface Callback {
        void onRefresh();
    }

    public Callback callback;

    public ThirdAdRootLayout(@NonNull Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void notifyRefresh() {
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public void onViewAdded(View child) {
        // The super call runs first; by the time onViewAdded is called, the child is already
        // attached to this container.
        super.onViewAdded(child);
        notifyRefresh();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        notifyRefresh();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change in position or size notifies, so repeated layout passes with the same
        // bounds don't trigger a refresh each time.
        if (changed) {
            notifyRefresh();
        }
    }
}
