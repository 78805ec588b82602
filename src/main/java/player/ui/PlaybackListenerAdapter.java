package player.ui;

/**
 * Has empty bodies, so subclasses override only the callbacks they need.
 */
public class PlaybackListenerAdapter implements PlaybackListener{
    @Override
    public void onPlayingChanged(boolean newIsPlaying) {

    }

    @Override
    public void onProgressChanged(int newPosition, int newDuration) {

    }

    @Override
    public void onHeaderMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }
}
