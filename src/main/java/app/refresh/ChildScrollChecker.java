/*
 * Tells the refresh layout whether a refresh or load-more may start. When fallback is set, the
 * decision is left entirely to it; otherwise SmartUtil makes the decision using the stored touch
 * point.
 */
package app.refresh;

import android.graphics.PointF;
import android.view.View;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class ChildScrollChecker implements ScrollBoundaryDecider {
    public PointF touchPoint;
    /**
     * Passed only to the load-more check, and ignored whenever fallback is set.
     */
    public boolean strict = true;
    public ScrollBoundaryDecider fallback;

    @Override
    public boolean canRefresh(View view) {
        return fallback != null?
            fallback.canRefresh(view):
            SmartUtil.canRefresh(view, touchPoint);
    }

    @Override
    public boolean canLoadMore(View view) {
        return fallback != null?
            fallback.canLoadMore(view):
            SmartUtil.canLoadMore(view, touchPoint, strict);
    }
}
