package app.refresh;

import android.graphics.PointF;
import android.view.View;

import ak.ScrollUtil;
import yj.ScrollChecker;

public class ChildScrollChecker implements ScrollChecker {
    public PointF touchPoint;
    public boolean strict = true;
    public ScrollChecker fallback;

    @Override
    public boolean canScrollUp(View view) {
        // A set fallback decides both directions on its own; touchPoint and strict are then
        // ignored.
        return fallback != null?
            fallback.canScrollUp(view):
            ScrollUtil.canScrollUp(view, touchPoint);
    }

    @Override
    public boolean canScrollDown(View view) {
        return fallback != null?
            fallback.canScrollDown(view):
            ScrollUtil.canScrollDown(view, touchPoint, strict);
    }
}
