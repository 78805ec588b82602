package menuitem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.recycler.ListItem;

/**
 * A bookmark row of the reader menu: the stored bookmark's id, chapter, reading position, chapter
 * name, quoted text and when it was made. Rows sort by chapter, then by time.
 */
public class BookMarkItem extends ListItem implements Comparable<BookMarkItem> {
    public long id;
    public int chapterId;
    public String readPosition;
    public String chapterName;
    public String quotedContent;
    public long createTime;
    /** createTime as shown in the row. */
    public String pageText;

    public BookMarkItem(long id, int chapterId, String readPosition, String chapterName, String quotedContent, long createTime) {
        super(2); // the type MenuBookMarkLayout registers its row holder under
        this.id = id;
        this.chapterId = chapterId;
        this.readPosition = readPosition;
        this.chapterName = chapterName;
        this.quotedContent = quotedContent;
        this.createTime = createTime;
        this.pageText = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(createTime));
    }

    @Override
    public int compareTo(BookMarkItem o) {
        if (chapterId != o.chapterId) {
            return chapterId < o.chapterId ? -1 : 1;
        }
        return Long.compare(createTime, o.createTime);
    }
}
