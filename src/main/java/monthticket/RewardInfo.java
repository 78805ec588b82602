/*
 * Plain list item with the user's monthly ticket vote counts (owned, given, today, limit) and the
 * rank text, link and previous-rank fields.
 */
package monthticket;

import app.recycler.ListItem;

/**
 * 月票投票信息
 */
public class RewardInfo extends ListItem {
    public int ownedTickets;
    public int ticketCount;
    public int todayCount;
    public int voteLimit;
    public String rankDesc;
    public String rankUrl;
    public String previousRank;
    public String previousRankGap;
}
