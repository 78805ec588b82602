/*
 * ListItem whose constructor passes its spacing value to the ListItem int constructor.
 */
package app.items;

import app.recycler.ListItem;

public class SpacerItem extends ListItem {
    public SpacerItem(int spacing) {
        super(spacing);
    }
}
