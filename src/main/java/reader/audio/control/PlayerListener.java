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
     * Called after the current book was added to the shelf.
     */
    void onAddedToShelf();

    void onChapterIdChanged(int chapterId);

    void onError();

    @Override
    void onFinished();

    void onStateChanged();
}
