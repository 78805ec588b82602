package player.ui;

/**
 * Receives playback state, progress and playback-parameter changes.
 */
public interface PlaybackListener {
    void onPlayingChanged(boolean newIsPlaying);

    void onProgressChanged(int newPosition, int newDuration);

    void onHeaderMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);
}
