/*
 * Holds an ordered list of key–value string pairs for one viewType35 row (TYPE_LIST_TOP in
 * ViewTypes). The list is kept as the same object that was passed in.
 */
package app.feed;

import java.util.ArrayList;

import app.recycler.ListItem;

/**
 * 键值 列表
 */
public class KeyValueListItem extends ListItem {
    public ArrayList<KeyValueEntry> pairs;

    public KeyValueListItem(ArrayList<KeyValueEntry> data) {
        this.viewType = ViewTypes.viewType35;
        this.pairs = data;
    }

    public static class KeyValueEntry {
        public String key;
        public String value;

        public KeyValueEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
