/*
 * Carries the text, image and topic id for one book card, and picks the card's row layout by
 * whether a book is attached.
 */
package app.feed;

import app.model.BookInfo;
import app.model.ChannelInfo;

/**
 * A book card
 */
public class BookCardItem extends ChannelInfo {
    public BookInfo book;
    public String topicId;
    public String title;
    public String content;
    public String imageUrl;

    public BookCardItem(BookInfo book, String topicId, String title, String content, String imageUrl) {
        this.book = book;
        this.topicId = topicId;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        // No book gives viewType31 (WORLD in ViewTypes); a book gives viewType11 (WORLD_BOOK).
        this.viewType = book == null ? ViewTypes.viewType31 : ViewTypes.viewType11;
    }
}
