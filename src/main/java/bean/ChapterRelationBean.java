package bean;

import app.recycler.ListItem;

/**
 * A book under which I wrote chapter comments: the book, its name and cover, and how many.
 */
public class ChapterRelationBean extends ListItem {
    public int bookId;
    public int count;
    public String showName;
    /** The book's cover address. */
    public String extraInfo;
}
