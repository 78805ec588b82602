/*
 * List item with a title, a count, an expanded flag and start and end indexes. spanCount defaults
 * to 1, and the view type goes to ListItem.
 */
package app.items;

import app.recycler.ListItem;

public class DetailItem extends ListItem {
    public int spanCount = 1;
    public String title;
    public int count;//数目
    public boolean expanded;//展开
    public int startIndex;
    public int endIndex;

    public DetailItem(int viewType) {
        super(viewType);
    }
}
