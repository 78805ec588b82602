package app.ttsui;

/**
 * The reading page's side of a read-aloud session: app.tts.TtsController reports its state to the
 * page through {@link TtsListener}.
 */
public class TtsUiController {

    /**
     * Callbacks from app.tts.TtsController, always on the UI thread.
     */
    public interface TtsListener {
        /**
         * true: speech is held waiting (headset unplugged, a VIP or unpaid chapter, a guest user);
         * false: loading ended without speech (the error toast has been shown).
         */
        void onLoadingStateChanged(boolean loading);

        /** The audio started (true) or stopped/paused (false). */
        void onPlayStateChanged(boolean playing);
    }
}
