/*
 * Plain list item for one book in the monthly ticket list, holding its id, name, author and cover
 * address.
 */
package monthticket;

import app.recycler.ListItem;

/**
 * 月票书籍
 */
public class MonthTicketBook extends ListItem {
    public int bookId;
    public String name;
    public String author;
    public String coverUrl;
}
