/*
 * Adds a chapter id to a month-ticket book.
 */
package bean;

import monthticket.MonthTicketBook;

/**
 * 可改投月票的书，点开从 chapterId 处阅读
 */
public class ChangeBook extends MonthTicketBook {
    public int chapterId;
}
