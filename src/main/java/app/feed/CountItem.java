package app.feed;

import app.model.ChannelInfo;

/**
 * count item
 */
public class CountItem extends ChannelInfo {
    public int bookId;
    public String title;

    public String content;

    public CountItem(int bookId, String title, String content) {
        this.bookId = bookId;
        this.title = title;
        this.content = content;
        // Fixed viewType73; bookId is stored without a range check.
        this.viewType = ViewTypes.viewType73;
    }
}
