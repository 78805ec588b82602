/*
 * One role line as a list item: its id, its text and an action name.
 */
package model;

import app.recycler.ListItem;

/**
 * 角色台词
 */
public class DialogItem extends ListItem {
    public String id;
    public String text;
    public String actionName;
}
