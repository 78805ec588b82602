/*
 * Holds a set of channel tabs and a host type for one viewType4 row (SON_CHANNEL in ViewTypes),
 * and marks its card position as CardBackgroundHelper.MIDDLE.
 */
package app.feed;

import java.util.ArrayList;

import app.model.ChannelData;
import app.recycler.ListItem;
import app.ui.CardBackgroundHelper;

/**
 * chapters group
 */
public class ChapterListItem extends ListItem {
    public int hostType;
    public ArrayList<ChannelData.ChannelTab> tabs;

    public ChapterListItem(ArrayList<ChannelData.ChannelTab> tabs, int hostType) {
        this.tabs = tabs;
        this.hostType = hostType;
        this.viewType = ViewTypes.viewType4;
        this.headOrTail = CardBackgroundHelper.MIDDLE;
    }
}
