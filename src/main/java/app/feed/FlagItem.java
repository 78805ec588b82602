/*
 * Wraps one on/off flag in a list row of viewType67, which ViewTypes also names EMPTY.
 */
package app.feed;

import app.recycler.ListItem;

/**
 * flag item
 */
public class FlagItem extends ListItem {
    public boolean enabled;

    public FlagItem(boolean enabled) {
        this.enabled = enabled;
        this.viewType = ViewTypes.viewType67;
    }
}
