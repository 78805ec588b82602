package bean;

import app.recycler.ListItem;

/**
 * 可换投月票的书
 */
public class ChangeBook extends ListItem {
    public int bookId;
    public int chapterId;
}
