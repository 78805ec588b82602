package monthticket;

import app.recycler.ListItem;

/**
 * 月票榜信息
 */
public class RankInfo extends ListItem {
    public String bookId;
}
