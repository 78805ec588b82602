/*
 * Source and page identifiers, held as ints, that list items inherit.
 */
package worldbase;

import app.recycler.ListItem;

/**
 * 弹幕来源
 */
public class BulletChatBase extends ListItem {
    public String sourceId;
    public int sourceType;
    public String pageId;
    public int pageType;
}
