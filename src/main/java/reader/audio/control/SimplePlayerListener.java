package reader.audio.control;

import java.util.List;

/**
 * PlayerListener with empty bodies, for screens that follow only some player events (the
 * catalogue follows only the chapter change).
 */
public abstract class SimplePlayerListener implements PlayerListener {

    @Override
    public void onProgressUpdate(int currentPos, int totalDur) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, boolean isBuffering) {
    }

    @Override
    public void onChapterChanged(int index) {
    }

    @Override
    public void onPlaylistLoaded(List<AudioItem> playlist) {
    }

    @Override
    public void onBufferingChanged(int percent, boolean isActive) {
    }

    @Override
    public void onAddedToShelf() {
    }

    @Override
    public void onChapterIdChanged(int chapterId) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onStateChanged() {
    }
}
