/*
 * Holds named groups of books plus a "more" title and link for one viewType12 row (BOOK_RANK in
 * ViewTypes). sortType is never set here, so it stays 0 until a caller assigns it.
 */
package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;
import app.model.BookInfo;

public class ListGroupItem extends ChannelInfo {
    public int sortType;
    public ArrayList<GroupEntry> groups;
    public String moreTitle;
    public String moreLink;

    public ListGroupItem(ArrayList<GroupEntry> groups, String moreTitle, String moreLink) {
        this.groups = groups;
        this.moreTitle = moreTitle;
        this.moreLink = moreLink;
        this.viewType = ViewTypes.viewType12;
    }

    public static class GroupEntry {
        public String name;
        public ArrayList<BookInfo> books;

        public GroupEntry(String name, ArrayList<BookInfo> books) {
            this.name = name;
            this.books = books;
        }
    }
}
