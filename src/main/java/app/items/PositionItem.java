/*
 * Wraps a list position as a ListItem. The constructor always starts the view type at TYPE_NONE;
 * TYPE_FIRST and TYPE_SECOND are further values that can be assigned later.
 */
package app.items;

import app.recycler.ListItem;

public class PositionItem extends ListItem {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    public int position;

    public PositionItem(int position) {
        this.position = position;
        this.viewType = TYPE_NONE;
    }
}
