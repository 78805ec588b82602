/*
 * List item naming a range by a start index plus either a count or an offset and length; every
 * constructor sets view type 3.
 */
package app.items;

import app.recycler.ListItem;

public class RangeItem extends ListItem {
    public String name;
    public int index;
    public int count;
    public int offset;
    public int length;
    /**
     * Chains to the two-argument constructor, which sets view type 3, then adds offset and length;
     * count stays 0.
     */
    public RangeItem(String name, int startIndex, int offset, int length) {
        this(name, startIndex);
        this.offset = offset;
        this.length = length;
    }

    public RangeItem(String name, int startIndex) {
        this.name = name;
        this.index = startIndex;
        this.viewType = 3;
    }

    public RangeItem(String name, int startIndex, int count) {
        this.name = name;
        this.index = startIndex;
        this.count = count;
        this.viewType = 3;
    }
}
