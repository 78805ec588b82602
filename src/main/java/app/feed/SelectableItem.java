package app.feed;

import java.util.ArrayList;

import app.recycler.ListItem;

public class SelectableItem extends ListItem {
    public ArrayList<ListItem> children;
    /**
     * Starts collapsed. children stays null until setChildren is called.
     */
    public boolean expanded = false;
    public String id;
    public String name;
    public int level;

    public SelectableItem(String id, String name, int level) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.viewType = ViewTypes.viewType21;
    }

    public ArrayList<ListItem> getChildren() {
        return children;
    }

    /**
     * Copies into a new list, so later edits to the argument do not show here. A null argument
     * throws NullPointerException.
     */
    public void setChildren(ArrayList<ListItem> children) {
        this.children = new ArrayList<>();
        this.children.addAll(children);
    }
}
