/*
 * Wraps one on/off flag in a list row of viewType69, which ViewTypes also names TYPE_TAIL.
 */
package app.feed;

import app.recycler.ListItem;

public class BooleanItem extends ListItem {
    public boolean enabled;

    public BooleanItem(boolean enabled) {
        this.viewType = ViewTypes.viewType69;
        this.enabled = enabled;
    }
}
