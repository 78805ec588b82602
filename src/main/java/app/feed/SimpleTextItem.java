package app.feed;

import app.model.ChannelInfo;

public class SimpleTextItem extends ChannelInfo {
    public String title;
    public String content;

    public SimpleTextItem(String title, String content) {
        // Fixed viewType54. Title and content are stored as given.
        this.viewType = ViewTypes.viewType54;
        this.title = title;
        this.content = content;
    }
}
