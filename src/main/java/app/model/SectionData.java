/*
 * Holds a list of SectionItem rows under the SECTION_DATA view type; each row has a title,
 * subtitle, URL and checked flag.
 */
package app.model;

import java.util.ArrayList;

import app.feed.ViewTypes;
import app.recycler.ListItem;

public class SectionData extends ListItem {
    public ArrayList<SectionItem> items;

    /**
     * Leaves items null, so the list must be assigned before anything reads it.
     */
    public SectionData() {
        viewType = ViewTypes.SECTION_DATA;
    }

    public static class SectionItem {
        public String title;
        public String subtitle;
        public String url;
        public boolean checked;

        public SectionItem(String title, String subtitle, String url, boolean checked) {
            this.title = title;
            this.subtitle = subtitle;
            this.url = url;
            this.checked = checked;
        }
    }

    public SectionData(ArrayList<SectionItem> items) {
        viewType = ViewTypes.SECTION_DATA;
        this.items = items;
    }
}
