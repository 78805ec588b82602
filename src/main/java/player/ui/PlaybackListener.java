package player.ui;

/**
 * Receives the refresh header's refreshing, release and moving events.
 */
public interface PlaybackListener {
    void onRefreshingChanged(boolean isRefreshing);

    void onHeaderReleased(int headerHeight, int extendHeight);

    void onHeaderMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);
}
