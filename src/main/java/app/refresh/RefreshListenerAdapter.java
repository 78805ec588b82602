package app.refresh;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import vj.AuthListener;
import vj.RefreshLayout;
import vj.StatHelper;

import yj.RefreshListener;

/**
 * Every callback is an empty no-op, so a subclass overrides only the events it cares about and the
 * rest are ignored.
 */
public class RefreshListenerAdapter implements RefreshListener {
    @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {}
    @Override public void onHeaderMoving(StatHelper header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {}
    @Override public void onHeaderReleased(StatHelper header, boolean isDragging) {}
    @Override public void onHeaderStartAnimator(StatHelper header, int headerHeight, int maxDragHeight) {}
    @Override public void onHeaderFinish(StatHelper header, int headerHeight, int maxDragHeight) {}
    @Override public void onFooterMoving(AuthListener footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {}
    @Override public void onFooterReleased(AuthListener footer, int offset, int footerHeight) {}
    @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {}
    @Override public void onFooterFinish(AuthListener footerPort, boolean success) {}
    @Override public void onFooterStartAnimator(AuthListener footer, int footerHeight, int maxDragHeight) {}
    @Override public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {}
}
