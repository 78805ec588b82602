package userbean;

import app.recycler.ListItem;

/**
 * A monthly-ticket record: what it was for, when, a note, and how many tickets.
 */
public class MonthTicketItem extends ListItem {
    public String title;
    public String time;
    public String desc;
    public int num;
}
