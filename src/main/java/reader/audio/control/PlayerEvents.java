/*
 * Static no-op helpers, each taking a PlayerListener plus event arguments and returning without
 * using either, so calling any of them has no effect.
 */
package reader.audio.control;

import java.util.List;

/**
 * Empty default bodies for the {@link PlayerListener} callbacks.
 */
public final class PlayerEvents {

    /**
     * The body is empty: the listener is never invoked, and a null listener passes through without
     * error.
     */
    public static void notifyProgress(PlayerListener listener, int progress) {}

    public static void notifyStopped(PlayerListener listener) {}

    public static void notifyPlayStarted(PlayerListener listener) {}

    public static void notifyPlayPaused(PlayerListener listener) {}

    public static void notifyStateChanged(PlayerListener listener, boolean isPlaying, boolean isReady) {}

    public static void notifyChapterChanged(PlayerListener listener, int index, boolean hasNext) {}

    public static void notifyBuffering(PlayerListener listener, int percent) {}

    public static void notifyCompleted(PlayerListener listener) {}

    public static void notifyError(PlayerListener listener, int what, int extra) {}

    public static void notifyPlaylistChanged(PlayerListener listener, List list) {}
}
