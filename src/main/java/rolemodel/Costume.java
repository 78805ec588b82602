/*
 * One role costume as a list row: its picture and action file, sale price, and whether owned or
 * selected.
 */
package rolemodel;

import app.recycler.ListItem;

/**
 * 角色服装
 */
public class Costume extends ListItem {
    public String id;
    public String name;
    public String picture;
    public String description;
    public String dialogueId;
    public String actionFile;
    public boolean selling;
    public int price;
    public boolean owned;
    public boolean selected;
}
