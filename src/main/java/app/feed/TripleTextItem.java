/*
 * Holds a title, a subtitle and an action URL for one viewType29 row; ViewTypes gives that value
 * no other name.
 */
package app.feed;

import app.recycler.ListItem;

/**
 * three text row
 */
public class TripleTextItem extends ListItem {
    public String title;
    public String subtitle;
    public String actionUrl;

    public TripleTextItem(String title, String subtitle, String actionUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.actionUrl = actionUrl;
        this.viewType = ViewTypes.viewType29;
    }
}
