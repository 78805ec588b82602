/*
 * List item with title, subtitle, icon and url strings, tagged with ITEM_VIEW_TYPE on
 * construction.
 */
package model;

import app.recycler.ListItem;

public class ItemBean extends ListItem {

    public String title;
    public String subtitle;
    public String icon;
    public String url;
    
    public ItemBean(){
        super();
        viewType = ItemType.ITEM_VIEW_TYPE;
    }
}
