package search;

import java.util.ArrayList;

import app.model.BookInfo;

/**
 * A rank list shown on the search page: its id (name), title and books.
 */
public class RankBoard {
    public String name;
    public String showName;
    public ArrayList<BookInfo> books;
}
