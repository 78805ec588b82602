package app.feed;

import app.model.ChannelInfo;

/**
 * count item
 */
public class CountItem extends ChannelInfo {
    public int count;
    public String title;

    public String content;

    public CountItem(int count, String title, String content) {
        this.count = count;
        this.title = title;
        this.content = content;
        // Fixed viewType73; count is stored without a range check.
        this.viewType = ViewTypes.viewType73;
    }
}
