package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;
import app.model.BookInfo;

public class ListGroupItem extends ChannelInfo {
    /**
     * The constructor does not set sortType, so it starts at 0.
     */
    public int sortType;
    public ArrayList<GroupEntry> groups;
    public String title;
    public String subtitle;

    public ListGroupItem(ArrayList<GroupEntry> groups, String title, String subtitle) {
        this.groups = groups;
        this.title = title;
        this.subtitle = subtitle;
        this.viewType = ViewTypes.viewType12;
    }

    /**
     * A named group of books. The books list is kept as passed.
     */
    public static class GroupEntry {
        public String name;
        public ArrayList<BookInfo> books;

        public GroupEntry(String name, ArrayList<BookInfo> books) {
            this.name = name;
            this.books = books;
        }
    }
}
