package episode;

import app.feed.ViewTypes;
import app.recycler.ListItem;

/**
 * One cell of the episode grid (viewType70): the episode number and whether it lies before, at or
 * after the episode being played.
 */
public class EpisodeInfo extends ListItem {
    /** An episode before the one being played. */
    public static final int STATUS_PAST = 0;
    /** The episode being played. */
    public static final int STATUS_CURRENT = 1;
    /** An episode after the one being played. */
    public static final int STATUS_NEXT = 2;

    /** Episode number shown in the cell (the chapter id). */
    public int number;
    /** One of the STATUS_ values. */
    public int state;

    public EpisodeInfo(int number, int state) {
        super(ViewTypes.viewType70);
        this.number = number;
        this.state = state;
    }
}
