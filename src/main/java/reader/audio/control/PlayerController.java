/*
 * Static front over the player from AudioPlayer2.getInstance() and over AudioGlobalController:
 * most methods forward one call and return its result unchanged, so the behavior lives in those
 * classes. The only state held here is pendingRefresh, set by markPendingRefresh and consumed by
 * dispatchPendingFragment, which opens the audio player route for the current book unless the top
 * fragment already shows that book's player or order page. resetPlayer orders two calls:
 * saveGlobalInfo through clearPlaylist, then stopAndRelease(true).
 */
package reader.audio.control;

import android.util.Pair;

import app.audio.AudioGlobalController;
import app.audio.AudioPlayer2;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import config2.Triple;

import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.fee.ui.fragment.AbsOrderFragment;

import java.util.List;

/**
 * Facade/Controller for audio playback.
 */
public class PlayerController {

    /**
     * Shared by all callers; several marks before one dispatch collapse into a single navigation
     * attempt.
     */
    public static boolean pendingRefresh = false;

    // --- Playback Queries ---
    public static boolean isPlaying() { return AudioPlayer2.getInstance().hasChapter(); }
    public static boolean isBuffering() { return AudioPlayer2.getInstance().hasPrevChapter(); }
    public static boolean isPaused() { return AudioPlayer2.getInstance().hasNextChapter(); }
    public static boolean isAutoPlayEnabled() { return AudioPlayer2.getInstance().isIdle(); }
    public static boolean isBookValid(int bookId) { return AudioPlayer2.getInstance().isBookActive(bookId); }
    public static boolean isChapterAvailable(int bookId, int chapterId) { return AudioPlayer2.getInstance().isCurrentAndLoading(bookId, chapterId); }
    public static boolean isChapterPurchasable(int bookId, int chapterId) { return AudioPlayer2.getInstance().isCurrentAndPlaying(bookId, chapterId); }
    public static boolean isChapterDownloaded(int bookId, int chapterId) { return AudioPlayer2.getInstance().isCurrentChapter(bookId, chapterId); }

    // --- Playback Info Retrieval ---
    public static int getBufferedPercent() { return AudioPlayer2.getInstance().getBufferedPercent(); }
    public static int getBookId() { return AudioPlayer2.getInstance().getBookId(); }
    public static int getPlayPosition() { return AudioPlayer2.getInstance().getPosition(); }
    public static int getChapterCount() { return AudioPlayer2.getInstance().getSleepTimerMode(); }
    public static int getPlayDuration() { return AudioPlayer2.getInstance().getDuration(); }
    public static int getChapterProgress(int bookId) { return AudioPlayer2.getInstance().getChapterIdIfBook(bookId); }
    /**
     * Speed is read from AudioGlobalController, not from the player instance.
     */
    public static float getSpeed() { return AudioGlobalController.getSpeedLevel(); }
    public static String getCurrentBookTitle() { return AudioPlayer2.getInstance().getSleepTimerText(); }
    public static List<Pair<Integer, String>> getChapterList() { return AudioPlayer2.getInstance().getSleepTimerOptions(); }

    public static Triple<String, String, String> getTrackInfo(int bookId) {
        // Returns null when isBookValid, via isBookActive, rejects bookId, so callers must
        // null-check before reading the triple.
        if (isBookValid(bookId)) {
            return AudioPlayer2.getInstance().getBookInfo();
        }
        return null;
    }

    // --- Playback Control ---
    public static void updatePlayback(int bookId, int chapterId, float speed) {
        AudioPlayer2.getInstance().playChapterWithProgress(bookId, chapterId, speed);
    }

    public static void pausePlayback() {
        AudioPlayer2.getInstance().togglePlayPause();
    }

    public static void resetPlayer() {
        // saveGlobalInfo runs before stopAndRelease(true), so the save sees the player before it
        // is stopped and released.
        clearPlaylist();
        AudioPlayer2.getInstance().stopAndRelease(true);
    }

    public static void release() {
        AudioPlayer2.getInstance().stop();
    }

    // --- Global State & Configuration ---

    public static void startPlayback(int bookId, String title, String chapterName, String path, List<AudioItem> list, boolean shouldPlay) {
        AudioPlayer2.getInstance().setBookInfo(bookId, title, chapterName, path, list, shouldPlay);
    }

    public static void setPlaylist(List<AudioItem> list, boolean shouldPlay) {
        AudioPlayer2.getInstance().setChapters(list, shouldPlay);
    }

    public static void clearPlaylist() {
        AudioPlayer2.getInstance().saveGlobalInfo();
    }

    public static void setPlayMode(int mode) {
        AudioPlayer2.getInstance().seekTo(mode);
    }

    public static void setProgress(float percent) {
        AudioPlayer2.getInstance().setProgress(percent);
    }

    public static void setVolume(float volume) {
        AudioPlayer2.getInstance().setSpeed(volume);
    }

    public static void setListener(PlayerListener listener) {
        AudioPlayer2.getInstance().setPlayerListener(listener);
    }

    public static void setSleepTimer(int minutes) {
        AudioPlayer2.getInstance().startSleepTimer(minutes);
    }

    public static void cancelSleepTimer() {
        AudioPlayer2.getInstance().restoreGlobalInfo();
    }

    // --- Pending Refresh & Lifecycle ---

    public static void markPendingRefresh() {
        pendingRefresh = true;
    }

    public static void dispatchPendingFragment() {
        // Does nothing unless markPendingRefresh ran since the last dispatch.
        if (pendingRefresh) {
            // The flag is cleared before the checks, so a dispatch that returns early because the
            // page is already showing still consumes the request.
            pendingRefresh = false;
            BaseFragment<?> current = ToastUtil.getTopFragment();
            int bookId = AudioPlayer2.getInstance().getBookId();

            // instanceof is false for a null top fragment, so with none both checks fail and the
            // route is opened.
            boolean alreadyShowing = (current instanceof AudioPlayFragment) && ((AudioPlayFragment) current).isCurrentBook(bookId);
            if (alreadyShowing) return;

            boolean paywallShowing = (current instanceof AbsOrderFragment) && ((AbsOrderFragment) current).isCurrentBook(bookId);
            if (paywallShowing) return;

            // The chapter id comes from getChapterIdIfBook for the same bookId, and both go to
            // AppRouter.playAudio.
            int chapterId = AudioPlayer2.getInstance().getChapterIdIfBook(bookId);
            AppRouter.playAudio(bookId, chapterId);
        }
    }

    public static void setPlayCountIfValid(int bookId, int index) {
        // Saves only for a book isBookValid accepts and an index above 0; an index of 0 or below
        // is ignored.
        if (isBookValid(bookId) && index > 0) {
            AudioPlayer2.getInstance().saveReadProgress(index);
        }
    }

    public static void bindFragment(BaseFragment<?> fragment) {
        // Unlike the other methods here, this goes to AudioGlobalController.refreshControlView and
        // passes the fragment through unchanged.
        AudioGlobalController.refreshControlView(fragment);
    }

    public static void onActivityPause() {
        AudioPlayer2.getInstance().onActivityPause();
    }

    public static void onActivityResume() {
        AudioPlayer2.getInstance().onActivityStop();
    }

    public static void onActivityDestroy() {
        AudioPlayer2.getInstance().pausePlayback();
    }
}
