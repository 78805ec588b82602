package notify;

import app.recycler.ListItem;

/**
 * One followed book in the update-notify list (viewType 17).
 */
public class NotifyBookItem extends ListItem {
    public static final int VIEW_TYPE = 17;

    public int bookId;
    public String bookName;
    /** Cover url. */
    public String url;
    /** 1 book, 2 audio, 3 video. */
    public int resourceType;
    /** The book's own push switch can be changed (off while the main and update switches are both on). */
    public boolean enabled = true;
    /** First and last book of the list, for the row padding. */
    public boolean first;
    public boolean last;

    public NotifyBookItem(int bookId, String bookName, String url, int resourceType) {
        super(VIEW_TYPE);
        this.bookId = bookId;
        this.bookName = bookName;
        this.url = url;
        this.resourceType = resourceType;
    }
}
