package app.model;

/**
 * A bookstore banner picture: its image, the link it opens, and whether (and every how many
 * milliseconds) the banner turns on by itself.
 */
public class AdItem extends ChannelInfo {
    public String imageUrl;
    public String link;
    public boolean autoPlay;
    public int autoPlayInterval;

    public AdItem(String imageUrl, String link, boolean autoPlay, int autoPlayInterval) {
        this.imageUrl = imageUrl;
        this.link = link;
        this.autoPlay = autoPlay;
        this.autoPlayInterval = autoPlayInterval;
    }
}
