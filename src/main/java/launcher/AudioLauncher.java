package launcher;

import app.audio.AudioPlayer2;
import app.permission.AppRouter;

/**
 * Opens the audio screens for the book that the global player holds.
 */
public class AudioLauncher {

    /**
     * 打开当前听书的播放页（当前章节，不自动播放）；播放器未持有书籍时什么也不做
     */
    public static void openDetail() {
        AudioPlayer2 player = AudioPlayer2.getInstance();
        int bookId = player.getBookId();
        if (bookId <= 0) {
            return;
        }
        AppRouter.playAudio(bookId, player.getChapterIdIfBook(bookId));
    }
}
