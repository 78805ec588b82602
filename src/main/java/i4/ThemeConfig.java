package i4;

import android.graphics.Bitmap;

import app.theme.ThemeStyle;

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

    /**
     * The module style the skinned list hands to the views (SkinBaseHolder), in the form these
     * views read: main colour as accent, the style's outer margin and inner padding, and the
     * module's first two skin images as the reward and ticket badges. The fans-rank page texts are
     * not part of a module style and stay null. A null style gives all zero values.
     */
    public static ThemeConfig from(ThemeStyle style) {
        ThemeConfig config = new ThemeConfig();
        if (style == null) {
            return config;
        }
        config.accentColor = style.colorMainMain;
        config.pagePadding = style.marginHor;
        config.contentPadding = style.paddingHor;
        config.rewardBadge = style.img1Bitmap;
        config.ticketBadge = style.img2Bitmap;
        return config;
    }
}
