/*
 * ListItem subclass that adds no fields or behavior of its own.
 */
package app.items;

import app.recycler.ListItem;

public class EmptyItem extends ListItem {
}
