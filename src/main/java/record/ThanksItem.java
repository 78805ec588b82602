package record;

import app.recycler.ListItem;

/**
 * A thanks record: the topic thanked for, its book and author, whether it was read, and whether
 * it has been thanked back.
 */
public class ThanksItem extends ListItem {
    public String topicId;
    public String bookName;
    public String authorName;
    public boolean isRead;
    public boolean thanked;

    public ThanksItem(String topicId, String bookName, String authorName, boolean isRead) {
        this.topicId = topicId;
        this.bookName = bookName;
        this.authorName = authorName;
        this.isRead = isRead;
    }
}
