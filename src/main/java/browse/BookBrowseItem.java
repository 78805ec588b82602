package browse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.recycler.ListItem;

/**
 * A book in the browse history. bookType is 1 for a text book, 2 for audio and 3 for video. The
 * shelf state and reading progress are filled in by the list that shows it.
 */
public class BookBrowseItem extends ListItem {

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public int bookId;
    public String bookName;
    public String coverUrl;
    public int bookType;
    public long browseTime;
    /** Day of browseTime (yyyy-MM-dd); a date header starts where it changes. */
    public String dateKey;

    public boolean inShelf;
    public int chapterCount;
    public int readChapterCount;
    public boolean hasUpdate;
    public boolean finished;
    public boolean selected;
    public boolean showHeader;

    public BookBrowseItem(int bookId, String bookName, String coverUrl, int bookType, long browseTime) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.coverUrl = coverUrl;
        this.bookType = bookType;
        this.browseTime = browseTime;
        this.dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(browseTime));
    }

    public boolean isAudio() {
        return bookType == TYPE_AUDIO;
    }

    public boolean isVideo() {
        return bookType == TYPE_VIDEO;
    }
}
