/*
 * Pairs a title with a book for one entry card, always laid out as viewType8, which ViewTypes also
 * names BOOK_RECOMMEND.
 */
package app.feed;

import app.model.BookInfo;
import app.model.ChannelInfo;

/**
 * Book entry card
 */
public class BookEntryItem extends ChannelInfo {
    public String title;

    public BookInfo book;

    public BookEntryItem(String title, BookInfo book) {
        this.title = title;
        this.book = book;
        this.viewType = ViewTypes.viewType8;
    }
}
