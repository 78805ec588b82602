package i4;

import android.graphics.Bitmap;

/**
 * Skin values of the book-detail modules (actors, fans ticket): colours, paddings, the fans-rank
 * page's title/cover/author and the gender badges.
 */
public class ThemeConfig {
    public int accentColor;
    public int pagePadding;
    public int contentPadding;
    public int extraPadding;
    public String fansRankTitle;
    public String fansRankCover;
    public String fansRankAuthor;
    public Bitmap rewardBadge;
    public Bitmap ticketBadge;
}
