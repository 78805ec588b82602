/*
 * A titled, keyed row of viewType21 (RANK_LEFT in ViewTypes) at a given level. It can hold child
 * rows and starts collapsed.
 */
package app.feed;

import java.util.ArrayList;

import app.recycler.ListItem;

public class SelectableItem extends ListItem {
    public ArrayList<ListItem> children;
    public boolean expanded = false;
    public String title;
    public String key;
    public int level;

    public SelectableItem(String title, String key, int level) {
        this.title = title;
        this.key = key;
        this.level = level;
        this.viewType = ViewTypes.viewType21;
    }

    public ArrayList<ListItem> getChildren() {
        return children;
    }

    /**
     * Copies the given rows into a fresh list, so later changes to the caller's list do not show
     * here. children must not be null, because addAll reads it. getChildren returns null until
     * this has run once.
     */
    public void setChildren(ArrayList<ListItem> children) {
        this.children = new ArrayList<>();
        this.children.addAll(children);
    }
}
