/*
 * Holds a list of book entry cards, an auto-scroll switch and its interval for one viewType47 row,
 * which ViewTypes names BOOK_RECOMMEND_BANNER.
 */
package app.feed;

import java.util.List;

import app.model.ChannelInfo;

public class SectionItem extends ChannelInfo {
    public boolean autoScroll;

    /**
     * Stored from intervalMillis without a range check.
     */
    public int intervalMillis;

    public List<BookEntryItem> cards;

    public SectionItem(boolean autoScroll, int intervalMillis, List<BookEntryItem> cards) {
        this.autoScroll = autoScroll;
        this.intervalMillis = intervalMillis;
        this.cards = cards;
        this.viewType = ViewTypes.viewType47;
    }
}
