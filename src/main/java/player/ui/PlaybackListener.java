package player.ui;

/**
 * Receives playback state, progress and playback-parameter changes.
 */
public interface PlaybackListener {
    void onPlayingChanged(boolean newIsPlaying);

    void onProgressChanged(int newPosition, int newDuration);

    void onPlaybackParamsChanged(boolean newSwitch, float but, int newProgress, int newProgressMin, int newProgressMax);
}
