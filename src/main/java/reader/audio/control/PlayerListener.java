package reader.audio.control;

import analytics.SleepTimer;

import java.util.List;

/**
 * Listener interface for AudioPlayer events.
 */
public interface PlayerListener extends SleepTimer.Listener {

    void onProgressUpdate(int currentPos, int totalDur);

    void onPlayStateChanged(boolean isPlaying, boolean isBuffering);

    void onChapterChanged(int index);

    void onPlaylistLoaded(List<AudioItem> playlist);

    void onBufferingChanged(int percent, boolean isActive);

    /**
     * Also declared by SleepTimer.Listener, so one implementation answers both the sleep timer and
     * this player interface.
     */
    void onTimerFinished();

    void onChapterIdChanged(int chapterId);

    void onError();

    @Override
    void onFinished();

    void onStateChanged();
}
