package app.feed;

import java.util.List;

import app.model.ChannelInfo;

public class SectionItem extends ChannelInfo {
    public boolean isHot;

    /**
     * Stored from order without a range check.
     */
    public int orderIndex;

    public List<BookEntryItem> cards;

    public SectionItem(boolean isHot, int order, List<BookEntryItem> cards) {
        this.isHot = isHot;
        this.orderIndex = order;
        this.cards = cards;
        this.viewType = ViewTypes.viewType47;
    }
}
