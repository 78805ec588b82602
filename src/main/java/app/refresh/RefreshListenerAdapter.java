/*
 * Implements every OnMultiListener callback with an empty body. A subclass can then override only
 * the refresh, load-more, header, footer or state events it needs and leave the rest as no-ops.
 */
package app.refresh;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

public class RefreshListenerAdapter implements OnMultiListener {
    @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {}
    /**
     * The moving callbacks receive the drag percent, offset, height and maximum drag height.
     * Nothing tracks drag progress unless a subclass overrides them.
     */
    @Override public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {}
    @Override public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {}
    @Override public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {}
    @Override public void onHeaderFinish(RefreshHeader header, boolean success) {}
    @Override public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {}
    @Override public void onFooterReleased(RefreshFooter footer, int offset, int footerHeight) {}
    @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {}
    @Override public void onFooterFinish(RefreshFooter footerPort, boolean success) {}
    @Override public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {}
    /**
     * The old and new state arrive together, so an override can react to a specific transition
     * rather than only to the current state.
     */
    @Override public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {}
}
