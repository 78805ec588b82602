/*
 * Footer row of viewType16 (LONG_TAIL_BOOK_TOP) at the middle card position; text stays null until
 * a caller sets it.
 */
package app.feed;

import app.recycler.ListItem;
import app.ui.CardBackgroundHelper;

/**
 * footer item
 */
public class FooterItem extends ListItem {
    public String text;

    public FooterItem() {
        this.viewType = ViewTypes.viewType16;
        this.headOrTail = CardBackgroundHelper.MIDDLE;
    }

}
