/*
 * Gives all three PlaybackListener callbacks empty bodies, so a subclass overrides only the events
 * it needs.
 */
package player.ui;

public class PlaybackListenerAdapter implements PlaybackListener{
    @Override
    public void onRefreshingChanged(boolean isRefreshing) {

    }

    @Override
    public void onHeaderReleased(int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }
}
