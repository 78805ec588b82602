package app.feed;

import app.model.ChannelInfo;

public class SimpleTextItem extends ChannelInfo {
    public String imageUrl;
    public String linkUrl;

    public SimpleTextItem(String imageUrl, String linkUrl) {
        // Fixed viewType54. The image URL and link are stored as given.
        this.viewType = ViewTypes.viewType54;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }
}
