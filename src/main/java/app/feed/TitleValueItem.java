/*
 * Holds a name paired with either a string value or a count and detail text, depending on which
 * constructor builds it.
 */
package app.feed;

import app.recycler.ListItem;

public class TitleValueItem extends ListItem {
    public String name;

    public int count;

    public String value;
    public String detail;

    public TitleValueItem(String name, String value) {
        this.name = name;
        this.value = value;
        this.viewType = ViewTypes.viewType22;
    }

    public TitleValueItem(String name, int count, String detail) {
        this.name = name;
        this.count = count;
        this.detail = detail;
    }
}
