// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout); every served version is built on
// the support library, which this AndroidX build cannot load: whether a content view (or the child under the touch point) can still scroll.
package com.scwang.smart.refresh.layout.util;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

public class SmartUtil {
    /** True when the view, and the child under the touch point, are scrolled to their top. */
    public static boolean canRefresh(View targetView, PointF touch) {
        if (targetView.canScrollVertically(-1) && targetView.getVisibility() == View.VISIBLE) {
            return false;
        }
        View child = childUnder(targetView, touch);
        if (child != null) {
            PointF point = new PointF(touch.x + targetView.getScrollX() - child.getLeft(), touch.y + targetView.getScrollY() - child.getTop());
            return canRefresh(child, point);
        }
        return true;
    }

    /**
     * True when the view, and the child under the touch point, are scrolled to their bottom. With
     * contentFull false, content that does not scroll at all counts as at its bottom.
     */
    public static boolean canLoadMore(View targetView, PointF touch, boolean contentFull) {
        if (targetView.canScrollVertically(1) && targetView.getVisibility() == View.VISIBLE) {
            return false;
        }
        View child = childUnder(targetView, touch);
        if (child != null) {
            PointF point = new PointF(touch.x + targetView.getScrollX() - child.getLeft(), touch.y + targetView.getScrollY() - child.getTop());
            return canLoadMore(child, point, contentFull);
        }
        return contentFull || targetView.canScrollVertically(-1);
    }

    private static View childUnder(View targetView, PointF touch) {
        if (!(targetView instanceof ViewGroup) || touch == null) {
            return null;
        }
        ViewGroup group = (ViewGroup) targetView;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float x = touch.x + group.getScrollX() - child.getLeft();
            float y = touch.y + group.getScrollY() - child.getTop();
            if (child.getVisibility() == View.VISIBLE && x >= 0 && y >= 0 && x < child.getWidth() && y < child.getHeight()) {
                return child;
            }
        }
        return null;
    }
}
