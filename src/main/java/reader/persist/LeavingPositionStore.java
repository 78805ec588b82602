/*
 * Remembers the book and chapter that were open when the reading page was left, under preference
 * keys separate from AppLeaveTimer's. A position is saved only for a positive reading position on
 * a bookmarked page. It is wiped, along with the saved main tab, whenever reading is locked.
 * getLeavingBookId returns 0 for a book that is no longer on the shelf.
 */
package reader.persist;

import app.bookshelf.sync.BookShelfManager;
import app.prefs.ConfigKeys;
import app.reading.helper.ReadingUiHelper;

public class LeavingPositionStore {
    public static final long LEAVING_TIMEOUT_MILLIS = 1200000L;
    public static final long DEFAULT_TIMESTAMP = 0L;

    public static int getLeavingBookId() {
        int bookId = ConfigKeys.hostPrefs.getInt("READING_BOOK_ID_LEAVING_READ_PAGE", 0);
        if (BookShelfManager.isOnShelf(bookId)) {
            return bookId;
        }
        return 0;
    }

    public static String getLeavingChapterName() {
        ConfigKeys.hostPrefs.getString("READING_CHAPTER_NAME_LEAVING_READ_PAGE", "");
        return ConfigKeys.hostPrefs.getString("READING_CHAPTER_NAME_LEAVING_READ_PAGE", "");
    }

    public static void saveLeavingPosition() {
        saveLeavingPositionIfReading();
    }

    public static void clearLeavingPosition() {
        ConfigKeys.hostPrefs.putInt("MAIN_TAB_LAST_POSITION", 0);
        ConfigKeys.hostPrefs.putInt("READING_BOOK_ID_LEAVING_READ_PAGE", 0);
        ConfigKeys.hostPrefs.putString("READING_CHAPTER_NAME_LEAVING_READ_PAGE", "");
    }

    public static void saveLeavingPositionIfReading() {
        int readingPosition = ReadingUiHelper.getReadingPosition();
        if (readingPosition > 0 && ReadingUiHelper.isCurrentPageBookmarked()) {
            ConfigKeys.hostPrefs.putInt("READING_BOOK_ID_LEAVING_READ_PAGE", readingPosition);
            ConfigKeys.hostPrefs.putString("READING_CHAPTER_NAME_LEAVING_READ_PAGE", ReadingUiHelper.getReadingChapterId());
        }
        // The lock check runs after saving, so a locked state clears even a position written just
        // above.
        if (ReadingUiHelper.isReadingLocked()) {
            clearLeavingPosition();
        }
    }
}
