/*
 * Records in the host preferences when the app was left and which book was open, and uses that
 * record on return. Pause and stop both save the current time and reading book id and reset the
 * saved main tab. checkLeaveTimeout clears the tab and book after the timeout. restoreLeavingBook
 * reopens the saved book without a transition animation if it is still on the shelf.
 */
package reader.persist;

import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import app.reading.helper.ReadingUiHelper;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.ActivityUtil;

public class AppLeaveTimer {

    public static int getLastMainTabPosition() {
        return ConfigKeys.hostPrefs.getInt("MAIN_TAB_LAST_POSITION", 0);
    }

    /** Forgets the last tab and book once the app has been left for more than 20 minutes. */
    public static void checkLeaveTimeout() {
        long leftAt = ConfigKeys.hostPrefs.getLong("TIMESTAMP_LEAVING_APP", 0L);
        // A timestamp of 0 means no leave was saved, so the timeout check is skipped.
        if (leftAt > 0 && System.currentTimeMillis() - leftAt > 1200000) {
            ConfigKeys.hostPrefs.putInt("MAIN_TAB_LAST_POSITION", 0);
            ConfigKeys.hostPrefs.putInt("READING_BOOK_ID_LEAVING_APP", 0);
        }
    }

    public static void onAppPaused() {
        saveLeaveTimestamp();
    }

    public static void onAppStopped() {
        saveLeaveTimestamp();
    }

    public static void saveLeaveTimestamp() {
        ConfigKeys.hostPrefs.putLong("TIMESTAMP_LEAVING_APP", System.currentTimeMillis());
        ConfigKeys.hostPrefs.putInt("READING_BOOK_ID_LEAVING_APP", ReadingUiHelper.getReadingPosition());
        ConfigKeys.hostPrefs.putInt("MAIN_TAB_LAST_POSITION", 0);
    }

    public static void restoreLeavingBook() {
        int bookId = ConfigKeys.hostPrefs.getInt("READING_BOOK_ID_LEAVING_APP", 0);
        // An id of 0, as written by checkLeaveTimeout, skips reopening.
        if (bookId > 0) {
            if (BookShelfManager.isOnShelf(bookId)) {
                AppRouter.startReading(bookId);
                ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(), 0, 0);
            }
        }
    }
}
