/*
 * Holds titled sections of books, each with a description and a highlight flag, for one list row
 * whose layout depends on the column mode.
 */
package app.feed;

import java.util.ArrayList;

import app.model.BookInfo;
import app.model.ChannelInfo;

/**
 * A section group
 */
public class SectionGroupItem extends ChannelInfo {
    public ArrayList<SectionEntry> groups;
    public int count;

    public SectionGroupItem(ArrayList<SectionEntry> groups, boolean isTwoColumn) {
        this.groups = groups;
        // Two columns give viewType44 (NO_COVER_BOOK_TAG) and one column gives viewType9
        // (HAS_COVER_BOOK_TAG). count is not set here and starts at 0.
        this.viewType = isTwoColumn ? ViewTypes.viewType44 : ViewTypes.viewType9;
    }

    public static class SectionEntry {
        public String title;
        public String desc;
        public boolean highlighted;
        public ArrayList<BookInfo> items;

        public SectionEntry(String title, String desc, boolean highlighted, ArrayList<BookInfo> items) {
            this.title = title;
            this.desc = desc;
            this.highlighted = highlighted;
            this.items = items;
        }
    }
}
