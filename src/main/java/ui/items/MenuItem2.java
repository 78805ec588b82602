/*
 * List item model for menu rows; every constructor fixes viewType to 7 and sets the index plus,
 * depending on the overload, a subType and display text.
 */
package ui.items;

import app.recycler.ListItem;

public class MenuItem2 extends ListItem {
    public static final int TYPE_HEADER =1,TYPE_FOOTER=2;
    public static final int TYPE_SPECIAL = 99;
    public int index;
    public String text;
    /**
     * No constructor sets this, so it stays 0 until assigned.
     */
    public int count;
    public int subType;
    public MenuItem2(int index) {
        this.index = index;
        this.viewType=7;
    }

    public MenuItem2(int index,String text) {
        this.index = index;
        this.text=text;
        this.viewType=7;
    }

    public MenuItem2(int index,int subType){
        this.index = index;
        this.subType = subType;
        this.viewType = 7;
    }

    public MenuItem2(int index,int subType,String text){
        this.index = index;
        this.subType = subType;
        this.text = text;
        this.viewType = 7;
    }
}
