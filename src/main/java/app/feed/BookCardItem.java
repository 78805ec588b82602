package app.feed;

import app.model.BookInfo;
import app.model.ChannelInfo;

/**
 * A book card
 */
public class BookCardItem extends ChannelInfo {
    public BookInfo book;
    public String titleText;
    public String author;
    public String cover;
    public String desc;

    public BookCardItem(BookInfo book, String titleText, String author, String cover, String desc) {
        this.book = book;
        this.titleText = titleText;
        this.author = author;
        this.cover = cover;
        this.desc = desc;
        // A null book switches the card to viewType31; any book uses viewType11.
        this.viewType = book == null ? ViewTypes.viewType31 : ViewTypes.viewType11;
    }
}
