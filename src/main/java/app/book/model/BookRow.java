package app.book.model;

import java.util.ArrayList;

import app.model.BookInfo;
import app.recycler.ListItem;

/**
 * A row of up to three books in a grid-style list.
 */
public class BookRow extends ListItem {
    public ArrayList<BookInfo> books;

    public BookRow(ArrayList<BookInfo> books) {
        this.books = books;
    }
}
