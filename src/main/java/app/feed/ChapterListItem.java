package app.feed;

import java.util.ArrayList;

import app.model.ChannelData;
import app.recycler.ListItem;
import app.ui.CardBackgroundHelper;

/**
 * chapters group
 */
public class ChapterListItem extends ListItem {
    public int chapterCount;
    public ArrayList<ChannelData.ChannelTab> chapters;

    public ChapterListItem(ArrayList<ChannelData.ChannelTab> chapters, int chapterCount) {
        this.chapters = chapters;
        // chapterCount is passed separately and need not equal chapters.size().
        this.chapterCount = chapterCount;
        this.viewType = ViewTypes.viewType4;
        // Drawn as a middle card segment.
        this.headOrTail = CardBackgroundHelper.MIDDLE;
    }
}
