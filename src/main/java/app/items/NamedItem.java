/*
 * List item holding a label, an int value and a selection flag.
 */
package app.items;

import app.recycler.ListItem;

public class NamedItem extends ListItem {
    public String label;
    public int value;
    public boolean selected;
}
